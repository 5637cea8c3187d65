/*
 * Phone news screen: it sets the news layout, reports a screen view to analytics and places a
 * NewsListFragment in the list container.
 */
package com.talvavia.news;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.google.analytics.tracking.android.EasyTracker;

public class NewsPhoneActivity extends TalvaviaActivity {

	private NewsListFragment newsListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		EasyTracker.getTracker().sendView(TalvaviaApplication.GOOGLE_ANALYTICS_PREFIX + TalvaviaApplication.GOOGLE_ANALYTICS_NEWS);
		initViews();

		// On recreation the FragmentManager restores the existing fragment, so adding another
		// would stack a duplicate; newsListFragment then stays null.
		if (savedInstanceState == null) {
			// Create the list fragment and add it as our sole content.
			newsListFragment = new NewsListFragment();
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.listContainer, newsListFragment);
			ft.commit();
		}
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
