/*
 * Support overview screen that places a SupportListFragment into supportJobsListContainer and
 * shows a list of patches beside it. Tapping a patch stores it in contentDetailsPatch and asks the
 * activity to load its details with patchContentHandler. PatchContentHandler then unregisters
 * itself, looks up the loaded patch from the content service and opens it full screen in
 * ContentDetailActivity.
 */
package com.talvavia.support;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.ContentDetail;
import com.talvavia.entity.Patch;
import com.talvavia.entity.Product;
import com.talvavia.news.ContentDetailActivity;
import com.talvavia.news.NewsItemAdapter.Item;
import com.talvavia.news.NewsItemAdapter;
import com.talvavia.service.ContentServiceImpl;

import java.util.ArrayList;
import java.util.List;

public class SupportListOverviewFragment extends BaseFragment {

	public static final String TAG = SupportListOverviewFragment.class.getSimpleName();

    private TalvaviaActivity talvaviaActivity;
    private TalvaviaApplication talvaviaApplication;

    boolean mDualPane;

    /**
     * Position of the last tapped patch, written to the saved state under "curChoice".
     */
    int mCurCheckPosition = 0;

    private ListView listViewPatches;
    private NewsItemAdapter itemAdapterPatches;

    /**
     * Patch from the last tapped row; PatchContentHandler reads it to know which patch finished
     * loading.
     */
    private ContentDetail contentDetailsPatch;

    private List<Product> productList = new ArrayList<Product>();
	private Handler patchContentHandler = new Handler(new PatchContentHandler());

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.fragment_support_list_overview, container, false);
        
        listViewPatches = (ListView) view.findViewById(R.id.listViewPatches);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        talvaviaActivity = (TalvaviaActivity) getActivity();
        talvaviaApplication = (TalvaviaApplication) getActivity().getApplication();

        SupportListFragment supportListFragment = new SupportListFragment();
        // replace removes whatever fragment the container already holds, so running this again
        // puts in a new job list instead of adding a second one.
        getFragmentManager().beginTransaction().replace(R.id.supportJobsListContainer, supportListFragment).commit();

        // Layouts without a patch list skip the adapter and the click listener, so no patch can be
        // opened there.
        if(listViewPatches != null) {
            // The arguments Item.PATCHES, false and true are passed to NewsItemAdapter as they stand.
            itemAdapterPatches = new NewsItemAdapter(talvaviaActivity, talvaviaApplication.getContentService(), Item.PATCHES, false, true);
            listViewPatches.setAdapter(itemAdapterPatches);

            listViewPatches.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    fetchDetailsPatch(position);
                }
            });
        }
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
     * with null data are marked checked but load nothing; otherwise the activity loads the patch
     * and PatchContentHandler receives the result.
     */
    private void fetchDetailsPatch(int position) {
        mCurCheckPosition = position;
        if (itemAdapterPatches != null) {
            if (position < itemAdapterPatches.getCount()) {
                Item item = itemAdapterPatches.getItem(position);

                listViewPatches.setItemChecked(position, true);

                if (item.data != null) {
                    contentDetailsPatch = (ContentDetail) item.data;
                    talvaviaActivity.loadDataPatchDetails((Patch)item.data, patchContentHandler);
                }
            }
        }
    }
	
	class PatchContentHandler implements Handler.Callback {

		@Override
    	public boolean handleMessage(Message msg) {
			  
			// Unregistering first means a later ID_PATCH message does not reach this handler
			// unless a new load registers it again.
			talvaviaApplication.getContentService().unregisterHandler(patchContentHandler, ContentServiceImpl.ID_PATCH);
			  
			Patch patch = talvaviaApplication.getContentService().getPatch((Patch) contentDetailsPatch);
		  
		  	talvaviaActivity.hideWaitDialog();		  
		  	// The user may have left the screen before the patch loaded; a detached fragment
		  	// cannot start the detail activity.
		  	if (getActivity() == null) return true;
		  
		  	Intent intent = new Intent();
	        intent.setClass(getActivity(), ContentDetailActivity.class);
	        Bundle bundleInstance = new Bundle();
	        // The patch goes under "contentDetail", and "fullScreen" set to true asks the detail
	        // activity for full-screen display.
	        bundleInstance.putSerializable("contentDetail", patch);
	        bundleInstance.putBoolean("fullScreen", true);
	    	intent.putExtras(bundleInstance);

        	startActivity(intent);	
		
    		return true;
    	}
    }

}
