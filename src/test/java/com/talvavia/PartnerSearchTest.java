/*
 * Places the device at a fixed point in Hamburg and checks the partner search. It covers the
 * nearby-partner list ordered by distance, a partner's detail with its map marker, the tablet
 * layout with the detail beside the list, and both screens after they are made anew. Each test
 * starts from openPartnerSearchInHamburg, which sets the last known GPS location before the start
 * screen opens the search.
 */
package com.talvavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.talvavia.partner_search.PartnerSearchActivity;
import com.talvavia.partner_search.PartnerSearchDetailActivity;
import com.talvavia.partner_search.PartnerSearchMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class PartnerSearchTest extends AppTestBase {

	@Test
	public void listsNearPartnersByDistanceAndOpensOneWithItsMapMarker() {
		PartnerSearchActivity search = openPartnerSearchInHamburg();
		ListView list = search.findViewById(android.R.id.list);
		String rows = rowsText(list);
		// 8004 in Munich is more than 500 km away; the rest come nearest first.
		assertEquals(3, list.getAdapter().getCount());
		assertFalse(rows.contains("Isar Security Partners"));
		// Each name is matched together with the opening bracket that follows it in its row.
		assertTrue(rows, rows.indexOf("Harbour IT Solutions (") < rows.indexOf("Norderstedt Network Services (")
				&& rows.indexOf("Norderstedt Network Services (") < rows.indexOf("Buxtehude Systemhaus ("));

		// Row 2 is the farthest of the three listed partners.
		tapRow(list, 2);
		PartnerSearchDetailActivity detail = next(search, PartnerSearchDetailActivity.class);
		String shown = text(detail.findViewById(R.id.details));
		for (String field : new String[] { "Buxtehude Systemhaus (", "Bahnhofstrasse 12", "21614", "Buxtehude",
				"+49 4161 77001", "+49 4161 77002", "service@bux-systems.example" })
			assertTrue(field + " in " + shown, shown.contains(field));
		assertMarker(detail, "Buxtehude Systemhaus", 53.4769, 9.7011);
	}

	@Test
	@Config(qualifiers = "sw800dp-land")
	public void tabletShowsTheNearestPartnerBesideTheList() {
		PartnerSearchActivity search = openPartnerSearchInHamburg();
		// On the tablet the nearest partner fills the details pane without a tap.
		assertTrue(text(search.findViewById(R.id.details)).contains("Harbour IT Solutions ("));
		assertMarker(search, "Harbour IT Solutions", 53.5436, 9.9925);

		tapRow(search.findViewById(android.R.id.list), 1);
		assertTrue(text(search.findViewById(R.id.details)).contains("Norderstedt Network Services ("));
		assertMarker(search, "Norderstedt Network Services", 53.7066, 10.0102);
	}

	@Test
	public void theListAndAPartnerComeBackOnceWhenTheScreensAreMadeAnew() {
		PartnerSearchActivity search = remade(openPartnerSearchInHamburg());
		// One child in the list container means the list is not added a second time when the
		// screen is made again.
		assertEquals(1, ((ViewGroup) search.findViewById(R.id.listContainer)).getChildCount());
		ListView list = search.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());

		tapRow(list, 0);
		PartnerSearchDetailActivity detail = remade(next(search, PartnerSearchDetailActivity.class));
		assertTrue(text(detail.findViewById(R.id.details)).contains("Harbour IT Solutions ("));
		assertMarker(detail, "Harbour IT Solutions", 53.5436, 9.9925);
	}

	/** Puts the device in the centre of Hamburg and taps the Partner search tile. */
	private PartnerSearchActivity openPartnerSearchInHamburg() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(53.5503);
		here.setLongitude(9.9927);
		// The location is set before the start screen opens, so the search finds it already in
		// place.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		StartActivity startPage = start(StartActivity.class);
		tap(startPage, R.id.relativeLayoutPartnerSearch);
		return next(startPage, PartnerSearchActivity.class);
	}

	/** The screen shows one map, in the partner's detail, with the partner's marker on it. */
	private void assertMarker(Activity activity, String title, double latitude, double longitude) {
		// Map fragments may sit on the activity or inside the details fragment, so the fragments
		// of both managers are collected and all but map fragments are dropped.
		List<Fragment> fragments = new ArrayList<>(activity.getFragmentManager().getFragments());
		fragments.addAll(activity.getFragmentManager().findFragmentById(R.id.details).getChildFragmentManager().getFragments());
		fragments.removeIf(fragment -> !(fragment instanceof PartnerSearchMapFragment));
		// Exactly one map must be on the screen, with exactly one marker on it.
		assertEquals(1, fragments.size());
		List<MarkerOptions> markers = ((PartnerSearchMapFragment) fragments.get(0)).getMap().getMarkers();
		assertEquals(1, markers.size());
		assertEquals(title, markers.get(0).getTitle());
		// Coordinates must match to within 1e-9 degrees.
		assertEquals(latitude, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(longitude, markers.get(0).getPosition().longitude, 1e-9);
	}
}
