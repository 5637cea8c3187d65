/*
 * Hosts a PatchDetailFragment and passes it the launching intent's extras as arguments, so the
 * fragment can read the "patch" entry; the fragment is added only on first creation, because after
 * recreation the fragment manager restores it.
 */
package com.talvavia.products;

import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;

public class PatchDetailsActivity extends TalvaviaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        initViews();

        if(savedInstanceState == null) {

            final PatchDetailFragment details = new PatchDetailFragment();
            details.setArguments(getIntent().getExtras());

            getFragmentManager().beginTransaction().add(R.id.relativeLayoutContent, details).commit();

        }

    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.patches_header);
    }

}
