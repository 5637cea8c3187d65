/*
 * Hosts ContractDetailFragment in portrait only. In landscape it finishes at once. The fragment is
 * added only on first creation, with the intent extras as its arguments.
 */
package com.talvavia.mygateprotect;

import android.content.res.Configuration;
import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;

public class ContractDetailsActivity extends TalvaviaActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			finish();
			return;
		}
		
		initViews();
		
		// After recreation the fragment manager restores the existing fragment, so adding another
		// would duplicate it.
		if (savedInstanceState == null) {
			ContractDetailFragment fragment = new ContractDetailFragment();	
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction().add(R.id.relativeLayoutContent, fragment).commit();
		}
		
	}

	@Override
	protected String getHeaderText() {
		return getString(R.string.my_talvavia_header);
	}

}
