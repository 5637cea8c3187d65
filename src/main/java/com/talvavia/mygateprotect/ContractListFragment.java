/*
 * Shows the account's contracts as a list sorted by licensee, with pinned licensee headers and a
 * tappable letter column at the side that scrolls the list to a letter. A swipe refresh forces a
 * new fetch through the application's content service, and the reply arrives on a Handler that
 * rebuilds the adapter and the letter column. Tapping a row fetches that contract's details and,
 * when the reply arrives, shows them in a detail fragment beside the list (dual pane) or in a
 * separate activity. onCreateView must run before onActivityCreated, which uses the views it
 * binds.
 */
package com.talvavia.mygateprotect;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.IndexItem;
import com.talvavia.R;
import com.talvavia.entity.Contract;
import com.talvavia.entity.Product;
import com.talvavia.service.ContentService;
import com.talvavia.service.ContentServiceImpl;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ContractListFragment extends BaseFragment {

    public static final String TAG = ContractListFragment.class.getSimpleName();
    /**
     * Tag shared by showWaitDialog and both refresh reply handlers, so the refresh dialog is
     * hidden as a pair; the detail load uses the untagged variants instead.
     */
    private static final String WAITDIALOG_IDENTIFIER = "PULLTOREFRESH";
    /**
     * Static, so the last touch point on the side index is shared by every instance of this
     * fragment; displayListItem reads only the Y value.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    /**
     * True when the activity shows a visible details frame; set in onActivityCreated and used to
     * choose between the detail fragment and a new activity.
     */
    boolean mDualPane;
    /**
     * Last row asked for in showDetails, saved under "curChoice" and restored on re-creation.
     */
    int mCurCheckPosition = 0;
    /**
     * Contract being shown in detail; ContentHandler replaces it with the fetched version before
     * displaying it.
     */
    public Contract contract;
    private TalvaviaActivity talvaviaActivity;
    private TalvaviaApplication talvaviaApplication;
    private List<Contract> contractList;
    private List<Product> productList = new ArrayList<Product>();
    private ContractListItemAdapter listViewAdapter;
    /**
     * Receives the forced refresh reply; registered under ContentServiceImpl.ID_CONTRACTS only
     * while a refresh is running.
     */
    private Handler contentHandlerContracts = new Handler(new ContractListHandlerContract());
    private Handler contractListErrorHandlerContract = new Handler(new ContractListErrorHandlerContract());
    /**
     * Receives the single-contract reply, registered under ContentServiceImpl.ID_CONTRACT for each
     * detail load.
     */
    private Handler contractHandler = new Handler(new ContentHandler());
    /**
     * Adapter row where each side-index letter starts, in the same order as the TextViews added to
     * sideIndex.
     */
    private List<Integer> listSectionIndex = new ArrayList<Integer>();
    private PinnedSectionListView listView;
    private LinearLayout sideIndex;
    private SwipeRefreshLayout layout;
    /**
     * Number of letters in the current section index; displayListItem divides the column height by
     * it.
     */
    private int indexListSize;
    private int sideIndexHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_list, container, false);
        listView = (PinnedSectionListView) view.findViewById(R.id.listViewContracts);
        sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
        layout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutContracts);
        // The swipe layout is optional in the inflated layout, so refresh is only wired up when it
        // is found.
        if (layout != null) {
            layout.setColorSchemeResources(R.color.section_header,
                    android.R.color.white,
                    R.color.section_header,
                    android.R.color.white);
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateContractList();
                }
            });
        }
        return view;
    }

    /**
     * Removes both the reply and the error handler; each refresh reply path calls this so only one
     * answer is handled.
     */
    private void unregisterHandler() {
        talvaviaApplication.getContentService().unregisterHandler(contentHandlerContracts, ContentServiceImpl.ID_CONTRACTS);
        talvaviaApplication.getContentService().unregisterErrorHandler(contractListErrorHandlerContract);
    }

    private void registerHandler() {
        talvaviaApplication.getContentService().registerHandler(contentHandlerContracts, ContentServiceImpl.ID_CONTRACTS);
        talvaviaApplication.getContentService().registerErrorHandler(contractListErrorHandlerContract);
    }

    /**
     * Shows the tagged wait dialog, then registers both handlers before the forced fetch starts.
     */
    private void updateContractList() {
        talvaviaActivity.showWaitDialog(getResources().getString(R.string.please_wait), WAITDIALOG_IDENTIFIER);
        registerHandler();
        talvaviaApplication.getContentService().fetchProductCentralForce(contentHandlerContracts);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        talvaviaActivity = (TalvaviaActivity) getActivity();
        talvaviaApplication = (TalvaviaApplication) getActivity().getApplication();
        // Uses whatever list the content service already holds; no fetch is started here.
        contractList = talvaviaApplication.getContentService().getContractList();
        listViewAdapter = new ContractListItemAdapter(talvaviaActivity, contractList);
        listView.setAdapter(listViewAdapter);
        // Must follow setAdapter, because the letter column is built from this adapter's section
        // index.
        updateIndexList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                showDetails(position);
            }
        });

        // Check to see if we have a frame in which to embed the details
        // fragment directly in the containing UI.
        View detailsFrame = getActivity().findViewById(R.id.details);
        // Dual pane only when the details frame exists and is visible.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

        if (savedInstanceState != null) {
            // Restore last state for checked position.
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }

        if (mDualPane) {
            // In dual-pane mode, the list view highlights the selected item.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Make sure our UI is in the correct state.
            if (savedInstanceState == null) {
                // On a fresh start in dual pane, loads the details of the restored position (0 by
                // default) so the right pane is not empty.
                showDetails(mCurCheckPosition);
            }
        }
    }

    /**
     * Records the position first, even if it is out of range, so it is what gets saved; then
     * checks the row and starts a detail fetch.
     */
    private void showDetails(int position) {
        mCurCheckPosition = position;

        if (listViewAdapter == null || position >= listViewAdapter.getCount()) {
            return;
        }
        ContractListItemAdapter.Item item = listViewAdapter.getItem(position);

        listView.setItemChecked(position, true);
        // Header rows also carry the first contract of their licensee, so tapping a header loads
        // that contract.
        if (item.contract != null) {
            contract = item.contract;
            loadDataContractDetails(contract);
        }
    }

    /**
     * The reply goes to contractHandler, which unregisters itself and hides this untagged wait
     * dialog.
     */
    private void loadDataContractDetails(Contract contract) {
        talvaviaActivity.showWaitDialog(getResources().getString(R.string.please_wait));
        ContentService contentService = talvaviaApplication.getContentService();
        contentService.registerHandler(contractHandler, ContentServiceImpl.ID_CONTRACT);
        contentService.fetchContract(contractHandler, contract);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }

    public void showDetailsNew(Contract contract) {
        if (!mDualPane) {
            showDetailsPhone(contract);
        } else {
            showDetailsTablet(contract);
        }
    }

    private void showDetailsTablet(Contract contract) {
        // An existing detail fragment is updated in place; otherwise a new one is created with the
        // contract as its "contract" argument.
        ContractDetailFragment detailsFragment = (ContractDetailFragment) getFragmentManager().findFragmentById(R.id.details);
        if (detailsFragment == null) {
            detailsFragment = new ContractDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("contract", contract);
            detailsFragment.setArguments(bundle);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.details, detailsFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } else {
            detailsFragment.setContract(contract);
            detailsFragment.updateContent();
        }
    }

    private void showDetailsPhone(Contract contract) {
        // Marks the row as checked and opens ContractDetailsActivity with the contract under
        // "contract".
        listView.setItemChecked(mCurCheckPosition, true);
        Intent intent = new Intent();
        intent.setClass(getActivity(), ContractDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("contract", contract);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public int getHeaderTextResourceId() {
        return R.string.products;
    }

    @Override
    public void updateContent() {
        super.updateContent();

    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void loadData() {
    }

    @Override
    public String getBaseTag() {
        return TAG;
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.LIST;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    /**
     * Maps the touch Y on the letter column to a letter. Example: column 400 px high with 8
     * letters gives 50 px each; Y = 120 gives 120 / 50 = 2.4, cast to 2, so the list jumps to
     * listSectionIndex[2].
     */
    public void displayListItem() {


        sideIndexHeight = sideIndex.getHeight();

        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // calculating position from where the touch was started
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // Touches above or below the letters fall outside the index and are ignored.
        if (itemPosition >= 0 && itemPosition < listSectionIndex.size()) {
            listView.setSelection(listSectionIndex.get(itemPosition));
        }
    }

    /**
     * Rebuilds the letter column from the adapter's section index; returns early with an empty
     * column when there are no letters.
     */
    public void updateIndexList() {
        sideIndex.removeAllViews();
        listSectionIndex.clear();
        List<IndexItem> sectionIndex = listViewAdapter.getSectionIndex();

        indexListSize = sectionIndex.size();

        if (indexListSize < 1) {
            return;
        }
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }

        // One centered TextView per letter, added in the same order as its row in
        // listSectionIndex.
        for (IndexItem indexItem : sectionIndex) {
            String tmpLetter = indexItem.itemValue;
            // listSectionIndex is cleared above, so a second call replaces the positions of the
            // first.
            listSectionIndex.add(indexItem.index);
            TextView tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(15);
            // Weight 1.0 gives every letter an equal share of the sideIndex layout, which
            // displayListItem's even division relies on.
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }

        sideIndexHeight = sideIndex.getHeight();

        // looks for user swipes. if the user has swiped, move current item to
        // top.

        if (sideIndex != null) {
            sideIndex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sideIndexX = event.getX();
                    sideIndexY = event.getY();
                    displayListItem();
                    // Returning false leaves the touch event unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * Moves the stored touch point along with a scroll; onScroll distances are previous minus
     * current, so subtracting follows the finger.
     */
    class SideIndexGestureListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            // Only jumps when the moved point is not negative in either axis.
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Refresh reply: unregisters both handlers first, then rebuilds the list if the fragment is
     * still attached.
     */
    class ContractListHandlerContract implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            unregisterHandler();
            // The user may have left the screen before the reply; a detached fragment has nothing
            // to show it in.
            if (getActivity() == null) return true;
            // A new adapter is built instead of refreshing the old one, because the sections and
            // index come from the constructor only; the side index is rebuilt from it.
            List<Contract> contractList = talvaviaApplication.getContentService().getContractList();
            listViewAdapter = new ContractListItemAdapter(talvaviaActivity, contractList);
            // Stops the swipe spinner before the new adapter is shown.
            layout.setRefreshing(false);
            listView.setAdapter(listViewAdapter);
            listView.invalidate();
            updateIndexList();

            // Row 0 is a licensee header carrying that licensee's first contract, so dual pane
            // loads it.
            if (mDualPane && contractList != null && contractList.size() > 0) {
                showDetails(0);
            }
            talvaviaActivity.hideWaitDialog(WAITDIALOG_IDENTIFIER);
            return true;
        }
    }

    class ContentHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            talvaviaApplication.getContentService().unregisterHandler(contractHandler, ContentServiceImpl.ID_CONTRACT);
            // Swaps in the service's version of the contract that was requested.
            contract = talvaviaApplication.getContentService().getContract(contract);
            talvaviaActivity.hideWaitDialog();
            // The user may have left the screen before the reply; a detached fragment has no
            // activity to show the contract in.
            if (getActivity() == null) return true;
            showDetailsNew(contract);
            return true;
        }
    }

    /**
     * Refresh failure: unregisters both handlers and, if still attached, stops the spinner, shows
     * a toast and hides the tagged dialog.
     */
    class ContractListErrorHandlerContract implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            unregisterHandler();
            if (getActivity() == null) return true;
            layout.setRefreshing(false);
            // The toast is posted through runOnUiThread so it is shown on the main thread.
            talvaviaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.reload_not_successful, Toast.LENGTH_LONG).show();
                }
            });
            talvaviaActivity.hideWaitDialog(WAITDIALOG_IDENTIFIER);
            return true;
        }
    }
}
