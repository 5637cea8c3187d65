/*
 * Turns a contract list into rows for a pinned-section list: one header row per licensee followed
 * by one row per contract, plus a letter index that maps each first letter to the header row where
 * it starts. All rows are built once in the constructor through prepareItems, so a changed list
 * needs a new adapter. getView picks the header or item layout by the row's isPinned flag; item
 * rows reuse recycled views through a ViewHolder and show feature flags and a due-date colour.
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
import com.talvavia.IndexItem;
import com.talvavia.R;
import com.talvavia.entity.Contract;
import com.talvavia.utils.ComparatorHelper;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class ContractListItemAdapter extends ArrayAdapter<ContractListItemAdapter.Item> implements PinnedSectionListView.PinnedSectionListAdapter {

    public static final String TAG = ContractListItemAdapter.class.getSimpleName();

    /**
     * The two view types; PinnedSectionListView pins TYPE_HEADER rows.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * Licensees that already have a header row, so each licensee gets only one.
     */
    private ArrayList<String> sectionHeaderIds = new ArrayList<String>();
    /**
     * One entry per first letter, holding the letter and the adapter row of its first header.
     */
    private List<IndexItem> sectionIndex = new ArrayList<IndexItem>();
    private LayoutInflater inflator;
    private TalvaviaActivity talvaviaActivity;

    /**
     * The base list starts empty; prepareItems fills it through add(). The context must be a
     * TalvaviaActivity for the cast to succeed.
     */
    public ContractListItemAdapter(Context context, List<Contract> contractList) {
        super(context, R.layout.listview_item_my_talvavia_contract);
        this.inflator = LayoutInflater.from(context);
        this.talvaviaActivity = (TalvaviaActivity) context;
        prepareItems(contractList);
    }

    /**
     * Sorts the given list in place with natural string order on licensee and returns the same
     * list; a null contract or licensee compares as equal.
     */
    private List<Contract> sortByLicensee(List<Contract> contractList) {
        Collections.sort(contractList, new Comparator<Contract>() {
            @Override
            public int compare(Contract contractLeft, Contract contractRight) {
                if (contractLeft == null || contractLeft.getLicensee() == null || contractRight == null || contractRight.getLicensee() == null) return 0;
                return ComparatorHelper.compareNaturalStrings(contractLeft.getLicensee(), contractRight.getLicensee());
            }
        });
        return contractList;
    }

    /**
     * i indexes the sorted contracts, j counts rows added so far (headers and items), and last
     * holds the row where the current letter began.
     */
    private void prepareItems(List<Contract> contractList) {

        List<Contract> list = sortByLicensee(contractList);

        int i = 0;
        int j = 0;
        int last = 0;

        // Matches a single digit, since it is applied to a one-character string.
        Pattern numberPattern = Pattern.compile("[0-9]");

        String previousLetter = null;

        for (Contract currentContract : list) {
            String headerId = currentContract.getLicensee();
            String firstLetter = headerId.substring(0, 1);

            // All licensees starting with a digit share the "#" section; others group by the
            // upper-cased first character.
            if (numberPattern.matcher(firstLetter).matches()) {
                firstLetter = "#";
            } else {
                firstLetter = firstLetter.toUpperCase();
            }

            if (!sectionHeaderIds.contains(headerId)) {
                sectionHeaderIds.add(headerId);

                // Header rows keep the contract that opened them, so a header still has a contract
                // behind it.
                ContractListItemAdapter.Item headerItem = new ContractListItemAdapter.Item(currentContract, headerId, true);
                add(headerItem);
                j++;
            }
            if (previousLetter != null && !firstLetter.equals(previousLetter)) {
                // Stores the letter that just ended with the row where it started. Example: A
                // header at 0, A item at 1, B header at 2 gives ("A",0), then last becomes 2; j
                // already counts the new header, so its row is j - 1.
                sectionIndex.add(new IndexItem(previousLetter, last));
                last = j - 1;
            }

            Contract nextContract = null;
            if (i + 1 < list.size()) {
                nextContract = list.get(i + 1);
            }

            ContractListItemAdapter.Item item = new ContractListItemAdapter.Item(currentContract, null, false);
            item.isLast = false;
            // Marks the final contract of a licensee, whose row then hides its divider. Example:
            // for Alpha, Alpha, Beta, the second Alpha row and the Beta row are last.
            if (nextContract == null || !nextContract.getLicensee().equals(currentContract.getLicensee())) {
                item.isLast = true;
            }
            add(item);
            previousLetter = firstLetter;
            i++;
            j++;
        }
        // Closes the final letter, which no later letter change would record. Example: Alpha,
        // Alpha, Beta gives ("A", 0) and then ("B", 3).
        if (previousLetter != null) {
            sectionIndex.add(new IndexItem(previousLetter, last));
        }

    }

    public List<IndexItem> getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(List<IndexItem> sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    /**
     * Item rows only; ListView recycles by view type, so convertView here comes from an item row
     * and carries a ViewHolder tag.
     */
    private View getItemView(int position, View convertView) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.listview_item_my_talvavia_contract, null);
            TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
            TextView textViewDescription = (TextView) convertView.findViewById(R.id.textViewDescription);
            View statusSc = convertView.findViewById(R.id.statusSC);
            View statusUtm = convertView.findViewById(R.id.statusUTM);
            View statusHa = convertView.findViewById(R.id.statusHA);
            View statusEp = convertView.findViewById(R.id.statusEP);
            ImageView statusIcon = (ImageView) convertView.findViewById(R.id.imageViewStatus);
            View viewDivider = convertView.findViewById(R.id.viewDivider);

            holder = new ViewHolder();
            holder.textViewName = textViewName;
            holder.textViewDescription = textViewDescription;
            holder.statusSc = statusSc;
            holder.statusUtm = statusUtm;
            holder.statusHa = statusHa;
            holder.statusEp = statusEp;
            holder.statusIcon = statusIcon;
            holder.viewDivider = viewDivider;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Item item = getItem(position);

        // Guard for header items, which keep the inflated view without filling it.
        if (!item.isPinned) {
            renderStatusIcons(holder, item);

            Date dueDate = item.contract.getDueDate();

            // Recycled views keep their old icon, so it is reset to hidden before the due date
            // decides whether to show it.
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.statusIcon.setImageResource(R.drawable.status_rot);
            if (dueDate != null) {
                renderDueDateStatus(holder, dueDate);
            }

            // Product name on the first line and contract number on the second.
            holder.textViewName.setText(item.contract.getProductName());
            holder.textViewDescription.setText(item.contract.getContractNo());
            holder.viewDivider.setVisibility(View.VISIBLE);
            if (item.isLast) {
                holder.viewDivider.setVisibility(View.INVISIBLE);
            }

        }

        return convertView;
    }

    /**
     * Hides all four flag markers first, then shows each one whose contract flag is set, so a
     * recycled row never keeps a marker it should not have.
     */
    private void renderStatusIcons(ViewHolder holder, Item item) {
        holder.statusSc.setVisibility(View.INVISIBLE);
        holder.statusUtm.setVisibility(View.INVISIBLE);
        holder.statusHa.setVisibility(View.INVISIBLE);
        holder.statusEp.setVisibility(View.INVISIBLE);

        if (item.contract.getSc()) {
            holder.statusSc.setVisibility(View.VISIBLE);
        }
        if (item.contract.getUtm()) {
            holder.statusUtm.setVisibility(View.VISIBLE);
        }
        if (item.contract.getHa()) {
            holder.statusHa.setVisibility(View.VISIBLE);
        }
        if (item.contract.getEndpoint()) {
            holder.statusEp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the icon by days until the due date: more than 60 days gives status_gruen, more than
     * 15 gives status_orange, otherwise status_rot. Example: due in 30 days is not after today
     * plus 60 but is after today plus 15, so status_orange.
     */
    private void renderDueDateStatus(ViewHolder holder, Date dueDate) {
        Date currentDate = new Date();
        Calendar okCalendar = Calendar.getInstance();
        okCalendar.setTime(currentDate);
        okCalendar.add(Calendar.DAY_OF_YEAR, 60);
        Calendar warnCalendar = Calendar.getInstance();
        warnCalendar.setTime(currentDate);
        warnCalendar.add(Calendar.DAY_OF_YEAR, 15);

        Calendar dueCalendar = Calendar.getInstance();
        dueCalendar.setTime(dueDate);
        if (dueCalendar.after(okCalendar)) {
            holder.statusIcon.setImageResource(R.drawable.status_gruen);
        } else if(dueCalendar.after(warnCalendar)) {
            holder.statusIcon.setImageResource(R.drawable.status_orange);
        } else {
            holder.statusIcon.setImageResource(R.drawable.status_rot);
        }
        holder.statusIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Header views are inflated fresh on every call and ignore convertView.
     */
    private View getHeaderView(int position) {
        View view = inflator.inflate(R.layout.listview_item_my_talvavia_section_header, null);
        TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        Item item = getItem(position);
        if (item.isPinned) {
            textViewName.setText(item.pinnedText);
        }
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Must match the two type constants returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        View view;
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
        return item.isPinned ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_HEADER;
    }

    private static class ViewHolder {
        public TextView textViewName;
        public TextView textViewDescription;
        public View statusSc;
        public View statusUtm;
        public View statusHa;
        public View statusEp;
        public ImageView statusIcon;
        public View viewDivider;
    }

    /**
     * One list row: a header (isPinned with the licensee as pinnedText) or a contract row; both
     * keep a contract.
     */
    public static class Item {
        public String pinnedText;
        public boolean isPinned;
        public Contract contract;
        public boolean isLast;

        public Item(Contract contract, String pinnedText, boolean isPinned) {
            this.contract = contract;
            this.pinnedText = pinnedText;
            this.isPinned = isPinned;
        }

        /**
         * Returns the header text, or null for contract rows.
         */
        @Override
        public String toString() {
            return pinnedText;
        }
    }
}
