package com.talvavia.partner_search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvavia.entity.Contact;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The partner must be set through showPartner before the view is created, or the marker line
 * throws NullPointerException. After recreation it comes back from the saved state.
 */
public class PartnerSearchMapFragment extends MapFragment {

	private GoogleMap map;
	private Contact partner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		if (savedInstanceState != null) {
			partner = (Contact) savedInstanceState.getSerializable("partner");
		}
		try {
			// If Play services are missing, this is only logged; getMap() below may then return
			// null.
			MapsInitializer.initialize(getActivity());
		} catch (GooglePlayServicesNotAvailableException impossible) {
			impossible.printStackTrace();
		}
		
	    map = getMap();
	    // Without Play services there is no map to show the partner on.
	    if (map == null) {
	    	return view;
	    }
	    // Shows the device's own location on the map; the location permission is needed for this.
	    map.setMyLocationEnabled(true);
	    
	    UiSettings settings = map.getUiSettings();
	    settings.setMyLocationButtonEnabled(true);

	    // Partner location
	    LatLng partnerLatLng = new LatLng(partner.getLatitude(), partner.getLongitude());
	    map.addMarker(new MarkerOptions().position(partnerLatLng).title(partner.getCompanyName()));

	    // Zoom in, animating the camera.
	    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(partnerLatLng, 13);
	    map.animateCamera(update);
	    
		return view;
	}
	
	public void showPartner(Contact partner){
		this.partner = partner;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("partner", partner);
	}

}
