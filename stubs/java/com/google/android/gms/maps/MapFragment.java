/*
 * Stand-in for com.google.android.gms.maps.MapFragment from Google Play services (not available
 * here). A small replacement with only the members the app calls: it shows a plain view instead of
 * a map, and getMap() hands out a GoogleMap that records what the app puts on it.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment holding a map.
 */
public class MapFragment extends Fragment {

	private GoogleMap map;

	/**
	 * Returns a plain view standing in for the map's surface.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * The map of this fragment, the same object on every call.
	 */
	public final GoogleMap getMap() {
		// Never null, unlike the real getMap().
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
