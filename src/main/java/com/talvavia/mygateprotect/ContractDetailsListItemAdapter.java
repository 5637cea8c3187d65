/*
 * Flattens a contract into one list for a PinnedSectionListView: five section headers, each
 * followed by that section's entries. Headers are pinned and get a fresh view every time. Entry
 * rows are recycled through a ViewHolder and filled by type. For entries that are Supplies, the
 * row shows a coloured due-date status and the end date, or else the serial number. EndPoint
 * entries show only their type. Only the last entry of a section shows no divider.
 */
package com.talvavia.mygateprotect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;
import com.talvavia.entity.Contract;
import com.talvavia.entity.EndPoint;
import com.talvavia.entity.MainProduct;
import com.talvavia.entity.Subscription;
import com.talvavia.entity.Supplies;
import com.talvavia.entity.Utm;
import com.talvavia.entity.Warranty;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ContractDetailsListItemAdapter extends ArrayAdapter<ContractDetailsListItemAdapter.Item> implements PinnedSectionListView.PinnedSectionListAdapter {
	public static final String TAG = ContractDetailsListItemAdapter.class.getSimpleName();
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_ITEM = 1;
	
	private ArrayList<String> sectionHeaderIds = new ArrayList<String>();
	private LayoutInflater inflator;
	private TalvaviaActivity talvaviaActivity;
	

	public ContractDetailsListItemAdapter(Context context, Contract contract) {
		super(context, R.layout.listview_item_my_talvavia_contract);
		
		this.inflator = LayoutInflater.from(context);
		// The cast requires the context to be a TalvaviaActivity, which is used here to read
		// section titles and prefixes.
		this.talvaviaActivity = (TalvaviaActivity) context;
		if (contract != null) {
			prepareItems(contract);
		}
	}

	
	/**
	 * Sections appear in this fixed order.
	 */
	private void prepareItems(Contract contract) {
		addMainProduct(contract);
		addSubscription(contract);
		addUtms(contract);
		addWarranties(contract);
		addEndpoints(contract);
	}


	private void addMainProduct(Contract contract) {
		// The header is added even when the list is null or empty, so every section title always
		// appears.
		Item item = new Item(null, talvaviaActivity.getString(R.string.my_talvavia_section_main_product), true);
		add(item);
		
		List<MainProduct> entries = contract.getMainProducts();
		int cnt = 0;
		if(entries != null) {
			for(MainProduct entry : entries) {
				Item entryItem = new Item(entry, null, false);
				// Flags the final entry so its divider is hidden; with three entries, cnt reaches
				// 2, which equals size-1, so only the third is marked.
				if(cnt == (entries.size()-1)) {
					entryItem.isLast = true;
				}
				add(entryItem);
				cnt++;
			}
		}
	}

	
	private void addSubscription(Contract contract) {
		Item item = new Item(null, talvaviaActivity.getString(R.string.my_talvavia_section_subscription), true);
		add(item);
		
		List<Subscription> entries = contract.getSubscriptions();
		int cnt = 0;
		if(entries != null) {
			for(Subscription entry : entries) {
				Item entryItem = new Item(entry, null, false);
				if(cnt == (entries.size()-1)) {
					entryItem.isLast = true;
				}
				add(entryItem);
				cnt++;
			}
		}
	}

	
	private void addUtms(Contract contract) {
		Item item = new Item(null, talvaviaActivity.getString(R.string.my_talvavia_section_utm), true);
		add(item);
		
		List<Utm> entries = contract.getUtms();
		int cnt = 0;
		if(entries != null) {
			for(Utm entry : entries) {
				Item entryItem = new Item(entry, null, false);
				if(cnt == (entries.size()-1)) {
					entryItem.isLast = true;
				}
				add(entryItem);
				cnt++;
			}
		}
	}

	
	private void addWarranties(Contract contract) {
		Item item = new Item(null, talvaviaActivity.getString(R.string.my_talvavia_section_warrenties), true);
		add(item);
		
		List<Warranty> entries = contract.getWarranties();
		int cnt = 0;
		if(entries != null) {
			for(Warranty entry : entries) {
				Item entryItem = new Item(entry, null, false);
				if(cnt == (entries.size()-1)) {
					entryItem.isLast = true;
				}
				add(entryItem);
				cnt++;
			}
		}
	}

	
	private void addEndpoints(Contract contract) {
		Item item = new Item(null, talvaviaActivity.getString(R.string.my_talvavia_section_endpoints), true);
		add(item);
		
		List<EndPoint> entries = contract.getEndpoints();
		int cnt = 0;
		if(entries != null) {
			for(EndPoint entry : entries) {
				Item entryItem = new Item(entry, null, false);
				if(cnt == (entries.size()-1)) {
					entryItem.isLast = true;
				}
				add(entryItem);
				cnt++;
			}
		}
	}


	private static class ViewHolder {
		public TextView textViewName;
		public TextView textViewDescription;
		public ImageView statusIcon;
		public View viewDivider;
	}

	
	private View getItemView(int position, View convertView) {
		ViewHolder viewHolder;
				
		if(convertView == null) {
			// Inflated without a parent, so only new rows pay for the view lookups; reused rows
			// get the holder back from the tag.
			convertView = inflator.inflate(R.layout.listview_item_my_talvavia_detail, null);
	
			TextView tvName = (TextView) convertView.findViewById(R.id.textViewName);
			TextView tvDescription = (TextView) convertView.findViewById(R.id.textViewDescription);
			ImageView ivStatus = (ImageView) convertView.findViewById(R.id.imageViewStatus);
			View vDivider = convertView.findViewById(R.id.viewDivider);
			
			viewHolder = new ViewHolder();
			viewHolder.textViewName = tvName;
			viewHolder.textViewDescription = tvDescription;
			viewHolder.statusIcon = ivStatus;
			viewHolder.viewDivider = vDivider;
	
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Item item = getItem(position);
		
		// Icon, description and divider are reset first because a recycled row may still show a
		// previous entry's values.
		if(item != null && !item.isPinned) {
			viewHolder.statusIcon.setVisibility(View.INVISIBLE);
			viewHolder.statusIcon.setImageResource(R.drawable.status_rot);
			viewHolder.textViewDescription.setText("");
			
			if(item.data != null && item.data instanceof Supplies) {
				Supplies supplies = (Supplies) item.data;
				Date dueDate = supplies.getRemainingPeriod();
				
				if(dueDate != null) {
					renderDueDateStatus(viewHolder, dueDate);
					
					// Dates show as day.month.year.
					SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
					viewHolder.textViewDescription.setText(talvaviaActivity.getString(R.string.my_talvavia_runtime_end_prefix) + " " + sdf.format(dueDate));
				}
				else if (supplies.getSerialNumber() != null && supplies.getSerialNumber().length() > 0) {
					viewHolder.textViewDescription.setText(talvaviaActivity.getString(R.string.my_talvavia_serial_no_prefix) + " " + supplies.getSerialNumber());
				}
				viewHolder.textViewName.setText(supplies.getType());
			}
			else if (item.data != null && item.data instanceof EndPoint) {
				EndPoint endPoint = (EndPoint) item.data;
				viewHolder.textViewName.setText(endPoint.getType());
			}

			// Visible by default, but hidden for a section's last entry so no line runs into the
			// next header.
			viewHolder.viewDivider.setVisibility(View.VISIBLE);
			if(item.isLast) {
				viewHolder.viewDivider.setVisibility(View.INVISIBLE);
			}
		}
				
		return convertView;
	}


	/**
	 * Compares the due date with now plus 60 and plus 15 days. Due in 61 days gives green, due in
	 * 30 gives orange, and due in 10 days or already past gives red. Both comparisons are strict,
	 * so a due date exactly at a threshold falls into the lower colour.
	 */
	private void renderDueDateStatus(ViewHolder viewHolder, Date dueDate) {
		Date currentDate = new Date();
		
		Calendar calSubscribed = Calendar.getInstance();
		calSubscribed.setTime(currentDate);
		calSubscribed.add(Calendar.DAY_OF_YEAR, 60);
		
		Calendar calOrange = Calendar.getInstance();
		calOrange.setTime(currentDate);
		calOrange.add(Calendar.DAY_OF_YEAR, 15);
		
		Calendar calDueDate = Calendar.getInstance();
		calDueDate.setTime(dueDate);
		
		if(calDueDate.after(calSubscribed)) {
			viewHolder.statusIcon.setImageResource(R.drawable.status_gruen);
		}
		else if(calDueDate.after(calOrange)) {
			viewHolder.statusIcon.setImageResource(R.drawable.status_orange);
		}
		else {
			viewHolder.statusIcon.setImageResource(R.drawable.status_rot);
		}
		
		viewHolder.statusIcon.setVisibility(View.VISIBLE);
	}

	
	private View getHeaderView(int position) {
		// convertView is ignored, so header rows are never reused.
		View convertView = inflator.inflate(R.layout.listview_item_my_talvavia_detail_section_header, null);
		TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
		
		Item item = getItem(position);
		if(item.isPinned) {
			textViewName.setText(item.pinnedText);
		}
		
        // Layout params are set by hand because the view was inflated without a parent.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        convertView.setLayoutParams(params);
        
		return convertView;
	}

	
	@Override
	public int getViewTypeCount() {
		// Two types, TYPE_HEADER (0) and TYPE_ITEM (1); getItemViewType must return only these.
		return 2;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = null;
		switch (type) {
		case TYPE_HEADER:
			view = getHeaderView(position);
			break;

		default:
			view = getItemView(position, convertView);
			break;
		}
		return view;
	}

	
	@Override
	public int getItemViewType(int position) {
		Item item = getItem(position);
		return (item.isPinned) ? TYPE_HEADER : TYPE_ITEM;
	}

	
	/**
	 * Headers carry pinnedText and no data; entries carry data and no text.
	 */
	public static class Item {
		public boolean isPinned;
		public Object data;
		public String pinnedText;
		public boolean isLast;
		
		public Item(Object data, String pinnedText, boolean isPinned) {
			this.data = data;
			this.pinnedText = pinnedText;
			this.isPinned = isPinned;
		}
	}

	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// The pinned list keeps only header rows stuck to the top while scrolling.
		return viewType == TYPE_HEADER;
	}
	
	
}
