/*
 * Start page whose six tiles act as shortcuts into the main menu. Each tile is tagged with its
 * MainMenuItem and given the activity's MainMenu as click listener, so a tap takes the same path
 * as a side menu row. It has no data of its own, so it reports itself loaded, and loadData does
 * nothing.
 */
package com.talvavia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StartFragment extends BaseFragment {

    public static final String TAG = StartFragment.class.getSimpleName();

    /**
     * Set in onCreateView before initViews, which searches it for the tiles.
     */
    private View view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_startpage, container, false);

        initViews();

        return view;
    }

    private void initViews() {
        MainMenu mainMenu = ((TalvaviaActivity) getActivity()).getMainMenu();

        // The tile ids match the side menu's row ids but are looked up in this fragment's view,
        // not in the sliding layer.
        View relativeLayoutProducts = view.findViewById(R.id.relativeLayoutProducts);
        relativeLayoutProducts.setTag(MainMenuItem.PRODUCTS);
        relativeLayoutProducts.setOnClickListener(mainMenu);

        View relativeLayoutMyTalvavia = view.findViewById(R.id.relativeLayoutMyTalvavia);
        relativeLayoutMyTalvavia.setTag(MainMenuItem.MY_TALVAVIA);
        relativeLayoutMyTalvavia.setOnClickListener(mainMenu);

        View relativeLayoutNews = view.findViewById(R.id.relativeLayoutNews);
        relativeLayoutNews.setTag(MainMenuItem.NEWS);
        relativeLayoutNews.setOnClickListener(mainMenu);

        View relativeLayoutSupport = view.findViewById(R.id.relativeLayoutSupport);
        relativeLayoutSupport.setTag(MainMenuItem.SUPPORT);
        relativeLayoutSupport.setOnClickListener(mainMenu);

        View relativeLayoutPartnerSearch = view.findViewById(R.id.relativeLayoutPartnerSearch);
        relativeLayoutPartnerSearch.setTag(MainMenuItem.PARTNERSEARCH);
        relativeLayoutPartnerSearch.setOnClickListener(mainMenu);

        View relativeLayoutSettings = view.findViewById(R.id.relativeLayoutSettings);
        relativeLayoutSettings.setTag(MainMenuItem.SETTINGS);
        relativeLayoutSettings.setOnClickListener(mainMenu);

    }

    @Override
    public int getHeaderTextResourceId() {
        // Returns -1 rather than a resource id; the header text is the empty string below.
        return -1;
    }

    @Override
    public String getHeaderText() {
        return "";
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void loadData() {
    }

    @Override
    public String getBaseTag() {
        return TAG;
    }
}
