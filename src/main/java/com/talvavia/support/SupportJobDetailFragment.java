/*
 * Displays one support job passed as the "supportJob" argument. The header fields are filled on
 * each resume. The job's detail list is then loaded through the content service: a Handler is
 * registered under ID_SUPPORT_JOB, the fetch is started, and when the Handler fires it takes the
 * service's copy of the job and fills a pinned-section list. Pull-to-refresh forces a new fetch
 * with a separate refresh Handler and error Handler, under its own keyed wait dialog. Tapping a
 * task row that has messages opens a message dialog, and closing it loads the details again.
 */
package com.talvavia.support;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvavia.BaseFragment;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.SupportJob;
import com.talvavia.service.ContentService;
import com.talvavia.service.ContentServiceImpl;
import com.talvavia.utils.DateFormatHelper;
import de.halfbit.pinnedsection.PinnedSectionListView;

/**
 * The fragment for a job.
 */
public class SupportJobDetailFragment extends BaseFragment {

    public static final String TAG = SupportJobDetailFragment.class.getSimpleName();

    private SupportJob supportJob;
    private TextView customerName;
    private TextView companyName;
    private TextView jobDate;
    private PinnedSectionListView detailListView;
    private SupportJobDetailListAdapter detailsAdapter;
    private TalvaviaActivity talvaviaActivity;
    private TalvaviaApplication talvaviaApplication;
    private SwipeRefreshLayout layout;
    /**
     * Key for the wait dialog of a pull-to-refresh, so that the refresh shows and hides it under
     * the same identifier.
     */
    private static final String WAITDIALOG_IDENTIFIER = "PULLTOREFRESH";
    private Handler supportJobContentHandler = new Handler(new SupportJobContentHandler());
    private Handler supportJobRefreshHandler = new Handler(new SupportJobRefreshHandler());
    private Handler supportJobRefreshErrorHandler = new Handler(new SupportJobRefreshErrorHandler());
    
    boolean mDualPane;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the layout
        View view = inflater.inflate(R.layout.fragment_support_job_detail, container, false);
        customerName = (TextView) view.findViewById(R.id.customerName);
        companyName = (TextView) view.findViewById(R.id.companyName);
        jobDate = (TextView) view.findViewById(R.id.jobDate);
        detailListView = (PinnedSectionListView) view.findViewById(R.id.supportJobDetailsListView);
        
        layout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayoutContracts);
        // Layouts without the swipe view get no pull-to-refresh at all.
        if (layout != null) {
	        layout.setColorScheme(R.color.section_header, android.R.color.white, R.color.section_header, android.R.color.white);
	        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	            public void onRefresh() {
	            	updateTaskList();
	            }
	        });
        }        
        return view;
    }
    
    /**
     * Both refresh callbacks call this, so whichever of them fires first removes both the success
     * and the error Handler.
     */
    private void unregisterHandler() {
        talvaviaApplication.getContentService().unregisterHandler(supportJobRefreshHandler, ContentServiceImpl.ID_SUPPORT_JOB);
        talvaviaApplication.getContentService().unregisterErrorHandler(supportJobRefreshErrorHandler);
    }
    
    private void registerHandler() {
        talvaviaApplication.getContentService().registerHandler(supportJobRefreshHandler, ContentServiceImpl.ID_SUPPORT_JOB);
    	talvaviaApplication.getContentService().registerErrorHandler(supportJobRefreshErrorHandler);
    }
    
    /**
     * The dialog is shown and both Handlers are registered before the forced fetch starts, so they
     * are already in place when it answers.
     */
    private void updateTaskList() {
    	talvaviaActivity.showWaitDialog(getResources().getString(R.string.please_wait), WAITDIALOG_IDENTIFIER);
    	registerHandler();
        talvaviaApplication.getContentService().fetchSupportJobForce(supportJobRefreshHandler, supportJob);
    }

    @Override
    public void onResume() {
		super.onResume();
        // Activity and application are looked up on every resume; the Handlers and updateTaskList
        // rely on these fields being set here.
        talvaviaActivity = (TalvaviaActivity) getActivity();
        talvaviaApplication = (TalvaviaApplication) talvaviaActivity.getApplication();
        // The "supportJob" argument is required; without it the next line fails on a null job.
        supportJob  = (SupportJob) getArguments().getSerializable("supportJob");
        customerName.setText(supportJob.getCustomerName());
        companyName.setText(supportJob.getCompanyName() + " - " + supportJob.getContactName());
        String text;
        // A job with no stop time shows only its start date; otherwise the start-to-stop range is
        // shown.
        if (supportJob.getStopped() != null) {
        	text = DateFormatHelper.getDateFromToText(getActivity(), supportJob.getStarted(), supportJob.getStopped());
        } else {
        	text = DateFormatHelper.getDateFromText(getActivity(), supportJob.getStarted());
        }
        jobDate.setText(text);
        // The details are loaded again on every resume, not only the first time.
        loadDetails();
    }
    
    private void loadDetails() {
        talvaviaActivity.showWaitDialog(getString(R.string.please_wait));
		ContentService contentService = talvaviaApplication.getContentService();
		// This uses the same ID_SUPPORT_JOB as the refresh Handler, with a separate Handler
		// object.
		contentService.registerHandler(supportJobContentHandler, ContentServiceImpl.ID_SUPPORT_JOB);
		contentService.fetchSupportJob(supportJobContentHandler, supportJob);
    }
    
    /**
     * Show Details about the SupportJob.
     */
	private void showDetails(final SupportJob supportJob) {
        // Each call builds a new adapter from the given job, replacing the previous list contents.
        detailsAdapter = new SupportJobDetailListAdapter(getActivity(), supportJob);
        detailListView.setAdapter(detailsAdapter);
        detailsAdapter.notifyDataSetChanged();
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
            	SupportJobDetailListAdapter.Item item = detailsAdapter.getItem(position);
            	// Only rows of TYPE_TASK that have a task with at least one message open the dialog;
            	// other rows ignore the click.
            	if (item.type == SupportJobDetailListAdapter.TYPE_TASK && item.task != null && item.task.getMessages() != null && item.task.getMessages().size()>0) {
            		TaskMessagesDialog taskMessageDialog = new TaskMessagesDialog(getActivity(), supportJob, item.task);
            		taskMessageDialog.show();
                    // The dismiss Handler is attached after show(); its message triggers a full
                    // reload of the details.
                    taskMessageDialog.setOnDismissHandler(new Handler(){
                    	/**
                         * When dialog was closed a new load has been executed to refresh the content.
                         */
                    	@Override
                        public void handleMessage(final Message msg) {
                			loadDetails();
    					}
                    });
            	}
			}
		});
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getHeaderTextResourceId() {
        return R.string.support;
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


	/**
	 * Fragment Handler for SupportJob data.
	 */
    class SupportJobContentHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(final Message msg) {
            // Removes itself before reading the job, so a later ID_SUPPORT_JOB event does not call
            // it again.
            talvaviaApplication.getContentService().unregisterHandler(supportJobContentHandler, ContentServiceImpl.ID_SUPPORT_JOB);
            SupportJob selectedJob = talvaviaApplication.getContentService().getSupportJob(
            		supportJob);
            // The wait dialog is closed before the detach check, so it closes even when the
            // fragment is gone.
            talvaviaActivity.hideWaitDialog();
            // The user may have left the screen before the reply; a detached fragment has nothing
            // to show the job in.
            if (getActivity() == null) return true;
            showDetails(selectedJob);
            return true;
        }
    }
    
    
	class SupportJobRefreshHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(final Message msg) {
			unregisterHandler();
			// A detached fragment stops here, after both Handlers have already been removed.
			if (getActivity() == null) return true;
			// layout is set here, because a refresh only starts from its listener.
			layout.setRefreshing(false);
    		// The refresh shows the copy the service now holds for this job, as a details load
    		// does.
    		showDetails(talvaviaApplication.getContentService().getSupportJob(supportJob));
    		// Closes only the dialog shown under the refresh identifier.
    		talvaviaActivity.hideWaitDialog(WAITDIALOG_IDENTIFIER);
			return true;
		}
	}
	
	class SupportJobRefreshErrorHandler implements Handler.Callback {
		@Override
		public boolean handleMessage(final Message msg) {
			unregisterHandler();
			if (getActivity() == null) return true;
			// Stops the refresh indicator on failure as well, before the failure toast is shown.
			layout.setRefreshing(false);
			talvaviaActivity.runOnUiThread(new Runnable() {
	        	  @Override
				  public void run() {
	        	      Toast.makeText(getActivity(), R.string.reload_not_successful, Toast.LENGTH_LONG).show();
	        	  }
	        	});
    		// The keyed refresh dialog is closed on failure too, so it does not stay open.
    		talvaviaActivity.hideWaitDialog(WAITDIALOG_IDENTIFIER);
			return true;
		}
	}
}
