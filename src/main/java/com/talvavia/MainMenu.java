/*
 * Binds the side menu's six rows in the sliding layer to MainMenuItem values and handles their
 * clicks, as well as those of StartFragment's tiles. A click reads the item from the view's tag,
 * closes the layer, stores the selection here and in TalvaviaApplication, restyles the rows, then
 * asks TalvaviaActivity to show the matching screen. Because the selection is kept in the
 * application, the constructor restores the highlight in each new MainMenu. It needs the
 * activity's layout, with slidingLayerMenu, to be set already.
 */
package com.talvavia;

import android.graphics.Paint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.slidinglayer.SlidingLayer;

import de.lanterix.lib.utils.LogBlg;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class MainMenu implements OnClickListener {

	public static final String TAG = MainMenu.class.getSimpleName();

	private TalvaviaActivity talvaviaActivity;
	private SlidingLayer slidingLayerMenu;
	/**
	 * One row view per item; STARTPAGE has no row, so it is never highlighted.
	 */
	private Map<MainMenuItem, View> menuItems = new HashMap<MainMenuItem, View>();
	private TalvaviaApplication talvaviaApplication;
	/**
	 * Null until something is selected, and then no row is highlighted.
	 */
	private MainMenuItem currentMainMenu;

	public MainMenu(TalvaviaActivity talvaviaActivity) {
		this.talvaviaActivity = talvaviaActivity;
		this.talvaviaApplication = (TalvaviaApplication) talvaviaActivity.getApplication();
		initSideMenu();
		updateSelectedItem(talvaviaApplication.getSelectedMainMenuItem());
	}

	private void initSideMenu() {
		slidingLayerMenu = (SlidingLayer) talvaviaActivity.findViewById(R.id.slidingLayerMenu);

		View relativeLayoutProducts = slidingLayerMenu.findViewById(R.id.relativeLayoutProducts);
		addMenuItem(relativeLayoutProducts, MainMenuItem.PRODUCTS);

		View relativeLayoutMyTalvavia = slidingLayerMenu.findViewById(R.id.relativeLayoutMyTalvavia);
		addMenuItem(relativeLayoutMyTalvavia, MainMenuItem.MY_TALVAVIA);

		View relativeLayoutNews = slidingLayerMenu.findViewById(R.id.relativeLayoutNews);
		addMenuItem(relativeLayoutNews, MainMenuItem.NEWS);

		View relativeLayoutSupport = slidingLayerMenu.findViewById(R.id.relativeLayoutSupport);
		addMenuItem(relativeLayoutSupport, MainMenuItem.SUPPORT);

		View relativeLayoutPartnerSearch = slidingLayerMenu.findViewById(R.id.relativeLayoutPartnerSearch);
		addMenuItem(relativeLayoutPartnerSearch, MainMenuItem.PARTNERSEARCH);

		View relativeLayoutSettings = slidingLayerMenu.findViewById(R.id.relativeLayoutSettings);
		addMenuItem(relativeLayoutSettings, MainMenuItem.SETTINGS);
	}

	private void addMenuItem(View view, MainMenuItem mainMenuItem) {
		// The tag is what onClick reads back; an item added twice keeps only its last view in the
		// map.
		view.setTag(mainMenuItem);
		view.setOnClickListener(this);
		menuItems.put(mainMenuItem, view);
	}

	/**
	 * if menu is opened, close menu
	 */
	public void hideSidemenu() {
		if (slidingLayerMenu.isOpened()) {
			slidingLayerMenu.closeLayer(true);
		}
	}

	public void updateMenu() {
		// iteration over all entries and change active ressource
		for (Entry<MainMenuItem, View> entry : menuItems.entrySet()) {
			if (entry.getValue() != null) {
				// Rows are matched to their icon and label by the view tags menuItemImage and
				// menuItemText; a row missing either is left unchanged.
				ImageView imageView = (ImageView) entry.getValue().findViewWithTag("menuItemImage");
				TextView textView = (TextView) entry.getValue().findViewWithTag("menuItemText");
				if (imageView != null && textView != null) {
					// OR and AND-NOT change only the underline bit and keep the other paint flags.
					// Since each MainMenuItem uses one drawable for both states, the underline is
					// the visible mark of the selected row.
					if (entry.getKey().equals(currentMainMenu)) {
						imageView.setImageResource(entry.getKey().getRessourceIdActive());
						textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					} else {
						imageView.setImageResource(entry.getKey().getRessourceIdInActive());
						textView.setPaintFlags(textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
					}
				}
			}
		}

	}

	/**
	 * Update the selected item
	 * 
	 * @param mainMenuItem
	 */
	public void updateSelectedItem(MainMenuItem mainMenuItem) {
		this.currentMainMenu = mainMenuItem;
		talvaviaApplication.setSelectedMainMenuItem(mainMenuItem);
		updateMenu();
	}

	/**
	 * Open or close the main menu
	 */
	public void toggleMainMenu() {
		if (!slidingLayerMenu.isOpened()) {
			slidingLayerMenu.openLayer(true);
		} else {
			slidingLayerMenu.closeLayer(true);
		}
	}

	@Override
	public void onClick(View v) {
		// call main menu action
		LogBlg.v(TAG, "Menuitem clicked");
		// Views without a MainMenuItem tag are ignored.
		if (v.getTag() instanceof MainMenuItem) {
			MainMenuItem mainMenuItem = (MainMenuItem) v.getTag();
			callMainMenuItem(mainMenuItem);
		}
	}

	public void callMainMenuItem(MainMenuItem mainMenuItem) {
		// call main menu action
		hideSidemenu();

		// The selection is stored before the screen switch, so any MainMenu built afterwards finds
		// it.
		updateSelectedItem(mainMenuItem);

		switch (mainMenuItem) {
		case PRODUCTS:
			talvaviaActivity.showProducts();
			break;
		case MY_TALVAVIA:
			talvaviaActivity.showMyTalvavia();
			break;
		case NEWS:
			talvaviaActivity.showNews();
			break;
		case SUPPORT:
			talvaviaActivity.showSupport();
			break;
		case PARTNERSEARCH:
			talvaviaActivity.showPartnerSearch();
			break;
		case SETTINGS:
			talvaviaActivity.showSettings();
			break;
		case STARTPAGE:
			talvaviaActivity.showStartpage();
			break;
		}
	}

	public MainMenuItem getCurrentMainMenu() {
		return currentMainMenu;
	}
}
