/*
 * Hosts a LegalImprintFragment in single-pane mode, passing its own intent extras on as the
 * fragment's arguments and showing the extras' "header" string in the title bar. In landscape it
 * finishes at once without adding the fragment.
 */
package com.talvavia.settings;

import android.content.res.Configuration;
import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;

public class LegalImprintActivity extends TalvaviaActivity {

	private String header = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		header = getIntent().getExtras().getString("header");
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			finish();
		} else {
			initViews();
			// Only on first creation; after recreation the fragment manager restores the existing
			// fragment, so adding it again would stack a second copy.
			if (savedInstanceState == null) {
				LegalImprintFragment details = new LegalImprintFragment();
				details.setArguments(getIntent().getExtras());

				getFragmentManager().beginTransaction()
						.add(R.id.relativeLayoutContent, details).commit();
			}
		}
	}

	@Override
	protected String getHeaderText() {
		return header;
	}

}
