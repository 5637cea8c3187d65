/*
 * Shows the product screen. On creation it sets the layout, reports a page view to the analytics
 * tracker, keeps a reference to the application object and builds the shared header through
 * initViews. On a fresh start it also adds a ContractListFragment into the list container. The
 * header shows a string resource and no back action.
 */
package com.talvavia.mygateprotect;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

/**
 * MyTalvavia-Activity
 */
public class MyTalvaviaActivity extends TalvaviaActivity {

	private TalvaviaApplication talvaviaApplication;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_talvavia);

		Tracker easyTracker = EasyTracker.getTracker();
		easyTracker.sendView(TalvaviaApplication.GOOGLE_ANALYTICS_PREFIX + TalvaviaApplication.GOOGLE_ANALYTICS_PRODUCTCENTRAL);
		
		this.talvaviaApplication = (TalvaviaApplication) getApplication();
		
		initViews();

		// A restored instance gets its fragments re-attached by the FragmentManager, so adding the
		// list again would stack a second copy.
		if (savedInstanceState == null) {
		    // During initial setup, plug in the contract list fragment.
			ContractListFragment contractListFragment = new ContractListFragment();
			FragmentManager fragmentManager = getFragmentManager();
	        FragmentTransaction ft = fragmentManager.beginTransaction();
	        ft.add(R.id.listContainer, contractListFragment);
	        ft.commit();
		}
	}
	
	@Override
	public boolean showBackActionInHeader() {
		return false;
	}

	@Override
	protected String getHeaderText() {
		return getString(R.string.my_talvavia_header);
	}
}
