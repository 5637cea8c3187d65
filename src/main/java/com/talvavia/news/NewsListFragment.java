/*
 * Shows the news screen as one sectioned list in which news, patches, the patch RSS feed,
 * trainings and a Facebook section follow each other, with four tab images above the list that
 * track and control the scroll position. onCreateView must run before onActivityCreated, which
 * builds the adapter, wires item clicks and then the tabs. Scrolling repaints the tab that matches
 * the first visible row, and tapping a tab scrolls to its section. Item clicks go through
 * showDetails, which asks the hosting TalvaviaActivity to load the chosen entry. The checked
 * position survives recreation through the saved state.
 */
package com.talvavia.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.ContentDetail;
import com.talvavia.entity.OneNews;
import com.talvavia.entity.Patch;
import de.halfbit.pinnedsection.PinnedSectionListView;

public class NewsListFragment extends BaseFragment {

	public static final String TAG = NewsListFragment.class.getSimpleName();

	/**
	 * Shared by the list, the scroll listener, the tab clicks and showDetails; it stays null until
	 * onActivityCreated runs.
	 */
	private NewsItemAdapter newsListItemAdapter;
	private PinnedSectionListView newsListView;

	private ImageView imageViewNews;
	private ImageView imageViewTechnical;
	private ImageView imageViewTraining;
	private ImageView imageViewFacebook;

	private TalvaviaActivity talvaviaActivity;

	/**
	 * True only when the activity layout has a visible details container beside the list.
	 */
	boolean mDualPane;
	/**
	 * Last position passed to showDetails, saved under "curChoice" and restored after recreation.
	 */
	int mCurCheckPosition = 0;

	/**
	 * Type of the section whose tab is highlighted; it starts at 0, so the first scroll callback
	 * repaints the tabs whenever the first item's type differs from 0.
	 */
	private int selectedTabType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		// These fields are only set here, and onActivityCreated uses them.
		newsListView = (PinnedSectionListView) view.findViewById(R.id.productDetailList);

		imageViewNews = (ImageView) view.findViewById(R.id.imageViewNews);
		imageViewTechnical = (ImageView) view.findViewById(R.id.imageViewTechnical);
		imageViewTraining = (ImageView) view.findViewById(R.id.imageViewTraining);
		imageViewFacebook = (ImageView) view.findViewById(R.id.imageViewFacebook);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		talvaviaActivity = (TalvaviaActivity) getActivity();

		TalvaviaApplication talvaviaApplication = (TalvaviaApplication) getActivity().getApplication();
		// item types: 2 news, 3 patches, 4 patch rss, 5 trainings, 6 facebook
		newsListItemAdapter = new NewsItemAdapter(getActivity(), talvaviaApplication.getContentService(), new int[] {NewsItemAdapter.Item.NEWS, NewsItemAdapter.Item.PATCHES, NewsItemAdapter.Item.RSS_FEED, NewsItemAdapter.Item.TRAININGS, NewsItemAdapter.Item.SECTION_FACEBOOK}, true);

		newsListView.setAdapter(newsListItemAdapter);

		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetails(position);
			}
		});

		// Runs after setAdapter because the scroll listener and tab clicks read
		// newsListItemAdapter.
		initTabButtons();

		View detailsFrame = getActivity().findViewById(R.id.details);
		// A layout without R.id.details, or with it hidden, gives single-pane mode.
		mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

		// we have to distinguish whether this is in startup mode or after orientation change
		if (savedInstanceState != null) {
			// Restore last state for checked position.
			mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
		}

		// Example: on a fresh start in dual pane, mCurCheckPosition is 0, so row 0 is checked and
		// its details are loaded; after recreation the restored position is kept but showDetails
		// is not called again.
		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
			newsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// Make sure our UI is in the correct state.

			if (savedInstanceState == null) {
				showDetails(mCurCheckPosition);
			}
		}
	}

	/**
	 * Each select method calls this first, so exactly one tab shows its active drawable.
	 */
	private void resetTabs() {
		imageViewNews.setImageResource(R.drawable.news);
		imageViewTechnical.setImageResource(R.drawable.technisches);
		imageViewTraining.setImageResource(R.drawable.schulungstermine);
		imageViewFacebook.setImageResource(R.drawable.facebook);
	}

	private void selectNews() {
		resetTabs();
		imageViewNews.setImageResource(R.drawable.news_aktiv);
	}

	private void selectTechnical() {
		resetTabs();
		imageViewTechnical.setImageResource(R.drawable.technisches_aktiv);
	}

	private void selectTraining() {
		resetTabs();
		imageViewTraining.setImageResource(R.drawable.schulungstermine_aktiv);
	}

	private void selectFacebook() {
		resetTabs();
		imageViewFacebook.setImageResource(R.drawable.facebook_aktiv);
	}

	private void initTabButtons() {
		newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// RSS feed and patch rows share the technical tab; the tabs are repainted only
				// when the first visible row's type changes.
				NewsItemAdapter.Item firstItem = newsListItemAdapter.getItem(firstVisibleItem);
				if (firstItem != null && firstItem.type != selectedTabType) {
					selectedTabType = firstItem.type;
					switch (firstItem.type) {
					case NewsItemAdapter.Item.NEWS:
						selectNews();
						break;

					case NewsItemAdapter.Item.RSS_FEED:
					case NewsItemAdapter.Item.PATCHES:
						selectTechnical();
						break;

					case NewsItemAdapter.Item.TRAININGS:
						selectTraining();
						break;

					case NewsItemAdapter.Item.SECTION_FACEBOOK:
						selectFacebook();
						break;
					}
				}

			}
		});

		((View) imageViewNews.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click listener sits on the image's parent view; it highlights the tab first
				// and then jumps to the adapter's start position for that section.
				selectNews();
				int position = newsListItemAdapter.getNewsPosition();
				scrollListTo(position);

			}
		});

		((View) imageViewTechnical.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTechnical();
				int position = newsListItemAdapter.getPatchesPosition();
				scrollListTo(position);
			}
		});

		((View) imageViewTraining.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTraining();
				int position = newsListItemAdapter.getTrainingsPosition();
				scrollListTo(position);
			}
		});

		((View) imageViewFacebook.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectFacebook();
				int position = newsListItemAdapter.getFacebookPosition();
				scrollListTo(position);
			}
		});

		// Highlights news at start-up without touching selectedTabType.
		selectNews();
	}

	private void scrollListTo(int position) {
		// setSelection places the given row at the top of the list without animation.
		newsListView.setSelection(position);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChoice", mCurCheckPosition);
	}

	@Override
	public int getHeaderTextResourceId() {
		return R.string.products;
	}

	@Override
	public void loadData() {

	}

	private void showDetails(int position) {
		// Recorded before the bounds check, so even an out-of-range position is what gets saved.
		mCurCheckPosition = position;

		// Covers calls made before the adapter exists and positions past the last row, such as a
		// restored position after the content shrank.
		if (newsListItemAdapter == null || position >= newsListItemAdapter.getCount()) {
			return;
		}

		ContentDetail contentDetail = (ContentDetail) newsListItemAdapter.getItem(position).data;

		// Only shows a highlight when single choice mode was set, which happens in dual pane.
		newsListView.setItemChecked(position, true);

		// News and patch rows are cast to their entity types for the activity; rows of any other
		// type besides the RSS feed are checked but load nothing.
		if (newsListItemAdapter.getItem(position).type == NewsItemAdapter.Item.NEWS) {
			talvaviaActivity.loadDataOneNewsDetails((OneNews) contentDetail);
		} else if (newsListItemAdapter.getItem(position).type == NewsItemAdapter.Item.PATCHES) {
			talvaviaActivity.loadDataPatchDetails((Patch) contentDetail);
		} else if (newsListItemAdapter.getItem(position).type == NewsItemAdapter.Item.RSS_FEED) {
			talvaviaActivity.loadRssFeed(contentDetail);
		}
	}

	@Override
	public void updateContent() {
		super.updateContent();
	}

	@Override
	public boolean isLoaded() {
		// Always true, because the adapter fetches its own content.
		return true;
	}

	@Override
	public String getBaseTag() {
		return TAG;
	}

	@Override
	public FragmentType getFragmentType() {
		return FragmentType.LIST;
	}
}
