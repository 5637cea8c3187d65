/*
 * Flattens a support job into a sectioned list for a PinnedSectionListView. prepareItems runs once
 * in the constructor and adds an optional error-description section and an optional task section,
 * each led by a header item. getView dispatches on each item's type to one of three renderers.
 * getItemViewType and getViewTypeCount report those same three types, so the list keeps rows of
 * different layouts apart. Header items are the pinned type, so a section title stays at the top
 * while its rows scroll under it.
 */
package com.talvavia.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvavia.R;
import com.talvavia.entity.SupportJob;
import com.talvavia.entity.Task;
import de.halfbit.pinnedsection.PinnedSectionListView;

public class SupportJobDetailListAdapter extends ArrayAdapter<SupportJobDetailListAdapter.Item> implements PinnedSectionListView.PinnedSectionListAdapter {

    /**
     * One list row. type picks the renderer and decides which other fields matter: content for
     * headers and descriptions, task and isLast only for task rows.
     */
    public static class Item {
        public int type;
        public String content;
        public Task task;
        public boolean isLast;
    }

    public static final String TAG = SupportJobDetailListAdapter.class.getSimpleName();

    /**
     * The types run 0 to 2 so that each stays below the 3 returned by getViewTypeCount, as
     * ListView expects.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_DESCRIPTION = 1;
    public static final int TYPE_TASK = 2;

    private LayoutInflater layoutInflater;

    public SupportJobDetailListAdapter(Context context, SupportJob supportJob) {
        // The layout passed here is not used for rows, because getView is overridden and inflates
        // its own layouts.
        super(context, R.layout.listview_item_support_training );
        layoutInflater = LayoutInflater.from(getContext());

        prepareItems(supportJob);
    }

    /**
     * Example: an error description "X" and two tasks give five items in order: header,
     * description, "Tasks" header, a task with isLast false, and a task with isLast true. A null
     * or empty description, or a null or empty task list, drops that whole section, header
     * included.
     */
    private void prepareItems(SupportJob supportJob) {

        String errorDescription = supportJob.getErrorDescription();
        if ( errorDescription != null && errorDescription.length()>0){

            // add error description
            Item sectionHeader = new Item();
            sectionHeader.type = TYPE_HEADER;
            sectionHeader.content = getContext().getString( R.string.label_error_description );
            add( sectionHeader );

            Item errorDescriptionItem = new Item();
            errorDescriptionItem.type = TYPE_DESCRIPTION;
            errorDescriptionItem.content = errorDescription;
            add( errorDescriptionItem );
        }


        if ( supportJob.getTasks() != null && supportJob.getTasks().size() > 0 ){

            // add task list
            Item sectionHeader = new Item();
            sectionHeader.type = TYPE_HEADER;
            sectionHeader.content = "Tasks";
            add( sectionHeader );

            // i counts tasks so that only the final one is flagged isLast, which makes renderTask
            // hide its divider.
            int i=0;
            for ( Task task : supportJob.getTasks() ){
                Item item = new Item();
                item.type = TYPE_TASK;
                item.task = task;
                item.isLast = false;
                if ( i == supportJob.getTasks().size() - 1 )
                    item.isLast = true;

                add( item );

                i++;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null item or an unknown type falls through and returns convertView as it was passed
        // in.
        Item item = getItem( position );

        if (item != null) {
            switch ( item.type ) {
                case TYPE_HEADER:
                    convertView = renderHeader( item, convertView, parent );
                    break;
                case TYPE_DESCRIPTION:
                    convertView = renderDescription( item, convertView, parent );
                    break;
                case TYPE_TASK:
                    convertView = renderTask( item, convertView, parent );
                    break;
            }
        }

        return convertView;
    }

    /**
     * Inflates a new row on each call; the header text comes from item.content.
     */
    private View renderHeader(Item item, View convertView, ViewGroup parent){

        View row = layoutInflater.inflate(R.layout.listview_item_section_header, parent, false);

        TextView headerTitle = (TextView)row.findViewById( R.id.textViewName );
        headerTitle.setText( item.content );

        return row;
    }

    private View renderTask(Item item, View convertView, ViewGroup parent){

        View row = layoutInflater.inflate(R.layout.listview_item_support_job_detail, parent, false);

        View moreButton = row.findViewById( R.id.imageViewMore );
        moreButton.setVisibility( View.INVISIBLE );

        TextView title = (TextView)row.findViewById(R.id.textViewTitle);
        if ( item.task != null )
            title.setText(item.task.getWorkStatus() + " (ID: " + item.task.getTaskId() +")");

        // The more icon shows only for a task whose status is exactly "Waiting for reaction" and
        // that has at least one message.
        if ( item.task.getWorkStatus() != null && item.task.getWorkStatus().equals( "Waiting for reaction" )
                && item.task.getMessages() != null && item.task.getMessages().size() > 0 ){
            moreButton.setVisibility( View.VISIBLE  );
        }

        View divider = row.findViewById( R.id.viewDivider );
        // The divider is first set visible, then hidden for the last task, so no line is drawn
        // under the final row.
        divider.setVisibility( View.VISIBLE );
        if ( item.isLast ){
            divider.setVisibility( View.INVISIBLE );
        }

        return row;
    }

    /**
     * Reuses the task row layout but hides both the more icon and the divider, since the
     * description is the only row in its section.
     */
    private View renderDescription(Item item, View convertView, ViewGroup parent){

        View row = layoutInflater.inflate(R.layout.listview_item_support_job_detail, parent, false);

        View moreButton = row.findViewById( R.id.imageViewMore );
        moreButton.setVisibility( View.INVISIBLE );

        TextView title = (TextView)row.findViewById(R.id.textViewTitle);
        title.setText(item.content);

        View divider = row.findViewById( R.id.viewDivider );
        divider.setVisibility( View.INVISIBLE );

        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = getItem( position );
        return item.type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == TYPE_HEADER;
    }
}
