/*
 * Hosts the details of one support job, taken from the intent extras, under a header also passed
 * in the extras. A layout without a R.id.details view puts only the details fragment into the list
 * container. Otherwise it shows SupportListFragment there and the details in the second pane.
 */
package com.talvavia.support;

import android.os.Bundle;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;

/**
 * Job details with task list.
 */
public class SupportJobDetailActivity extends TalvaviaActivity {

    private String header = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_job_detail);

        // The activity must be started with extras, since getExtras() is dereferenced directly.
        header = getIntent().getExtras().getString("header");
        
        initViews();

        // Fragments are only added on a fresh start; after a restore the fragment manager restores
        // them.
        if (savedInstanceState == null) {
            // During initial setup, plug in the details fragment.
            final SupportJobDetailFragment details = new SupportJobDetailFragment();
            details.setArguments(getIntent().getExtras());
            if (findViewById(R.id.details) == null) {
                getFragmentManager().beginTransaction().add(R.id.listContainer, details).commit();
            } else {
                final SupportListFragment fragment = new SupportListFragment();
                getFragmentManager().beginTransaction().replace(R.id.listContainer, fragment).commit();
                getFragmentManager().beginTransaction().add(R.id.details, details).commit();
            }
        }
    }

    @Override
    protected String getHeaderText() {
    	// A missing or blank header falls back to the jobs title. For example, "  " trims to
    	// length 0 and gives the jobs string.
    	return ((header != null && header.trim().length() > 0) ? header : getResources().getString(R.string.jobs));
    }
}
