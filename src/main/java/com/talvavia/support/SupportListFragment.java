/*
 * Shows the support job list in a pinned-section list with a tappable side letter index and
 * pull-to-refresh. A pull calls updateSupportJobList, which shows a wait dialog, registers the
 * refresh and error handlers, and forces a fetch. Whichever handler answers unregisters both,
 * stops the spinner and hides the dialog; on success it also installs a new adapter and rebuilds
 * the side index. Tapping a row stores the job in contentDetailsSupportJob and asks the activity
 * to load its details. SupportJobContentHandler then reads that stored job back, looks up the
 * loaded job and opens the phone or tablet detail activity.
 */
package com.talvavia.support;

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
import android.widget.TextView;
import android.widget.Toast;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.IndexItem;
import com.talvavia.R;
import com.talvavia.entity.ContentDetail;
import com.talvavia.entity.Product;
import com.talvavia.entity.SupportJob;
import com.talvavia.news.NewsItemAdapter.Item;
import com.talvavia.news.NewsItemAdapter;
import com.talvavia.service.ContentServiceImpl;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class SupportListFragment extends BaseFragment {

	public static final String TAG = SupportListFragment.class.getSimpleName();
    /**
     * Tag passed to both showWaitDialog and hideWaitDialog, so the refresh shows and hides its own
     * wait dialog.
     */
    private static final String WAITDIALOG_IDENTIFIER = "PULLTOREFRESH";


    private TalvaviaActivity talvaviaActivity;
    private TalvaviaApplication talvaviaApplication;

    /**
     * Package-private and never assigned in this class, so it stays false unless set from
     * elsewhere; when true, a successful refresh opens the first row's details.
     */
    boolean mDualPane;

    /**
     * Position of the last tapped row, written to the saved state under "curChoice".
     */
    int mCurCheckPosition = 0;

    private PinnedSectionListView listViewSupportJobs;
    private NewsItemAdapter itemAdapterSupportJobs;

    private LinearLayout sideIndex;
    /**
     * Static, so the last touch coordinates on the side index are shared by every instance of this
     * fragment.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    private int sideIndexHeight;
    /**
     * Number of section entries, which displayListItem divides the side index height by.
     */
    private int indexListSize;

    /**
     * Job from the last tapped row; SupportJobContentHandler reads it to know which job finished
     * loading.
     */
    private ContentDetail contentDetailsSupportJob;

    private SwipeRefreshLayout layout;

    private List<Product> productList = new ArrayList<Product>();
	/**
	 * Each Handler is built from a Callback at field initialisation, so it is bound to the looper
	 * of the thread that creates the fragment.
	 */
	private Handler supportJobContentHandler = new Handler(new SupportJobContentHandler());
    private Handler supportJobsRefreshHandler = new Handler(new SupportJobsRefreshHandler());
    private Handler supportJobsRefreshErrorHandler = new Handler(new SupportJobsRefreshErrorHandler());

    /**
     * For each side index entry, in the same order as its TextViews, the list position its section
     * starts at; displayListItem maps a touched entry to a row through it.
     */
    private List<Integer> listSectionIndex = new ArrayList<Integer>();

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_support_list, container, false);
        
        listViewSupportJobs = (PinnedSectionListView) view.findViewById(R.id.listViewSupportJobs);
        sideIndex = (LinearLayout) view.findViewById(R.id.sideIndex);
        layout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayoutContracts);
        // Pull to refresh reloads the support job list
        if (layout != null) {
            layout.setColorScheme(R.color.section_header, android.R.color.white, R.color.section_header, android.R.color.white);
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    updateSupportJobList();
                }
            });
        }

        return view;
    }

    /**
     * Called by both refresh result handlers and by onDestroy, so neither handler keeps receiving
     * messages after a refresh ends or the fragment goes away.
     */
    private void unregisterHandler() {
        talvaviaApplication.getContentService().unregisterHandler(supportJobsRefreshHandler, ContentServiceImpl.ID_SUPPORT_JOBS_REFRESH);
        talvaviaApplication.getContentService().unregisterErrorHandler(supportJobsRefreshErrorHandler);
    }

    private void registerHandler() {
        talvaviaApplication.getContentService().registerHandler(supportJobsRefreshHandler, ContentServiceImpl.ID_SUPPORT_JOBS_REFRESH);
        talvaviaApplication.getContentService().registerErrorHandler(supportJobsRefreshErrorHandler);
    }

    /**
     * The handlers are registered before the forced fetch starts, so they are in place when the
     * service reports the result.
     */
    private void updateSupportJobList() {
        talvaviaActivity.showWaitDialog(getResources().getString(R.string.please_wait), WAITDIALOG_IDENTIFIER);
        registerHandler();
        talvaviaApplication.getContentService().fetchSupportJobsForce();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        talvaviaActivity = (TalvaviaActivity) getActivity();
        talvaviaApplication = (TalvaviaApplication) getActivity().getApplication();

        // The adapter takes its data from the content service; the list can only be set up here
        // because onCreateView has already found listViewSupportJobs.
        itemAdapterSupportJobs = new NewsItemAdapter(talvaviaActivity, talvaviaApplication.getContentService(), Item.SUPPORT_JOB, true, true);

        listViewSupportJobs.setAdapter(itemAdapterSupportJobs);

        listViewSupportJobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                fetchDetailsSupportJob(position);
            }
        });

        // The side index is built from the sections of the adapter that was just set.
        updateIndexList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A refresh still running when the user leaves must not call back into this fragment.
        unregisterHandler();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }

    @Override
    public int getHeaderTextResourceId() {
        return R.string.support_support_list_header;
    }
    
    @Override
    public void updateContent() {
            super.updateContent();
    }
    
    /**
     * Always reports loaded and loadData does nothing, because the adapter pulls its data from the
     * content service itself.
     */
    public boolean isLoaded() {
            return true;
    }    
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
     * Records the position even if it is out of range; only rows below getCount are checked. Rows
     * with null data, such as section headers, are marked checked but load nothing. For other rows
     * the job is stored and the activity loads it, with the result arriving in
     * SupportJobContentHandler.
     */
    private void fetchDetailsSupportJob(int position) {
        mCurCheckPosition = position;
        if (itemAdapterSupportJobs != null) {
            if (position < itemAdapterSupportJobs.getCount()) {
                Item item = itemAdapterSupportJobs.getItem(position);

                listViewSupportJobs.setItemChecked(position, true);

                if (item.data != null) {
                    contentDetailsSupportJob = (ContentDetail) item.data;
                    talvaviaActivity.loadDataSupportJobDetails((SupportJob)item.data, supportJobContentHandler);
                }
            }
        }
    }
    /**
     * Maps the last touch height to a section: with a 400 px index and 8 entries each takes 50 px,
     * so a touch at y=130 gives entry 2 and the list jumps to listSectionIndex.get(2). A touch
     * below the last entry falls outside the range and is ignored.
     */
    public void displayListItem() {
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        if(itemPosition >= 0 && itemPosition < listSectionIndex.size()) {
            listViewSupportJobs.setSelection(listSectionIndex.get(itemPosition));
        }

    }

    /**
     * Rebuilds the side index from scratch: old views and positions are cleared, and with no
     * sections it returns with the index empty. Otherwise it adds one TextView per section and a
     * touch listener that jumps the list.
     */
    public void updateIndexList() {
        sideIndex.removeAllViews();
        listSectionIndex.clear();
        List<IndexItem> sectionIndex = itemAdapterSupportJobs.getSectionIndex();
        indexListSize = sectionIndex.size();
        if (indexListSize < 1) {
            return;
        }

        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }

        TextView tmpTV;

        for (IndexItem indexItem: sectionIndex) {
            String tmpLetter = indexItem.itemValue;
            // listSectionIndex is cleared above, so a rebuild replaces the entries already
            // there.
            listSectionIndex.add(indexItem.index);
            tmpTV = new TextView(getActivity());
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(14);
            // Every entry has weight 1.0, so the entries split the side index height equally,
            // matching the equal slices displayListItem assumes.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }


        sideIndexHeight = sideIndex.getHeight();

        if (sideIndex != null) {
            sideIndex.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // now you know coordinates of touch

                    sideIndexX = event.getX();
                    sideIndexY = event.getY();

                    // and can jump to the matching section of the list
                    displayListItem();
                    // Returning false leaves the event to the view's own onTouchEvent as well.
                    return false;
                }
            });
        }


    }

    /**
     * Moves the stored touch point by each scroll step: with sideIndexY at 100 and distanceY 30
     * the new value is 70. The list jumps only while both coordinates are non-negative.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Refresh failure: unregisters both handlers, stops the spinner, shows a toast and hides the
     * wait dialog; returning true marks the message handled.
     */
    class SupportJobsRefreshErrorHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {

            unregisterHandler();

            layout.setRefreshing(false);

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



    class SupportJobsRefreshHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message message) {

            unregisterHandler();
            // A fresh adapter is built from the content service's current data and replaces the
            // old one on the list.
            itemAdapterSupportJobs = new NewsItemAdapter(talvaviaActivity, talvaviaApplication.getContentService(), Item.SUPPORT_JOB, true, true);
            layout.setRefreshing(false);

            listViewSupportJobs.setAdapter(itemAdapterSupportJobs);
            listViewSupportJobs.invalidate();
            // The new adapter may have other sections, so the side index is built again.
            updateIndexList();

            if (mDualPane) {
                fetchDetailsSupportJob(0);
            }

            talvaviaActivity.hideWaitDialog(WAITDIALOG_IDENTIFIER);
            return true;
        }

    }

	/**
	 * Unregisters itself from ID_SUPPORT_JOB, looks up the loaded job for the stored
	 * contentDetailsSupportJob, and sets it to show its name in the content. Tablets get
	 * SupportJobDetailTabletActivity and other devices SupportJobDetailActivity, with the job
	 * passed as a Serializable extra under "supportJob".
	 */
	class SupportJobContentHandler implements Handler.Callback {

		@Override
    	public boolean handleMessage(Message message) {

			talvaviaApplication.getContentService().unregisterHandler(supportJobContentHandler, ContentServiceImpl.ID_SUPPORT_JOB);
			
			SupportJob supportJob = talvaviaApplication.getContentService().getSupportJob((SupportJob) contentDetailsSupportJob);

            supportJob.setShowNameInContent(true);
			
			// The dialog is hidden before the detached check, so it closes even when no activity
			// is started.
			talvaviaActivity.hideWaitDialog();
			// The user may have left the screen before the job loaded; a detached fragment cannot
			// start the detail activity.
			if (getActivity() == null) return true;
		  
	    	Intent intent = new Intent();

	        if(talvaviaActivity.isTablet()) {
	        	intent.setClass(getActivity(), SupportJobDetailTabletActivity.class);
	        }
	        else {
	        	intent.setClass(getActivity(), SupportJobDetailActivity.class);
	        }
	        
	        Bundle bundle = new Bundle();
	        bundle.putSerializable("supportJob", supportJob);  
	        intent.putExtras(bundle);
	        
	    	startActivity(intent);			
	    	
    	    return true;
    	}
    };


}
