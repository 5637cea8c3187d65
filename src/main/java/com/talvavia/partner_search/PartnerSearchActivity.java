/*
 * Lists the partners and opens the detail of a tapped partner. When a device position is known,
 * the list is sorted by distance and limited to 500 km. The position is taken once in onCreate
 * from cached last-known fixes, before the list is built. On tablets the detail appears beside the
 * list in R.id.details and the first partner is shown at once; on phones a
 * PartnerSearchDetailActivity is started with the partner as an extra.
 */
package com.talvavia.partner_search;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;
import com.talvavia.entity.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartnerSearchActivity extends TalvaviaActivity implements LocationListener {
	private LocationManager locationManager;
	private String provider;
	private Location currentLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_search);
        
        hideSoftInput();
        
        // GPS Informationen abfragen
     	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
     	Criteria criteria = new Criteria();
     	// Empty criteria with enabledOnly set to false pick the best provider whether or not it is
     	// enabled.
     	provider = locationManager.getBestProvider(criteria, false);
     	locationManager.requestLocationUpdates(provider, 400, 1, this);

     	// Initialisiere Position
     	
     	// erst alte Position aus den LocationCache lesen
     	Location location = locationManager.getLastKnownLocation(provider);
     	// When the chosen provider has no cached fix, the first provider in getAllProviders order
     	// that has one is used.
     	if(location == null){
     		List<String> locationProvider = locationManager.getAllProviders();
     		for(String locationPro : locationProvider){
     			location = locationManager.getLastKnownLocation(locationPro);
     			if(location != null) break;
     		}
     	}
     	if(location != null){
     		currentLocation = location;
     	}
     	locationManager.removeUpdates(this);
     	
     	initViews();
        
        // The cast requires getPartnerList to return an ArrayList.
        ArrayList<Contact> partnerList = (ArrayList<Contact>) talvaviaApplication.getContentService().getPartnerList();
        partnerList = createPartnerListByLocation(partnerList);
        PartnerListFragment partnerListFragment = new PartnerListFragment();
        partnerListFragment.setPartnerList(partnerList);
        
        partnerListFragment.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Object object = adapterView.getAdapter().getItem(position);
				if(object != null && object instanceof Contact){
					Contact partner = (Contact) object;
					showDetails(partner);
				}		
			}
        });

        // When a position is known this is the nearest partner, since the list was sorted above.
        if(isTablet() && partnerList.size() > 0){
	        Contact partner = partnerList.get(0);
	        showDetails(partner);
        }
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.replace(R.id.listContainer, partnerListFragment);
        
        trans.commit();
	}

	/**
	 * Example: a partner 12345 m away gets distance 12.345 and stays; one 600000 m away gets 600.0
	 * and is dropped. Without a position the given list is returned as it is: not filtered, not
	 * sorted and without distances.
	 */
	private ArrayList<Contact> createPartnerListByLocation(ArrayList<Contact> partnerList) {
		ArrayList<Contact> list;
    	if(currentLocation != null){
    		list = new ArrayList<Contact>();
    		for(Contact contact : partnerList){
    			// Location needs a provider name; only the coordinates matter for distanceTo.
    			Location location = new Location("dummyprovider");
    			location.setLatitude(contact.getLatitude());
    			location.setLongitude(contact.getLongitude());
    			Double distance = (double) (currentLocation.distanceTo(location) / 1000f);
    			// The distance is stored on the Contact object itself, also for contacts that are
    			// dropped below.
    			contact.setDistance(distance);
    			if(distance < 500){
    				list.add(contact);
    			}
    		}
    		Collections.sort(list, new Comparator<Contact>(){
				@Override
				public int compare(Contact lhs, Contact rhs) {
					if(lhs != null && lhs.getDistance() != null && rhs != null && rhs.getDistance() != null){
						// Nearest first; equal distances, like entries with a null distance,
						// compare as equal.
						return lhs.getDistance().compareTo(rhs.getDistance());
					} else{
						return 0;
					}
				}
    		});
    	} else{
    		list = partnerList;
    	}
		return list;
	}
	
	public void showDetails(Contact partner){
		// On tablets the detail fragment is replaced in place, with a new fragment built on each
		// call.
		if(isTablet()){
			PartnerDetailFragment detailsFragment = new PartnerDetailFragment();
	        detailsFragment.setPartner(partner);
	        FragmentTransaction trans = getFragmentManager().beginTransaction();
	        trans.replace(R.id.details, detailsFragment);
	        trans.commit();
		} else{
			Intent intent = new Intent(this, PartnerSearchDetailActivity.class);
			// Contact must be Serializable; the detail activity reads it back with
			// getSerializableExtra.
			intent.putExtra("partner", partner);	
			startActivity(intent);
		}
	}

	@Override
	protected String getHeaderText() {
		return getString(R.string.partner_search);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(locationManager != null){
			// Stops any pending location updates while the activity is not in the foreground.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// A later fix only updates the field; the list built in onCreate is not recomputed.
		currentLocation = location;
		if(locationManager != null){
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
	    
}
