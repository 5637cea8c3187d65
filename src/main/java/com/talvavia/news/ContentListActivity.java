/*
 * Hosts a ContentListFragment in the list container on every creation. All launch extras become
 * the fragment's arguments, so it receives its section, filter and header options. The activity
 * header shows the intent's "header" extra. Because replace is used, a restored fragment in the
 * container is swapped for a new one rather than doubled.
 */
package com.talvavia.news;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;

/**
 * Content-Activity 
 */
public class ContentListActivity extends TalvaviaActivity {
	
	private String header = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.activity_news_list);
		
		header = getIntent().getExtras().getString("header");
		
		initViews();

		// Plug in the content list fragment.
		ContentListFragment fragment = new ContentListFragment();
		fragment.setArguments(getIntent().getExtras());
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.listContainer, fragment);
		ft.commit();
	}

	@Override
	protected String getHeaderText() {
		return header;
	}
}
