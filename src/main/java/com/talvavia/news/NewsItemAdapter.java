/*
 * Builds the rows of a pinned-section list from content sections the caller picks (news, patches,
 * RSS feed, trainings, a Facebook web view, documents, FAQ and support jobs) and renders each row
 * by its type. The constructor walks the section codes in order. For each section it appends an
 * optional header and at most countItems data rows (every row when loadAll is set) to itemList,
 * the one list that getCount, getItem and getView read. RSS rows arrive later through
 * setRssListView and are inserted at an offset fixed when that section was reached, and the stored
 * positions of later headers are shifted to match. Support jobs are grouped under per-customer
 * headers and also fill sectionIndex, a letter index into list positions. Filtering replaces
 * itemList with a name-matching subset of originalList and restores it on an empty query.
 */
package com.talvavia.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.IndexItem;
import com.talvavia.R;
import com.talvavia.entity.ContentDetail;
import com.talvavia.entity.Doc;
import com.talvavia.entity.OneNews;
import com.talvavia.entity.OneQuestion;
import com.talvavia.entity.Patch;
import com.talvavia.entity.SupportJob;
import com.talvavia.entity.Training;
import com.talvavia.interafce.RssFeedListener;
import com.talvavia.news.newsRssFeed.RssReader;
import com.talvavia.service.ContentService;
import com.talvavia.utils.ComparatorHelper;
import com.talvavia.utils.DateFormatHelper;
import com.talvavia.utils.FileHelper;
import com.talvavia.utils.TouchableWebView;
import com.talvavia.utils.WebViewHelper;
import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class NewsItemAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter, Filterable, RssFeedListener {
    public static final String TAG = NewsItemAdapter.class.getSimpleName();
    /**
     * Cap on data rows per section when loadAll is false; header rows are not counted against it.
     */
    public static final int DEFAULT_ITEM_COUNT = 6;

    /**
     * Header rows whose listPosition the get*Position methods report. itemSectionSupportJob is
     * reassigned by the news, document, FAQ and support-job paths, so it holds the last such
     * header created.
     */
    private Item itemSectionSupportJob;
    private Item itemSectionPatches;
    private Item itemSectionTrainings;
    private Item itemSectionFacebook;

    /**
     * Header of the RSS section; it exists only when headers are visible.
     */
    private Item itemGtpSecurityRssFeed;

    // News, Patches, Training, Support Job
    private List<Item> itemList = new ArrayList<Item>();
    /**
     * Full row list that the filter searches; the constructor makes it the same object as
     * itemList.
     */
    private List<Item> originalList = new ArrayList<Item>();
    /**
     * countItems and loadAll together decide how many rows each add* method takes from its source
     * list.
     */
    private int countItems = DEFAULT_ITEM_COUNT;
    private boolean loadAll;

    private LayoutInflater layoutInflater;

    private TalvaviaActivity talvaviaActivity;
    private TalvaviaApplication talvaviaApplication;
    private Context context;
    /**
     * Letter-to-position entries built by addSupportJob and handed out by getSectionIndex.
     */
    private List<IndexItem> sectionIndex = new ArrayList<IndexItem>();
    /**
     * When false, no header rows are created and isItemViewTypePinned pins nothing.
     */
    private boolean isSectionHeaderVisible;

    public NewsItemAdapter(Context context, ContentService contentService, int sectionContent, boolean isSectionHeaderVisible) {
        // The shorter constructors wrap a single section code in an array and fill in loadAll =
        // false and DEFAULT_ITEM_COUNT where omitted, all ending in the six-argument constructor.
        this(context, contentService, new int[]{sectionContent}, isSectionHeaderVisible, false, DEFAULT_ITEM_COUNT);
    }

    public NewsItemAdapter(Context context, ContentService contentService, int sectionContent, boolean isSectionHeaderVisible, boolean loadAll) {
        this(context, contentService, new int[]{sectionContent}, isSectionHeaderVisible, loadAll, DEFAULT_ITEM_COUNT);
    }

    public NewsItemAdapter(Context context, ContentService contentService, int sectionContent, boolean isSectionHeaderVisible, boolean loadAll, int countItems) {
        this(context, contentService, new int[]{sectionContent}, isSectionHeaderVisible, loadAll, countItems);
    }

    public NewsItemAdapter(Context context, ContentService contentService, int[] sectionContents, boolean isSectionHeaderVisible) {
        this(context, contentService, sectionContents, isSectionHeaderVisible, false, DEFAULT_ITEM_COUNT);
    }

    public NewsItemAdapter(Context context, ContentService contentService, int[] sectionContents, boolean isSectionHeaderVisible, boolean loadAll) {
        this(context, contentService, sectionContents, isSectionHeaderVisible, loadAll, DEFAULT_ITEM_COUNT);
    }

    /**
     * The context must be a TalvaviaActivity, because it is cast to one here. Sections are
     * appended in the order of sectionContents, and each header records getCount() before it is
     * added as its own row position.
     */
    public NewsItemAdapter(Context context, ContentService contentService, int[] sectionContents, boolean isSectionHeaderVisible, boolean loadAll, int countItems) {
        this.context = context;
        this.loadAll = loadAll;
        this.countItems = countItems;
        talvaviaActivity = (TalvaviaActivity) context;
        talvaviaApplication = (TalvaviaApplication) talvaviaActivity.getApplication();
        layoutInflater = LayoutInflater.from(talvaviaApplication);
        this.isSectionHeaderVisible = isSectionHeaderVisible;

        // Each code is tested by its own if, so an unknown code adds nothing and a repeated code
        // adds its section again.
        for (int i = 0; i < sectionContents.length; i++) {
            int sectionContent = sectionContents[i];
            if (sectionContent == Item.NEWS) {
                addNews(context, contentService);
            }

            if (sectionContent == Item.PATCHES) {
                addPatches(context, contentService);
            }

            if (sectionContent == Item.RSS_FEED) {
                // The RSS rows arrive later from RssReader, so this computes where they will go:
                // right after the rows of the earlier sections, which may hold fewer than
                // countItems rows.
                addRssFeed(context, getCount());
            }

            if (sectionContent == Item.TRAININGS) {
                addTrainings(context, contentService);
            }

            if(sectionContent == Item.SECTION_FACEBOOK) {
                addSectionFacebook(context);
            }

            if (sectionContent == Item.DOC) {
                addDocs(context, contentService);
            }

            if (sectionContent == Item.FAQ) {
                addFaq(context, contentService);
            }

            if (sectionContent == Item.SUPPORT_JOB) {
                addSupportJob(context, contentService);
            }
        }

        // The filter always works from this full list, which is itemList itself until a filter
        // replaces it, so RSS rows inserted later are in it too. An empty constraint restores it
        // in place of the current itemList.
        originalList = itemList;
    }

    /**
     * Adds an orange header when headers are visible, then one row with no data that getView
     * renders as a web view. The row is marked last so its divider is hidden.
     */
    private void addSectionFacebook(Context context) {
        if (isSectionHeaderVisible) {
            itemSectionFacebook = new Item(Item.HEADER, context.getResources().getString(R.string.facebook));
            itemSectionFacebook.sectionColorRes = R.color.primary_orange;
            itemSectionFacebook.listPosition = getCount();
            itemList.add(itemSectionFacebook);
        }

        Item itemFacebook = new Item(Item.SECTION_FACEBOOK, null, true);
        itemList.add(itemFacebook);
    }

    /**
     * Appends the trainings in the order the service returns them, with no sorting, under an
     * optional header placed at the current end of the list.
     */
    private void addTrainings(Context context, ContentService contentService) {
        // Section Training
        if (isSectionHeaderVisible) {
            itemSectionTrainings = new Item(Item.HEADER, context.getResources().getString(R.string.trainings));
            itemSectionTrainings.listPosition = getCount();
            itemSectionTrainings.sectionColorRes = R.color.primary_orange;
            itemSectionTrainings.sectionType = Item.TRAININGS;
            itemList.add(itemSectionTrainings);
        }

        List<Training> trainingList = contentService.getTrainingList();

        int i = 0;

        for (Training training : trainingList) {
            // A row is last either because it hits the cap or because it is the final training.
            // With countItems 6 and 10 trainings, i = 5 is last and the loop then stops; with 3
            // trainings, i = 2 is last.
            boolean lastItem = !loadAll && (i == (countItems - 1)) ? true : false;

            if (!lastItem) {
                lastItem = i == trainingList.size() - 1 ? true : false;
            }

            Item item = new Item(Item.TRAININGS, training, lastItem);
            itemList.add(item);

            i++;

            // The break is checked only after a row is added, so a non-empty list always yields at
            // least one row, even when countItems is zero or negative.
            if (!loadAll && i > (countItems - 1)) {
                break;
            }
        }
    }

    /**
     * Places the RSS header, if any, at the current end and starts the reader with the position
     * where the first RSS row must go.
     */
    private void addRssFeed(Context context, int offset) {
        // Section GTP Security Rss Feed
        if (isSectionHeaderVisible) {
            // The header takes the slot at offset, so the rows start one further. With a news
            // header and 6 news rows, offset is 7, the header sits at 7 and RSS rows begin at 8.
            offset++;
            itemGtpSecurityRssFeed = new Item(Item.HEADER, context.getResources().getString(R.string.security_alerts));
            itemGtpSecurityRssFeed.listPosition = getCount();
            itemGtpSecurityRssFeed.sectionColorRes = R.color.primary_orange;
            itemGtpSecurityRssFeed.sectionType = Item.RSS_FEED;
            itemList.add(itemGtpSecurityRssFeed);
        }

        // The reader is given this adapter and the offset, which come back in setRssListView
        // together with the fetched items.
        new RssReader(TalvaviaApplication.GTP_SECURITY_RSS_FEED_URL, this, offset).execute(TalvaviaApplication.GTP_SECURITY_RSS_FEED_URL);
    }

    /**
     * offset is the value computed in addRssFeed and passed through the reader unchanged.
     */
    @Override
    public void setRssListView(final List<ContentDetail> rssfeedList, final int offset) {
        // The callback arrives off the main thread; the rows go in on the UI thread, where the
        // list reads them.
        talvaviaActivity.runOnUiThread(new Runnable() {
            public void run() {
                addRssRows(rssfeedList, offset);
            }
        });
    }

    /**
     * Inserts the RSS rows one after another from offset on, using the same cap and last-row rule
     * as the other sections. Inserting rather than appending keeps them inside their own section,
     * even though later sections were already added.
     */
    private void addRssRows(List<ContentDetail> rssfeedList, int offset) {
        int i = 0;
        int pos = offset;
        for (ContentDetail rssFeed : rssfeedList) {
            boolean lastItem = !loadAll && (i == (countItems - 1)) ? true : false;

            if (!lastItem) {
                lastItem = i == rssfeedList.size() - 1 ? true : false;
            }

            Item itemRssFeed = new Item(Item.RSS_FEED, rssFeed, lastItem);
            // If pos is past the end of the list, List.add(int, E) would throw, so the row is
            // skipped. Because pos still advances and nothing is added, every later row is skipped
            // too.
            if (itemList.size() >= pos) {
                itemList.add(pos, itemRssFeed);
                // Every inserted row shifts the headers at or after its position down by one, so
                // their stored positions are kept in step for the get*Position methods.
                if (itemSectionPatches != null && itemSectionPatches.listPosition >= pos) {
                    itemSectionPatches.listPosition++;
                }
                if (itemSectionTrainings != null && itemSectionTrainings.listPosition >= pos) {
                    itemSectionTrainings.listPosition++;
                }
                if (itemSectionFacebook != null && itemSectionFacebook.listPosition >= pos) {
                    itemSectionFacebook.listPosition++;
                }
            }

            // pos moves on even when the row was skipped, so rows keep their order relative to
            // offset.
            pos++;
            i++;

            if (!loadAll && i > (countItems - 1)) {
                break;
            }
        }

        // This already runs on the UI thread through setRssListView, so runOnUiThread runs the
        // notify at once.
        talvaviaActivity.runOnUiThread(new Runnable() {
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Patches are sorted before the cap is applied, so the rows kept are the first ones in sorted
     * order.
     */
    private void addPatches(Context context, ContentService contentService) {
        // Section Patches
        if (isSectionHeaderVisible) {
            itemSectionPatches = new Item(Item.HEADER, context.getResources().getString(R.string.patches_header));
            itemSectionPatches.listPosition = getCount();
            itemSectionPatches.sectionType = Item.PATCHES;
            itemSectionPatches.sectionColorRes = R.color.primary_orange;
            itemList.add(itemSectionPatches);
        }

        List<Patch> patchList = contentService.getPatchList();
        // sortPatchByDate sorts the service's list in place and returns that same list.
        patchList = sortPatchByDate(patchList);

        int i = 0;
        for (Patch patch : patchList) {
            boolean lastItem = !loadAll && (i == (countItems - 1)) ? true : false;

            if (!lastItem) {
                lastItem = i == patchList.size() - 1 ? true : false;
            }

            Item itemPatch = new Item(Item.PATCHES, patch, lastItem);
            itemList.add(itemPatch);
            i++;

            if (!loadAll && i > (countItems - 1)) {
                break;
            }
        }
    }

    /**
     * Appends up to countItems news rows in service order under an optional header.
     */
    private void addNews(Context context, ContentService contentService) {
        // Section News
        if (isSectionHeaderVisible) {
            itemSectionSupportJob = new Item(Item.HEADER, context.getResources().getString(R.string.news));
            // The news header records position 0 rather than getCount(), so its position is
            // correct only when news is the first section.
            itemSectionSupportJob.listPosition = 0;
            itemSectionSupportJob.sectionType = Item.NEWS;
            itemSectionSupportJob.sectionColorRes = R.color.primary_orange;
            itemList.add(itemSectionSupportJob);
        }

        List<OneNews> newsList = contentService.getNewsList();

        int i = 0;
        for (OneNews oneNews : newsList) {
            boolean lastItem = !loadAll && (i == (countItems - 1)) ? true : false;

            if (!lastItem) {
                lastItem = i == newsList.size() - 1 ? true : false;
            }

            Item item = new Item(Item.NEWS, oneNews, lastItem);
            itemList.add(item);

            i++;

            if (!loadAll && i > (countItems - 1)) {
                break;
            }
        }
    }

    /**
     * Same row-building pattern as addNews for documents. The header also records position 0 and
     * is stored in itemSectionSupportJob.
     */
    private void addDocs(Context context, ContentService contentService) {
        // Section Documents
        if (isSectionHeaderVisible) {
            itemSectionSupportJob = new Item(Item.HEADER, context.getResources().getString(R.string.documents));
            itemSectionSupportJob.listPosition = 0;
            itemSectionSupportJob.sectionType = Item.DOC;
            itemSectionSupportJob.sectionColorRes = R.color.primary_orange;
            itemList.add(itemSectionSupportJob);
        }

        List<Doc> docList = contentService.getDocList();

        int i = 0;
        for (Doc doc : docList) {
            boolean lastItem = !loadAll && (i == (countItems - 1)) ? true : false;

            if (!lastItem) {
                lastItem = i == docList.size() - 1 ? true : false;
            }

            Item item = new Item(Item.DOC, doc, lastItem);
            itemList.add(item);

            i++;

            if (!loadAll && i > (countItems - 1)) {
                break;
            }
        }
    }

    /**
     * Same row-building pattern as addNews for FAQ entries, again storing a position-0 header in
     * itemSectionSupportJob.
     */
    private void addFaq(Context context, ContentService contentService) {
        // Section FAQ
        if (isSectionHeaderVisible) {
            itemSectionSupportJob = new Item(Item.HEADER, context.getResources().getString(R.string.faq));
            itemSectionSupportJob.listPosition = 0;
            itemSectionSupportJob.sectionType = Item.FAQ;
            itemSectionSupportJob.sectionColorRes = R.color.primary_orange;
            itemList.add(itemSectionSupportJob);
        }

        List<OneQuestion> oneQuestionList = contentService.getQuestionList();

        int i = 0;
        for (OneQuestion question : oneQuestionList) {
            boolean lastItem = !loadAll && (i == (countItems - 1)) ? true : false;

            if (!lastItem) {
                lastItem = i == oneQuestionList.size() - 1 ? true : false;
            }

            Item item = new Item(Item.FAQ, question, lastItem);
            itemList.add(item);

            i++;

            if (!loadAll && i > (countItems - 1)) {
                break;
            }
        }
    }

    /**
     * Sorts the given list in place by customer name using ComparatorHelper's natural string
     * order, and returns the same list.
     */
    private List<SupportJob> sortByCustomerName(List<SupportJob> supportJobList) {
        Collections.sort(supportJobList, new Comparator<SupportJob>() {
            @Override
            public int compare(SupportJob supportJobLeft, SupportJob supportJobRight) {
                // If either job or either name is null, the pair compares as equal.
                int returnValue = 0;
                if ((supportJobLeft != null && supportJobLeft.getCustomerName() != null)
                        && (supportJobRight != null && supportJobRight.getCustomerName() != null)) {
                    returnValue = ComparatorHelper.compareNaturalStrings(supportJobLeft.getCustomerName(), supportJobRight.getCustomerName());
                }
                return returnValue;
            }
        });

        return supportJobList;
    }

    /**
     * Sorts in place so that the larger value comes first. For dates, that puts the latest patch
     * at the top.
     */
    private List<Patch> sortPatchByDate(List<Patch> patchList) {
        Collections.sort(patchList, new Comparator<Patch>() {
            @Override
            public int compare(Patch patchLeft, Patch patchRight) {
                int returnValue = 0;
                if ((patchLeft != null && patchLeft.getDate() != null)
                        && (patchRight != null && patchRight.getDate() != null)) {
                    // Comparing right to left reverses the natural order; a pair with a null date
                    // compares as equal.
                    returnValue = patchRight.getDate().compareTo(patchLeft.getDate());
                }
                return returnValue;
            }
        });

        return patchList;
    }

    /**
     * Builds support-job rows grouped under one header per distinct customer name. It also fills
     * sectionIndex with one entry per leading letter, pointing at the first row of that letter
     * group. j starts at the rows already in the list and counts every row added, headers
     * included, so it tracks the list position.
     */
    private void addSupportJob(Context context, ContentService contentService) {
        List<SupportJob> supportJobList = contentService.getSupportJobList();

        List<String> headers = new ArrayList<String>();

        // Sorting first makes each customer's jobs adjacent. Both the single header per customer
        // and the next-job check for lastItem depend on that.
        supportJobList = sortByCustomerName(supportJobList);
        int j = getCount();
        String previousLetter = null;
        // last holds the list position where the current letter group starts; it is flushed into
        // sectionIndex when the letter changes.
        int last = j;
        int i = 0;
        // Matches exactly one digit, which is all firstLetter ever holds.
        Pattern numberPattern = Pattern.compile("[0-9]");
        for (SupportJob supportJob : supportJobList) {
            String headerText = supportJob.getCustomerName();
            String firstLetter = "";
            // A null or empty name leaves firstLetter as "", and an empty letter is not indexed
            // inside the loop.
            if (headerText != null && headerText.length() > 0) {
                firstLetter = headerText.substring(0, 1);
            }

            // names starting with a digit are grouped under "#" in the section index
            if (numberPattern.matcher(firstLetter).matches()) {
                firstLetter = "#";
            } else {
                firstLetter = firstLetter.toUpperCase();
            }
            // insert a Section header of type Item.HEADER in actual list
            // don't insert multiple headers with same name (e.g. if same customer has several SupportJobs)
            if (isSectionHeaderVisible && !headers.contains(headerText)) {
                headers.add(headerText);
                itemSectionSupportJob = new Item(Item.HEADER, headerText);
                itemSectionSupportJob.listPosition = 0;
                itemSectionSupportJob.sectionType = Item.SUPPORT_JOB;
                itemSectionSupportJob.sectionColorRes = R.color.primary_orange;
                itemList.add(itemSectionSupportJob);
                // j counts the header too, so it keeps equal to the list position of the next row
                // to be added.
                j++;
            }

            // section of index has changed
            if (previousLetter != null && !firstLetter.equals(previousLetter)) {

                // persist the previous section in index
                if (previousLetter != null && previousLetter.length() > 0) {
                    // Example with headers visible and an empty list: jobs Alpha, Alpha, Beta put
                    // the Alpha header at 0, the jobs at 1 and 2 and the Beta header at 3. On
                    // reaching Beta, (A, 0) is stored and last becomes 4 - 1 = 3.
                    sectionIndex.add(new IndexItem(previousLetter, Integer.valueOf(last)));
                }
                // the position of the new section in the actual list; j already counts its header
                last = isSectionHeaderVisible ? j - 1 : j;
            }

            //is last item of same type and related to same customer
            boolean lastItem = !loadAll && (i == (countItems - 1)) ? true : false;

            if (!lastItem) {
                SupportJob nextSupportJob = null;
                if (i + 1 < supportJobList.size()) {
                    nextSupportJob = supportJobList.get(i + 1);
                }

                // The row closes its customer group when no job follows or the next job has a
                // different name. TextUtils.equals treats two null names as equal.
                lastItem = nextSupportJob != null && TextUtils.equals(nextSupportJob.getCustomerName(), supportJob.getCustomerName()) ? false : true;
            }

            Item item = new Item(Item.SUPPORT_JOB, supportJob, lastItem);
            itemList.add(item);

            previousLetter = firstLetter;

            j++;
            i++;

            // i counts only jobs, so the cap limits job rows and not the customer headers placed
            // between them.
            if (!loadAll && i > (countItems - 1)) {
                break;
            }
        }

        // Flushes the final letter group, which the loop never reaches a change for; in the
        // Alpha/Beta example this adds (B, 3).
        if (previousLetter != null) {
            sectionIndex.add(new IndexItem(previousLetter, Integer.valueOf(last)));
        }

    }

    /**
     * Empty protected hooks that nothing in this class calls; a subclass may override them.
     */
    protected void prepareSections(int sectionsNumber) {
    }

    protected void onSectionAdded(Item section, int sectionPosition) {
    }

    /**
     * A fresh view is inflated on every call and convertView is not reused, so each row gets its
     * own listeners bound to its own item.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final int viewType = getItemViewType(position);
        final Item item = getItem(position);

        View view;

        // A view type of 0 matches no Item constant, but it is still drawn with the header layout.
        if (viewType == Item.HEADER || viewType == 0) {
            view = layoutInflater.inflate(R.layout.listview_item_section_header, parent, false);

            if (!isSectionHeaderVisible) {
                view.setVisibility(View.GONE);
            }

            TextView textView = (TextView) view.findViewById(R.id.textViewName);
            // The row's position is stored as a string tag on the title view.
            textView.setTag(position + "");
            // Headers use their own colour resource or the app default colour when none is set.
            // The third branch, for non-header rows drawn here, uses the plain background and text
            // colour.
            if (item.type == Item.HEADER && item.sectionColorRes == null) {
                view.setBackgroundColor(context.getResources().getColor(R.color.app_default));
            } else if (item.type == Item.HEADER && item.sectionColorRes != null) {
                view.setBackgroundColor(context.getResources().getColor(item.sectionColorRes));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.background_default));
                textView.setTextColor(context.getResources().getColor(R.color.typo));
            }

            textView.setText(item.text);

            final View relativeLayoutSectionHeader = view.findViewById(R.id.relativeLayoutSectionHeader);

            // Only headers with a section type show the full-list icon, and only in the capped
            // view, since with loadAll the whole section is already shown.
            if (item.sectionType != -1 && !loadAll) {
                View imageViewFullList = view.findViewById(R.id.imageViewFullList);

                if (imageViewFullList != null) {
                    imageViewFullList.setVisibility(View.VISIBLE);
                }

                relativeLayoutSectionHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the header asks the activity to load the complete section.
                        // Document, FAQ and support-job headers have no branch here, so tapping
                        // them does nothing.
                        if (item.sectionType == Item.NEWS) {
                            talvaviaActivity.loadDataNews();
                        } else if (item.sectionType == Item.PATCHES) {
                            talvaviaActivity.loadDataPatches();
                        } else if (item.sectionType == Item.TRAININGS) {
                            talvaviaActivity.loadDataTrainings();
                        } else if (item.sectionType == Item.RSS_FEED) {
                            // Passes the data of the header row at this position to the activity.
                            talvaviaActivity.loadDataRssFeeds((ContentDetail) getItem(position).data);
                        }
                    }
                });
            }
        } else if (viewType == Item.PATCHES) {
            view = layoutInflater.inflate(R.layout.listview_item_patch, parent, false);
            Patch patch = (Patch) item.data;

            TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            textViewName.setText(patch.getName());
            TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            // With a null date the date field keeps whatever text the layout has when inflated.
            if (patch.getDate() != null) {
                textViewDate.setText(DateFormatHelper.getDateFromText(context, patch.getDate()));
            }
        } else if (viewType == Item.RSS_FEED) {
            view = layoutInflater.inflate(R.layout.listview_item_rss, parent, false);
            ContentDetail rssItem = (ContentDetail) item.data;

            TextView textViewName = (TextView) view.findViewById(R.id.textViewName);

            textViewName.setText(rssItem.getName());
            TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            // The feed item's content is shown in the field that other layouts use for a date.
            textViewDate.setText(rssItem.getContent());
        } else if (viewType == Item.NEWS) {
            view = layoutInflater.inflate(R.layout.listview_item_news_technisches, parent, false);
            OneNews oneNews = (OneNews) item.data;

            TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            textViewName.setText(oneNews.getName());
            TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            // News without a created date shows an empty date.
            if (oneNews != null && oneNews.getCreatedDate() != null) {
                textViewDate.setText(DateFormatHelper.getDateFromText(context, oneNews.getCreatedDate()));
            } else {
                textViewDate.setText("");
            }
        } else if (viewType == Item.TRAININGS) {
            view = layoutInflater.inflate(R.layout.listview_item_news_schulung, parent, false);

            final Training training = (Training) item.data;
            TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            textViewName.setText(training.getName());

            TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            if (training != null && training.getStartDate() != null) {
                // Shows the start-to-end range, formatted by DateFormatHelper, when a start date
                // exists.
                textViewDate.setText(DateFormatHelper.getDateFromToText(context, training.getStartDate(), training.getEndDate()));
            } else {
                textViewDate.setText("");
            }

            // Tapping a training opens an e-mail to the contact address, with the booking subject
            // already filled in.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (training != null) {
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{TalvaviaApplication.CONTACT_EMAIL});
                        email.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.training_booking));

                        String startDate = "";
                        if (training.getStartDate() != null) {
                            startDate = android.text.format.DateFormat.getDateFormat(context).format(training.getStartDate());
                        }
                        // For example, a training named Basics held at Room 1 gives the body
                        // "Basics (Room 1)" followed by CRLF and the start date in the device's
                        // short date format, or by nothing if there is no start date.
                        String bodyText = training.getName() + " (" + training.getEventLocation() + ")" + "\r\n" + startDate;

                        email.putExtra(Intent.EXTRA_TEXT, bodyText);
                        // The message/rfc822 type asks Android for apps that handle e-mail
                        // messages.
                        email.setType("message/rfc822");
                        context.startActivity(email);
                    }
                }
            });
        } else if (viewType == Item.SECTION_FACEBOOK) {
            view = layoutInflater.inflate(R.layout.listview_item_news_facebook_feed, parent, false);
            TouchableWebView webViewContent = (TouchableWebView) view.findViewById(R.id.webViewFacebook);
            // The Facebook page markup is read from the facebook.html asset and loaded into the
            // web view each time this row is built.
            WebViewHelper.configureWebView(webViewContent, FileHelper.getHtmlFromAsset(context, "facebook.html"));
        } else if (viewType == Item.DOC) {
            view = layoutInflater.inflate(R.layout.listview_item_doc, parent, false);
            final Doc doc = (Doc) item.data;
            if (doc != null) {
                TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
                if (textViewName != null) {
                    textViewName.setText(doc.getName());
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the document URL in a viewer for text/html content.
                        Uri path = Uri.parse(doc.getUrl());

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(path, "text/html");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
            }
        } else if (viewType == Item.FAQ) {
            view = layoutInflater.inflate(R.layout.listview_item_faq, parent, false);

            OneQuestion oneQuestion = (OneQuestion) item.data;

            TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            // FAQ names may hold HTML markup, which Html.fromHtml turns into styled text.
            Spanned sp = Html.fromHtml(oneQuestion.getName());
            textViewName.setText(sp);
        } else if (viewType == Item.SUPPORT_JOB) {
            final SupportJob supportJob = (SupportJob) item.data;

            view = layoutInflater.inflate(R.layout.listview_item_support_job, parent, false);

            TextView state = (TextView) view.findViewById(R.id.textViewState);
            TextView title = (TextView) view.findViewById(R.id.textViewTitle);
            TextView dueDate = (TextView) view.findViewById(R.id.textViewDueDate);

            // Shows, for example, "4711 (Open)": the job number followed by its work status in
            // brackets.
            state.setText(supportJob.getJobNo() + " (" + supportJob.getWorkStatus() + ")");
            // waiting for reaction gets bold font
            if (supportJob.getWorkStatus() != null && supportJob.getWorkStatus().equals("Waiting for reaction")) {
                state.setTypeface(null, Typeface.BOLD);
            }
            title.setText(supportJob.getCompanyName());
            String dueDatePrefix = talvaviaActivity.getString(R.string.support_list_item_due_date_prefix);
            String formattedDate = "";
            if (supportJob.getDueDate() != null) {
                formattedDate = android.text.format.DateFormat.getDateFormat(context).format(supportJob.getDueDate());
            }
            // The localised prefix is followed by a space and the date in short format, or by
            // nothing when there is no due date.
            dueDate.setText(dueDatePrefix + " " + formattedDate);
        } else {
            // Any other type, including IGNORE_ITEM_VIEW_TYPE for a missing item, gets an empty
            // TextView.
            view = new TextView(context);
        }

        // Layouts with a divider hide it on the last row of a section; INVISIBLE keeps its space
        // in the layout.
        View viewDivider = view.findViewById(R.id.viewDivider);

        if (viewDivider != null) {
            if (item.lastInSection) {
                viewDivider.setVisibility(View.INVISIBLE);
            } else {
                viewDivider.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every view type below this count. The Item constants run from 1 to 10,
        // so 11 covers them all, and a new type needs this number raised.
        return 11;
    }

    @Override
    public Item getItem(int position) {
        // A position past the end yields null rather than an exception.
        return position < itemList.size() ? itemList.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        final Item item = getItem(position);

        // IGNORE_ITEM_VIEW_TYPE tells the list not to recycle a view for a missing item.
        return item != null ? item.type : IGNORE_ITEM_VIEW_TYPE;
    }

    public int getNewsPosition() {
        // Reports the header last stored in itemSectionSupportJob, or 0 when no header was
        // created.
        return itemSectionSupportJob != null ? itemSectionSupportJob.listPosition : 0;
    }

    public int getPatchesPosition() {
        // Each of these returns 0 when its header does not exist, as happens when headers are
        // hidden.
        return itemSectionPatches != null ? itemSectionPatches.listPosition : 0;
    }

    public int getTrainingsPosition() {
        return itemSectionTrainings != null ? itemSectionTrainings.listPosition : 0;
    }

    public int getFacebookPosition() {
        return itemSectionFacebook != null ? itemSectionFacebook.listPosition : 0;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while scrolling, and only when headers are
        // shown.
        return isSectionHeaderVisible && viewType == Item.HEADER;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when RSS rows are inserted or a filter is
        // applied.
        return position;
    }

    /**
     * One list row: either a header, which carries text, or a data row, which carries an entity in
     * data. type doubles as the adapter's view type.
     */
    public static class Item {

        public static final int HEADER = 1;
        public static final int NEWS = 2;
        public static final int PATCHES = 3;
        public static final int RSS_FEED = 4;
        public static final int TRAININGS = 5;
        public static final int SECTION_FACEBOOK = 6;
        public static final int HEISE_NEWS = 7;
        public static final int DOC = 8;
        public static final int FAQ = 9;
        public static final int SUPPORT_JOB = 10;

        /* /
        /  Type of separator
        /  !! Don't change the value, it has a binding to the view type in the adapter !!
        / */
        public int type;
        /**
         * The entity the row renders, cast in getView according to type; null for headers and the
         * Facebook row.
         */
        public Object data;

        /**
         * Header title; also what toString returns.
         */
        public String text;
        public Integer sectionPosition;
        /**
         * Position of a header in itemList, kept current by addRssRows when RSS rows are inserted
         * before it.
         */
        public int listPosition;

        /**
         * Set for the final row of a section or customer group so its divider is hidden.
         */
        public boolean lastInSection;

        /**
         * The section a header opens. -1 means no full-list action, so no icon and no click
         * handler.
         */
        public Integer sectionType = -1;

        /**
         * Colour resource for a header background; when null, getView uses the app default colour.
         */
        public Integer sectionColorRes;

        /**
         * Header constructor: leaves data null and lastInSection false.
         */
        public Item(int type, String text) {
            this.type = type;
            this.text = text;
        }

        public Item(int type, Object data) {
            this.type = type;
            this.data = data;
        }

        public Item(int type, Object data, boolean lastInSection) {
            this.type = type;
            this.data = data;
            this.lastInSection = lastInSection;
        }

        @Override
        public String toString() {
            // Returns null for data rows, which have no text.
            return text;
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public Filter getFilter() {
        // A new Filter is built on each call, and each one reads the adapter's current lists.
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after filtering and swaps the whole list the adapter
                // shows.
                itemList = (List<Item>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A non-empty constraint keeps matching rows from originalList; an empty or null
                // one hands back originalList itself.
                FilterResults results = new FilterResults();

                if (constraint != null && constraint.length() != 0) {
                    List<Item> filteredItemList = new ArrayList<Item>();

                    for (Item item : originalList) {
                        // Only rows whose data is a ContentDetail can match, so headers and the
                        // Facebook row drop out of any filtered result.
                        if (item.data instanceof ContentDetail) {
                            ContentDetail contentDetail = (ContentDetail) item.data;
                            // The match is a case-insensitive substring test on the name: the
                            // query "ssl" keeps a row named "OpenSSL Update".
                            if (contentDetail.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                                filteredItemList.add(item);
                            }
                        }
                    }

                    results.values = filteredItemList;
                    results.count = filteredItemList.size();
                } else {
                    // Restores the full list as the same object, so later RSS insertions go into
                    // it again.
                    results.values = originalList;
                    results.count = originalList.size();
                }

                return results;
            }
        };

        return filter;
    }

    public List<IndexItem> getSectionIndex() {
        // Returns the live list, so changes made by the caller are seen by this adapter.
        return sectionIndex;
    }

    public void setSectionIndex(List<IndexItem> sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

}
