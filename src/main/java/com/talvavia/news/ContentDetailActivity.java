/*
 * Hosts one ContentDetailFragment. The header text comes from the intent's "header" extra. On
 * first creation, all intent extras become the fragment's arguments, so the fragment reads its
 * "contentDetail" and "fullScreen" entries from them.
 */
package com.talvavia.news;

import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;

/**
 * Details-Content-Activity
 */
public class ContentDetailActivity extends TalvaviaActivity {	
	
	private String header = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		header = getIntent().getExtras().getString("header");
		initViews();

		if (savedInstanceState == null) {
		    // During initial setup, plug in the details fragment.
			ContentDetailFragment details = new ContentDetailFragment();
			details.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(R.id.relativeLayoutContent, details).commit();
		}
	}

	@Override
	protected String getHeaderText() {
		return header;
	}
}
