/*
 * Shows the address, contact data and distance of one partner together with a map. The partner
 * must be handed over through setPartner before the view is created; without it the view stays
 * empty.
 */
package com.talvavia.partner_search;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvavia.BaseFragment;
import com.talvavia.R;
import com.talvavia.entity.Contact;

import java.text.NumberFormat;

public class PartnerDetailFragment extends BaseFragment {

	/**
	 * Set from outside through setPartner and read once in onCreateView.
	 */
	private Contact partner;
	private View view;
	private NumberFormat nf = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Kept in a field because initPartner looks up its text views in it.
		view = inflater.inflate(R.layout.fragment_partner_search_detail, container, false);
		
		// Formats the distance with exactly one fraction digit and no grouping, in the default
		// locale: 1234.56 becomes "1234.6", or "1234,6" where the comma is the decimal separator.
		nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		nf.setGroupingUsed(false);
		
		// Daten laden
		if(partner != null){
			initPartner(partner);
		}
		
		return view;
	}

	private void initPartner(Contact partner) {
		// showPartner is called right after commit, but commit runs later, so the partner is set
		// before the map fragment's onCreateView reads it. The map belongs to this fragment, so it
		// goes when another partner's detail replaces this one.
		PartnerSearchMapFragment mapFragment = new PartnerSearchMapFragment();
		// R.id.mapView must be a container in this fragment's layout for the add to work.
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();
		trans.add(R.id.mapView, mapFragment); 
		trans.commit();
		mapFragment.showPartner(partner);
		
		TextView companyName = (TextView) view.findViewById(R.id.companyName);
		String nameText = partner.getCompanyName();
		// Without a known distance the name stands alone; with one, the formatted kilometres are
		// appended through the distance string resource.
		if(partner.getDistance() != null){
			nameText += " " + getActivity().getResources().getString(R.string.distance, nf.format(partner.getDistance()));
		}
		companyName.setText(nameText);
		
		TextView streetNo = (TextView) view.findViewById(R.id.streetNo);
		streetNo.setText(partner.getStreetNo());
		
		TextView zipCode = (TextView) view.findViewById(R.id.zipCode);
		zipCode.setText(partner.getPostalCode());
		
		TextView town = (TextView) view.findViewById(R.id.town);
		town.setText(partner.getTown());
		
		TextView country = (TextView) view.findViewById(R.id.country);
		country.setText(partner.getCountry());
		
		TextView telephone = (TextView) view.findViewById(R.id.telephone);
		telephone.setText(partner.getTelephone());
		
		TextView fax = (TextView) view.findViewById(R.id.fax);
		fax.setText(partner.getFax());
		
		TextView email = (TextView) view.findViewById(R.id.email);
		email.setText(partner.getEmail());
	}

	@Override
	public int getHeaderTextResourceId() {
		return R.string.partner_search;
	}

	@Override
	public boolean isLoaded() {
		// Always reports not loaded, and loadData does nothing, because all data arrives through
		// setPartner.
		return false;
	}

	@Override
	public void loadData() {
		
	}

	@Override
	public String getBaseTag() {
		return null;
	}

	public void setPartner(Contact partner) {
		this.partner = partner;
	}
	
}
