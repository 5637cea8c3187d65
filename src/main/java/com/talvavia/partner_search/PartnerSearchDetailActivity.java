/*
 * Phone screen for a single partner: it reads the Contact from the intent extra "partner" and
 * shows it in a PartnerDetailFragment.
 */
package com.talvavia.partner_search;

import android.app.FragmentTransaction;
import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;
import com.talvavia.entity.Contact;

public class PartnerSearchDetailActivity extends TalvaviaActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_search_detail);
        
        initViews();
        
        PartnerDetailFragment detailsFragment = new PartnerDetailFragment();
        
        // The intent must carry extras; without the partner key no fragment is added, and the
        // screen stays empty.
        if(getIntent().getExtras().containsKey("partner")){
        	Contact partner = (Contact) getIntent().getSerializableExtra("partner");
        	detailsFragment.setPartner(partner);
        
	        FragmentTransaction trans = getFragmentManager().beginTransaction();
	        trans.replace(R.id.details, detailsFragment);
	        
	        trans.commit();
        }
	}

	@Override
	protected String getHeaderText() {
		return getString(R.string.partner_search);
	}
}
