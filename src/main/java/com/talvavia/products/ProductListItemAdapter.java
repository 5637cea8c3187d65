/*
 * Turns a flat product list into list rows, putting a section header row before the first product
 * of each group name and drawing headers and products with different layouts. Each row is backed
 * by an Item that holds its type, its data and a checked flag. The fragment reads those flags to
 * pick products for comparison, and checkbox mode controls whether product rows show their
 * checkbox.
 */
package com.talvavia.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavia.R;
import com.talvavia.entity.Product;

import java.util.ArrayList;
import java.util.List;

public class ProductListItemAdapter extends ArrayAdapter<ProductListItemAdapter.Item> {

    public static final String TAG = ProductListItemAdapter.class.getSimpleName();

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Group names that already have a header, so each name gets exactly one header row.
     */
    private List<String> productSectionList=new ArrayList<String>();
    /**
     * When true, product rows show their compare checkbox; it changes only through
     * enableCheckboxMode and disableCheckboxMode, which both refresh the list.
     */
    private boolean checkboxMode=false;

    public ProductListItemAdapter(Context context, List<Product> productList) {
        super(context, R.layout.listview_item_product);
        layoutInflater=LayoutInflater.from(context);
        this.context = context;
        // The passed list is only read here; each product is wrapped in a new Item added to the
        // adapter.
        addProducts(getContext(), productList);
    }

    private void addProducts(Context context, List<Product> productList) {

        int i=0;
        for (Product product : productList) {
            boolean last=false;
            // i counts the products added, so lastInSection marks the final product.
            if (i==(productList.size()-1))
                last=true;

            // Example: products A and B in group g1, then C in g2, give rows [g1, A, B, g2, C],
            // with C marked last.
            if (!productSectionList.contains(product.getGroupName())) {
                Item itemSectionProduct = new Item(Item.SECTION, product.getGroupName(), last);
                // Calling getCount before add gives the header's own index.
                itemSectionProduct.listPosition = getCount();
                itemSectionProduct.sectionType = Item.SECTION;
                add(itemSectionProduct);
                productSectionList.add(product.getGroupName());
            }
            Item item = new Item(Item.PRODUCT, product, last);
            add(item);
            i++;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not reused, so each row is
        // built afresh from its Item.
        Item item = getItem(position);
        View cellView = null;

        // Headers and plain ITEM rows share the header layout, and the name view is tagged with
        // its position as a string.
        if (item.type == Item.SECTION || item.type == Item.ITEM) {

            cellView = layoutInflater.inflate(R.layout.listview_item_section_header, parent, false);
            final TextView textViewName = (TextView)cellView.findViewById(R.id.textViewName);
            textViewName.setTag(""+position);

            if (item.type == Item.SECTION) {
                cellView.setBackgroundColor(context.getResources().getColor(R.color.app_default));
            }
            else {
                cellView.setBackgroundColor(context.getResources().getColor(R.color.background_default));
                textViewName.setTextColor(context.getResources().getColor(R.color.typo));
            }

            textViewName.setText(item.text);
            cellView.setBackgroundResource(R.color.section_header);
        }

        else if (item.type == Item.PRODUCT) {

            cellView = layoutInflater.inflate(R.layout.listview_item_product, null);
            TextView textViewName = (TextView)cellView.findViewById(R.id.textViewName);
            CheckBox checkBoxCompare = (CheckBox) cellView.findViewById(R.id.checkBoxCompare);
            if (checkboxMode) {
                checkBoxCompare.setVisibility(View.VISIBLE);
            }
            else {
                checkBoxCompare.setVisibility(View.INVISIBLE);
            }
            // The Item is the tag, so the listener writes the check state into the model and it
            // survives scrolling; new rows show it again from isChecked.
            checkBoxCompare.setTag(item);
            checkBoxCompare.setChecked(item.isChecked);

            checkBoxCompare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Item item = (Item)buttonView.getTag();
                    item.isChecked = isChecked;
                }
            });

            ImageView imageViewDetails = (ImageView) cellView.findViewById(R.id.imageViewDetails);

            // Product rows carry a Product in data, as addProducts creates them.
            Product product = (Product) item.data;
            textViewName.setText(product.getName());
        }
        return cellView;
    }

    public void disableCheckboxMode() {
        checkboxMode=false;
        notifyDataSetChanged();
    }

    public void enableCheckboxMode() {

        // Every row's check is reset when compare mode starts, so each comparison begins with
        // nothing selected.
        checkboxMode=true;
        for(int i=0;i<getCount();i++) {

            ProductListItemAdapter.Item item = ProductListItemAdapter.this.getItem(i);
            item.isChecked=false;
        }
        notifyDataSetChanged();
    }

    /**
     * Row model shared by the adapter and the fragment; type selects how getView draws it, and
     * data holds the Product for product rows.
     */
    public static class Item {

        public static final int ITEM = 0;
        public static final int SECTION = 1;
        public static final int NEWS = 2;
        public static final int PATCHES = 3;
        public static final int TRAINING = 4;
        public static final int FACEBOOK = 5;
        public static final int PRODUCT=6;
        public static final int UNKNOWN = -1;


        public final String text;
        public final Object data;
        public final int type;
        public final boolean lastInSection;
        public int sectionPosition;
        public int listPosition;
        public int sectionType = UNKNOWN;
        public boolean isChecked = false;

        /**
         * Used for product rows; text stays empty and the shown name comes from the Product.
         */
        public Item(int type, Object data, boolean lastInSection) {
            this.type = type;
            this.text = "";
            this.data = data;
            this.lastInSection = lastInSection;
        }

        public Item(int type, String text) {
            this.type = type;
            this.text = text;
            this.data = null;
            this.lastInSection = false;
        }

        public Item(int type, String text, boolean lastInSection) {
            this.type = type;
            this.text = text;
            this.data = null;
            this.lastInSection = lastInSection;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
