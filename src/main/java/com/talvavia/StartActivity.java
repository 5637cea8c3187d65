/*
 * Root screen: it sets the shared layout and puts a StartFragment into relativeLayoutContent, with
 * currentFragment pointing at the fragment shown.
 */
package com.talvavia;

import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * Loads the startpage / product menu
 */
public class StartActivity extends TalvaviaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talvavia);

        // Runs before any fragment is added or restored.
        initViews();

        // On recreation the FragmentManager restores the StartFragment, so none is added again.
        if (savedInstanceState != null) {
            currentFragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.relativeLayoutContent);
            return;
        }
        // Only on a fresh start; the commit is queued, so the fragment's view is built later.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        currentFragment = new StartFragment();
        fragmentTransaction.add(R.id.relativeLayoutContent, currentFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean showBackActionInHeader() {
        return false;
    }
}
