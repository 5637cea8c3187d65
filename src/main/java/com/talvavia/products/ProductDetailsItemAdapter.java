/*
 * Flattens a product into one list of typed rows for a PinnedSectionListView. The list holds an
 * optional product section with its description, then a patches section and a docs section, each
 * header followed by its entries. Every row is an Item whose type chooses both the layout inflated
 * in getView and the view type reported to the list, and section headers are the pinned rows.
 * Patch rows open the patch through the hosting TalvaviaActivity, and doc rows open the document
 * URL with an ACTION_VIEW intent.
 */
package com.talvavia.products;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;
import com.talvavia.entity.Doc;
import com.talvavia.entity.Patch;
import com.talvavia.entity.Product;
import com.talvavia.utils.DateFormatHelper;
import com.talvavia.utils.WebViewHelper;
import de.halfbit.pinnedsection.PinnedSectionListView;

public class ProductDetailsItemAdapter extends ArrayAdapter<ProductDetailsItemAdapter.Item> implements PinnedSectionListView.PinnedSectionListAdapter {

    public static final String TAG = ProductDetailsItemAdapter.class.getSimpleName();

    private Product product;
    private Context context;
    private LayoutInflater layoutInflater;

    public ProductDetailsItemAdapter(Context context, Product product, boolean showProduct) {
        // The layout passed to the superclass is not used for rows here, since getView inflates
        // its own layout for each row type.
        super(context, R.layout.listview_item_section_header);
        this.product = product;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(getContext());

        // ProductDetailFragment passes showProduct false when it shows the description outside the
        // list.
        if(showProduct) {
            final Item itemSectionProduct = new Item(Item.SECTION, product.getName());
            add(itemSectionProduct);

            // The product row is always last in its one-entry section.
            final Item itemProduct = new Item(Item.PRODUCT, product, true);
            add(itemProduct);
        }

        // Section headers are added even when their list is null or empty, so a product with no
        // patches still shows a patches header.
        final Item itemSectionPatches = new Item(Item.SECTION, context.getResources().getString(R.string.patches_header));
        add(itemSectionPatches);

        // lastInSection is true only for the final entry: with three patches, indices 0, 1 and 2
        // are compared with size - 1 = 2, so only the third row hides its divider.
        int i = 0;
        if(product.getPatches() != null) {
            for(final Patch patch : product.getPatches()) {
                final Item itemPatch = new Item(Item.PATCHES, patch, i == product.getPatches().size() - 1);
                add(itemPatch);
                i++;
            }
        }

        final Item itemSectionDocs = new Item(Item.SECTION, context.getResources().getString(R.string.doc_header));
        add(itemSectionDocs);

        // The counter is reset so the docs section is counted on its own.
        i = 0;
        if(product.getDocs() != null) {
            for(final Doc doc : product.getDocs()) {
                final Item itemDoc = new Item(Item.DOCS, doc, i == product.getDocs().size() - 1);
                add(itemDoc);
                i++;
            }
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View view;
        final Item item = getItem(position);

        // Both header types share one layout and differ only in their colours.
        if (viewType == Item.SECTION || viewType == Item.ITEM) {
            view = layoutInflater.inflate(R.layout.listview_item_section_header, parent, false);
            final TextView textView = (TextView) view.findViewById(R.id.textViewName);
            textView.setTag(position + "");
            if(item.type == Item.SECTION) {
                view.setBackgroundColor(context.getResources().getColor(R.color.app_default));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.background_default));
                textView.setTextColor(context.getResources().getColor(R.color.typo));
            }
            textView.setText(item.text);
        } else if (viewType == Item.PRODUCT) {
            // The description row uses the adapter's product field, the same object this row holds
            // in its data.
            view = layoutInflater.inflate(R.layout.listview_item_product_description, parent, false);

            WebView webViewContent = (WebView) view.findViewById(R.id.webViewContent);
            WebViewHelper.configureWebView(webViewContent, product.getContent());
        } else if (viewType == Item.PATCHES) {
            view = layoutInflater.inflate(R.layout.listview_item_patch, parent, false);
            final Patch patch = (Patch) item.data;

            final TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            textViewName.setText(patch.getName());

            final TextView textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            textViewDate.setText(DateFormatHelper.getDateFromText(context, patch.getDate()));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires the adapter's context to be a TalvaviaActivity, otherwise this
                    // cast throws on click.
                    TalvaviaActivity talvaviaActivity = (TalvaviaActivity) context;
                    talvaviaActivity.loadDataPatchDetails(patch);
                }
            });

            View viewDivider = view.findViewById(R.id.viewDivider);

            // INVISIBLE rather than GONE hides the last divider while keeping the row's height
            // unchanged.
            if(item.lastInSection) {
                viewDivider.setVisibility(View.INVISIBLE);
            } else {
                viewDivider.setVisibility(View.VISIBLE);
            }
        } else if (viewType == Item.DOCS) {
            view = layoutInflater.inflate(R.layout.listview_item_doc, parent, false);

            final Doc doc = (Doc) item.data;

            final TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            textViewName.setText(doc.getName());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The document URL is paired with a text/html type, so the system chooses an
                    // app that can show it.
                    Uri path = Uri.parse(doc.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "text/html");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            });

            View viewDivider = view.findViewById(R.id.viewDivider);

            if(item.lastInSection) {
                viewDivider.setVisibility(View.INVISIBLE);
            } else {
                viewDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // Reached only for a type outside the five constants, which the constructor never
            // adds.
            view =  new TextView(context);
        }

        return view;
    }

    /**
     * ItemViewType 0 and 1 means the same.
     */
    @Override
    public int getViewTypeCount() {
        // getItemViewType returns the type unchanged, and the list needs every view type to be
        // below this count, so types 0 to 4 give 5.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {

        return getItem(position).type;

    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {

        // Only section headers stick to the top while scrolling; ITEM rows share the header layout
        // but are not pinned.
        return viewType == Item.SECTION;
    }

    /**
     * One list row: headers carry their text, and entries carry their Product, Patch or Doc in
     * data.
     */
    static class Item {
        /**
         * These values double as list view types, so any new one must stay below the count
         * returned by getViewTypeCount.
         */
        public static final int ITEM = 0;
        public static final int SECTION = 1;
        public static final int PRODUCT = 2;
        public static final int PATCHES = 3;
        public static final int DOCS = 4;

        public final int type;
        public final String text;
        public final Object data;
        public final boolean lastInSection;

        /* helper */
        public int sectionPosition;
        public int listPosition;

        /**
         * Header constructor: a header has no data and is never last in its section.
         */
        public Item(int type, String text) {
            this.type = type;
            this.text = text;
            this.data = null;
            this.lastInSection = false;
        }

        /**
         * Entry constructor: text is empty, so toString, which ArrayAdapter can use for default
         * display or filtering, yields "" for these rows.
         */
        public Item(int type, Object data, boolean lastInSection) {
            this.type = type;
            this.text = "";
            this.data = data;
            this.lastInSection = lastInSection;
        }

        @Override
        public String toString() {
            return text;
        }
    }

}
