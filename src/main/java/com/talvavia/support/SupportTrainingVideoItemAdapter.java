/*
 * Builds the rows of a training-video list from the YouTube feed that ContentService returns,
 * reading it once in the constructor. Each feed entry becomes an Item holding its title, the URL
 * of its first thumbnail, and the URL and duration in seconds of its first media content. The
 * Items are added to the ArrayAdapter's own list in feed order. getView then inflates a row for a
 * position, fills in the title and the duration as "m:ss", and hands the thumbnail URL to the
 * Universal Image Loader singleton for display.
 */
package com.talvavia.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;
import com.talvavia.service.ContentService;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.lanterix.lib.utils.LogBlg;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SupportTrainingVideoItemAdapter extends ArrayAdapter<SupportTrainingVideoItemAdapter.Item> {

    private LayoutInflater layoutInflater;
    private Context context;

    private TalvaviaActivity talvaviaActivity;

    public static final String TAG = SupportTrainingVideoItemAdapter.class.getSimpleName();

    public SupportTrainingVideoItemAdapter(Context context, ContentService contentService) {
        super(context, R.layout.listview_item_support_training);
        this.context =context;
        // The constructor throws ClassCastException unless the context is a TalvaviaActivity.
        this.talvaviaActivity = (TalvaviaActivity) context;

        // getContext() returns the context passed to super, so the inflater belongs to the same
        // activity.
        layoutInflater = LayoutInflater.from(getContext());

        // This runs last, so by this point context, talvaviaActivity and the inflater are all set;
        // the adapter already holds every item when the constructor returns.
        prepareItems(contentService);
    }

    /**
     * Plain holder for one row. Either path is null, and duration is 0, when the entry had no
     * thumbnail or no media content.
     */
    public static class Item {
        public String title;
        public String videoPath;
        public String thumbnailPath;
        public int duration;

        public Item(String title, String videoPath, String thumbnailPath, int duration) {
            this.title = title;
            this.videoPath = videoPath;
            this.thumbnailPath = thumbnailPath;
            this.duration = duration;
        }
    }

    /**
     * Whole minutes are shown without padding and the seconds with two digits, e.g. 125 gives 2
     * minutes and 125 - 120 = 5 seconds, so "2:05"; minutes do not roll over into hours, so 3725
     * gives "62:05".
     */
    private static String formatSecondsToTimeText(int timeInSeconds) {
        long minutes = TimeUnit.SECONDS.toMinutes(timeInSeconds);
        long seconds = TimeUnit.SECONDS.toSeconds(timeInSeconds) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * A null response, feed or entry list adds nothing and leaves the adapter empty.
     */
    private void prepareItems(ContentService contentService) {
        YouTubeResponse youTubeResponse = contentService.getYouTubeResponse();

        if(youTubeResponse != null && youTubeResponse.feed != null && youTubeResponse.feed.entry != null) {
            for(YouTubeResponse.Entry entry : youTubeResponse.feed.entry) {

                String title = entry.title.$t;
                String videoPath = null;
                String thumbnailPath = null;
                int duration = 0;

                List<YouTubeResponse.Entry.MediaGroup.MediaThumbnail> mediaThumbnails = entry.media$group.media$thumbnail;
                List<YouTubeResponse.Entry.MediaGroup.MediaContent> mediaContents = entry.media$group.media$content;

                // Only the first thumbnail is used; any further sizes in the list are ignored.
                if(mediaThumbnails != null && mediaThumbnails.size() > 0) {
                    thumbnailPath = mediaThumbnails.get(0).url;
                }

                // the first media content supplies video path and duration
                if(mediaContents != null && mediaContents.size() > 0) {
                    videoPath = mediaContents.get(0).url;
                    duration = mediaContents.get(0).duration;
                }

                LogBlg.v(TAG,"YouTube Video: " +  entry.id.$t + " duration: " + duration + " title: " + title);
                LogBlg.v(TAG,"YouTube Thumbnail: " +  thumbnailPath);

                // add() appends to the adapter's list, so rows appear in feed order.
                Item item = new Item(title, videoPath, thumbnailPath, duration);
                add(item);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Passing parent lets the row's layout params apply, and false leaves attaching the row to
        // the ListView.
        View view = layoutInflater.inflate(R.layout.listview_item_support_training, parent, false);

        TextView title = (TextView) view.findViewById(R.id.supportVideoTitle);
        TextView duration = (TextView) view.findViewById(R.id.supportVideoDuration);

        ImageView image = (ImageView) view.findViewById(R.id.supportVideoPreview);
        final Item item = getItem(position);

        // A null item leaves the row with the layout's default texts and no image.
        if(item !=null) {
            title.setText(item.title);
            // An item without media content has duration 0 and shows "0:00".
            duration.setText("" + formatSecondsToTimeText(item.duration));

            ImageLoader.getInstance().displayImage(item.thumbnailPath, image);
        }
        return view;
    }
}
