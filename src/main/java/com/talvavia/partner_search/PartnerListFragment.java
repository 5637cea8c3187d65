/*
 * List fragment that shows Contact rows through PartnerListItemAdapter and forwards taps to a
 * listener supplied from outside. The list and the listener must both be set before
 * onActivityCreated, because the adapter and the click listener are bound there. A list or
 * listener set later only replaces the field and is not shown or used.
 */
package com.talvavia.partner_search;

import android.app.ListFragment;
import android.os.Bundle;
import android.widget.AdapterView;

import com.talvavia.R;
import com.talvavia.entity.Contact;

import java.util.ArrayList;

/**
 * List of partners shown by PartnerSearchActivity; a tap is passed to the item click listener.
 */
public class PartnerListFragment extends ListFragment {

	private ArrayList<Contact> partnerList = new ArrayList<Contact>();
	private AdapterView.OnItemClickListener onItemClickListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter keeps the list object passed here, so later changes to that same ArrayList
		// appear after the adapter is notified, but a list replaced with setPartnerList does not.
		setListAdapter(new PartnerListItemAdapter(getActivity(), R.layout.listview_item_partner, partnerList));
		// A null listener leaves rows without a tap action.
		getListView().setOnItemClickListener(onItemClickListener);
	}

	public void setPartnerList(ArrayList<Contact> partnerList) {
		this.partnerList = partnerList;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
