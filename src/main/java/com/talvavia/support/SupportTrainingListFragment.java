/*
 * Shows training videos and, when the layout has a dates list, training dates. onActivityCreated
 * shows one wait dialog and starts up to two loads, the trainings through the activity and the
 * YouTube feed through the content service. Each result handler unregisters itself and fills its
 * list. It hides the dialog only if the other load's handler is no longer registered, so the
 * dialog stays up until the last load finishes. Tapping a video pulls its YouTube id from the
 * video path and opens a watch URL with ACTION_VIEW.
 */
package com.talvavia.support;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.VideoView;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.Product;
import com.talvavia.news.NewsItemAdapter;
import com.talvavia.service.ContentService;
import com.talvavia.service.ContentServiceImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SupportTrainingListFragment extends BaseFragment {

	public static final String TAG = SupportTrainingListFragment.class.getSimpleName();

    private TalvaviaActivity talvaviaActivity;
    private TalvaviaApplication talvaviaApplication;

    boolean mDualPane;

    int mCurCheckPosition = 0;

    private VideoView videoView;	
	private ListView trainingDatesListView;
	private AbsListView videoListView;


    private List<Product> productList = new ArrayList<Product>();
	private Handler trainingsListContentHandler = new Handler(new TrainingsListContentHandler());
	private Handler youTubeFeedContentHandler = new Handler(new YouTubeContentHandler());
	
	private ContentService contentService;

    /**
     * True only when the inflated layout contains the training dates list; it decides whether
     * trainings are loaded at all.
     */
    private boolean showTrainingDates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
        View view = inflater.inflate(R.layout.fragment_support_training, container, false);
        
        videoListView = (AbsListView) view.findViewById(R.id.listViewSupportVideos);
        trainingDatesListView = (ListView) view.findViewById(R.id.listViewSupportTrainingDates);

        // Set here, before onActivityCreated reads it to choose which loads to start.
        showTrainingDates = trainingDatesListView != null;

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        talvaviaActivity = (TalvaviaActivity) getActivity();
        talvaviaApplication = (TalvaviaApplication) talvaviaActivity.getApplication();
        contentService = talvaviaApplication.getContentService();

        // One dialog covers both loads; the handlers decide together when it closes.
        talvaviaActivity.showWaitDialog(getString(R.string.please_wait));

        if (showTrainingDates) {
            talvaviaActivity.loadDataTrainings(trainingsListContentHandler);
        }

        contentService.fetchYouTubeFeed(youTubeFeedContentHandler);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }

    /**
     * Called from YouTubeContentHandler once the feed is loaded; the adapter reads the videos from
     * the content service.
     */
    public void showContent() {

        final SupportTrainingVideoItemAdapter adapter = new SupportTrainingVideoItemAdapter(talvaviaActivity, contentService);
        videoListView.setAdapter(adapter);

        boolean pauseOnScroll = true;
        boolean pauseOnFling = true;
        // Pausing on scroll and fling keeps the image loader from fetching thumbnails while the
        // list moves.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
        videoListView.setOnScrollListener(listener);

        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                SupportTrainingVideoItemAdapter.Item item = adapter.getItem(position);

                // Takes the text between "/v/" and the first "?": a path ending
                // "/v/abc123?version=3" gives "abc123". The "?" is escaped because split takes a
                // regular expression.
                String youTubeVideoId = item.videoPath.split("/v/")[1].split("\\?")[0];

                if (youTubeVideoId != null && youTubeVideoId.length() > 0) {
                    Uri uri = Uri.parse("https://www.youtube.com/watch?v=" + youTubeVideoId);
                    // ACTION_VIEW lets the system choose an app or browser to open the watch URL.
                    Intent youTubeUriIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(youTubeUriIntent);
                }
            }
        });

    }

    @Override
    public int getHeaderTextResourceId() {
        return R.string.support;
    }
    
    @Override
    public void updateContent() {
            super.updateContent();
    }
    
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
     * Feed result: unregisters itself from ID_YOUTUBE and fills the video list.
     */
    class YouTubeContentHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            contentService.unregisterHandler(youTubeFeedContentHandler, ContentServiceImpl.ID_YOUTUBE);

            showContent();

            // Hides the dialog when there is no dates list, or when the trainings handler has
            // already unregistered. While trainings are still loading, TrainingsListContentHandler
            // hides the dialog instead.
            if (!showTrainingDates || (showTrainingDates && !contentService.isHandlerRegistered(ContentServiceImpl.ID_TRAININGS))) {
                talvaviaActivity.hideWaitDialog();
            }

            return true;
        }
    };

    /**
     * Trainings result: unregisters itself from ID_TRAININGS and fills the dates list with a
     * TRAININGS adapter.
     */
    class TrainingsListContentHandler implements Handler.Callback {

		@Override
    	public boolean handleMessage(Message msg) {

    		final  ContentService contentService = talvaviaApplication.getContentService();

            contentService.unregisterHandler(trainingsListContentHandler, ContentServiceImpl.ID_TRAININGS);

            NewsItemAdapter trainingDatesListItemAdapter = new NewsItemAdapter(talvaviaActivity, talvaviaApplication.getContentService(), NewsItemAdapter.Item.TRAININGS, false, true);
            trainingDatesListView.setAdapter(trainingDatesListItemAdapter);

            // Mirrors the video handler: the dialog closes here only if the YouTube handler has
            // already finished and unregistered.
            if (!contentService.isHandlerRegistered(ContentServiceImpl.ID_YOUTUBE)) {
                talvaviaActivity.hideWaitDialog();
            }

    		return true;
    	}
    };
}
