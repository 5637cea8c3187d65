/*
 * Shows partners in a list and narrows them down with a free-text search. The adapter's own
 * ArrayAdapter list holds the rows currently shown, while originalList keeps the full data. Each
 * filter run searches originalList, and publishResults replaces the shown rows with the result.
 * Filtering runs on the Filter's worker thread and publishing on the UI thread, as the Android
 * Filter class does.
 */
package com.talvavia.partner_search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvavia.R;
import com.talvavia.entity.Contact;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PartnerListItemAdapter extends ArrayAdapter<Contact> implements Filterable {

	public static final String TAG = PartnerListItemAdapter.class.getSimpleName();
	private NumberFormat nf = null;
	
	private LayoutInflater inflater;
	private int resource;
	protected ArrayList<Contact> originalList;

	public PartnerListItemAdapter(Context context, int resource, ArrayList<Contact> data) {
		// No list is passed to the superclass, so it keeps its own list, filled by the add loop
		// below and separate from originalList.
		super(context, resource);
		this.resource = resource;
		this.inflater = LayoutInflater.from(getContext());
		this.originalList = data;
		
		nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(1);
		nf.setGroupingUsed(false);
		
		for(Contact partner: data){
			add(partner);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused, and only its texts are reset.
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		Contact partner = getItem(position);
		if(partner != null){
			TextView name = (TextView) convertView.findViewById(R.id.name);
			String nameText = partner.getCompanyName();
			if(partner.getDistance() != null){
				nameText += " " + getContext().getResources().getString(R.string.distance, nf.format(partner.getDistance()));
			}
			name.setText(nameText);
			
			TextView street = (TextView) convertView.findViewById(R.id.street);
			street.setText(partner.getStreetNo());
			
			TextView city = (TextView) convertView.findViewById(R.id.city);
			city.setText(partner.getPostalCode() + " " + partner.getTown());
			
			TextView country = (TextView) convertView.findViewById(R.id.country);
			country.setText(partner.getCountry());
		}
		return convertView;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				List<Contact> filterResult = (List<Contact>) results.values;
				// With the default setting, clear and each add already notify the list;
				// notifyDataSetChanged afterwards covers the whole change.
				PartnerListItemAdapter.this.clear();
				for (Contact contact : filterResult) {
					add(contact);
				}
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty or null query restores the full list.
				if (constraint != null && constraint.length() != 0) {
					List<Contact> filteredItemList = new ArrayList<Contact>();
					for (Contact contact : originalList) {
						// Name, street, country, postal code and town are joined into one string;
						// a null field turns into the text "null".
						String searchContent = contact.getCompanyName()+contact.getStreetNo()+contact.getCountry()+contact.getPostalCode()+contact.getTown();
						searchContent = searchContent.trim().toUpperCase().replace(" ", "");
						// Spaces are removed and case is ignored on both sides, so the query "main
						// st" becomes "MAINST" and matches a contact whose street is "Main St 1".
						if (searchContent.contains(constraint.toString().toUpperCase().replace(" ", ""))) {
							filteredItemList.add(contact);
						}
					}
					results.values = filteredItemList;
					results.count = filteredItemList.size();

				} else {
					results.values = originalList;
					results.count = originalList.size();
				}
				return results;
			}
		};
		return filter;
	}
}
