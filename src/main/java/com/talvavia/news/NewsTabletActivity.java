/*
 * Tablet news screen that shows news, the patch RSS feed, patches and trainings in separate lists,
 * plus a Facebook page in a WebView. Each list gets its own NewsItemAdapter for a single item
 * type. All of this setup is deferred by 200 ms behind a wait dialog. Row clicks and the "all"
 * buttons call loader methods inherited from TalvaviaActivity.
 */
package com.talvavia.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.ContentDetail;
import com.talvavia.entity.OneNews;
import com.talvavia.entity.Patch;
import com.talvavia.utils.FileHelper;
import com.talvavia.utils.WebViewHelper;
import com.google.analytics.tracking.android.EasyTracker;

public class NewsTabletActivity extends TalvaviaActivity {

	public static final String TAG = NewsTabletActivity.class.getSimpleName();

	/**
	 * Passed as the last constructor argument of the news, RSS feed and patch adapters.
	 */
	public static final int LIST_ITEM_COUNT = 10;

	private ListView newsListView;
	private ListView patchesListView;
	private ListView trainingsListView;

	private NewsItemAdapter newsListItemAdapter;
	private NewsItemAdapter patchesListItemAdapter;
	private NewsItemAdapter rssFeedListItemAdapter;
	private NewsItemAdapter trainingsListItemAdapter;

	private TalvaviaApplication talvaviaApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		talvaviaApplication = (TalvaviaApplication) getApplication();

		setContentView(R.layout.activity_news);
		EasyTracker.getTracker().sendView(TalvaviaApplication.GOOGLE_ANALYTICS_PREFIX + TalvaviaApplication.GOOGLE_ANALYTICS_NEWS);
		initViews();

		// The dialog stays up until the deferred initListViews call has finished.
		showWaitDialog(getString(R.string.please_wait));
		View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
		rootView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The postDelayed callback already runs on the main thread, so runOnUiThread
				// executes this runnable at once.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initListViews();
						hideWaitDialog();
					}
				});
			}
		}, 200);
	}

	private void initListViews() {
		// These lookups need the layout set in onCreate, which has happened by the time the
		// delayed task runs.
		newsListView = (ListView) findViewById(R.id.listViewNews);
		patchesListView = (ListView) findViewById(R.id.listViewPatches);
		trainingsListView = (ListView) findViewById(R.id.listViewTrainings);

		// item types: 2 news, 3 patches, 4 patch rss, 5 trainings
		newsListItemAdapter = new NewsItemAdapter(this, talvaviaApplication.getContentService(), NewsItemAdapter.Item.NEWS, false,
				false, LIST_ITEM_COUNT);
		newsListView.setAdapter(newsListItemAdapter);
		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Assumes every row in the news adapter carries a OneNews as its data.
				loadDataOneNewsDetails((OneNews) newsListItemAdapter.getItem(position).data);
			}
		});

		ListView rssFeedList = (ListView) findViewById(R.id.rssFeedList);

		// RSS feed rows are only passed on as ContentDetail, so loadRssFeed receives the generic
		// entity.
		rssFeedListItemAdapter = new NewsItemAdapter(this, talvaviaApplication.getContentService(), NewsItemAdapter.Item.RSS_FEED,
				false, true, LIST_ITEM_COUNT);
		rssFeedList.setAdapter(rssFeedListItemAdapter);
		rssFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadRssFeed((ContentDetail) rssFeedListItemAdapter.getItem(position).data);
			}
		});

		// patchesListView may be absent from the layout, which this guard allows for when setting
		// the adapter.
		patchesListItemAdapter = new NewsItemAdapter(this, talvaviaApplication.getContentService(), NewsItemAdapter.Item.PATCHES,
				false, false, LIST_ITEM_COUNT);
		if (patchesListView != null) {
			patchesListView.setAdapter(patchesListItemAdapter);
		}

		patchesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadDataPatchDetails((Patch) patchesListItemAdapter.getItem(position).data);
			}
		});

		// Built without the LIST_ITEM_COUNT argument used by the other three lists, and its rows
		// get no click listener here.
		trainingsListItemAdapter = new NewsItemAdapter(this, talvaviaApplication.getContentService(),
				NewsItemAdapter.Item.TRAININGS, false, true);
		if (trainingsListView != null) {
			trainingsListView.setAdapter(trainingsListItemAdapter);
		}

		// The page comes from the bundled facebook.html asset, not from the content service.
		WebView webViewContent = (WebView) findViewById(R.id.webViewFacebook);
		WebViewHelper.configureWebView(webViewContent,
				FileHelper.getHtmlFromAsset(NewsTabletActivity.this, "facebook.html"));
		webViewContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // hwa off

		// set onClickListener to load all news, patches or trainings
		View imageViewAllNews = findViewById(R.id.imageViewAllNews);
		// The "all" buttons bypass the short lists and ask the inherited loaders for the complete
		// news, patch or training data.
		imageViewAllNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDataNews();
			}
		});

		View imageViewAllPatches = findViewById(R.id.imageViewAllPatches);
		imageViewAllPatches.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDataPatches();
			}
		});

		View imageViewAllTrainings = findViewById(R.id.imageViewAllTrainings);
		imageViewAllTrainings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDataTrainings();
			}
		});
	}

	@Override
	protected String getHeaderText() {
		return getResources().getString(R.string.news);
	}

	@Override
	public boolean showBackActionInHeader() {
		return false;
	}
}
