/*
 * Shows the settings screen. It sets the layout, reports a settings page view to Google Analytics
 * under a prefixed name, and initializes the header. On first creation it adds a SettingsFragment
 * into listContainer. The header shows the settings string, without a back action.
 */
package com.talvavia.settings;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class SettingsActivity extends TalvaviaActivity {

	/**
	 * Assigned only on first creation, so this stays null after the activity is recreated.
	 */
	private SettingsFragment settingsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		
		Tracker easyTracker = EasyTracker.getTracker();
        easyTracker.sendView(TalvaviaApplication.GOOGLE_ANALYTICS_PREFIX
        		+ TalvaviaApplication.GOOGLE_ANALYTICS_SETTINGS);

        initViews();
		
		// Skipped after recreation, where the fragment manager restores the fragment that is
		// already there.
		if (savedInstanceState == null) {
			settingsFragment = new SettingsFragment();			
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			fragmentTransaction.add(R.id.listContainer,
					settingsFragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	protected String getHeaderText() {
		return getResources().getString(R.string.settings);
	}

	@Override
	public boolean showBackActionInHeader() {
		return false;
	}

}
