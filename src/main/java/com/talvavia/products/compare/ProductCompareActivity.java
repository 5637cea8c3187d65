/*
 * Compare screen that takes a product list from the starting intent and shows it in a result
 * fragment. Beside it sits a filter fragment whose changes go straight to that result fragment.
 * Which container holds the filter depends on the layout variant that was inflated. On layouts
 * with a filter button, the filter panel and the result panel are swapped by toggling their
 * visibility.
 */
package com.talvavia.products.compare;

import android.os.Bundle;
import android.view.View;

import com.talvavia.TalvaviaActivity;
import com.talvavia.R;
import com.talvavia.entity.Product;

import java.util.ArrayList;

public class ProductCompareActivity extends TalvaviaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_compare);
        initViews();

        // Fragments are made on every start and replace at once the ones the fragment manager
        // restores after recreation, since the listener link and product lists are not restored
        // that way.
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras with a serializable ArrayList of Product under
        // "products", because the bundle and the list are used without a null check.
        ArrayList<Product> products = (ArrayList<Product>) bundle.getSerializable("products");
        ProductCompareResultFragment fragment = new ProductCompareResultFragment();
        fragment.setProducts(products);
        // Committed synchronously and before the filter fragment, so the listener target is
        // already attached when the filter starts sending changes to it.
        getFragmentManager().beginTransaction().replace(R.id.details, fragment).commitNow();
        ProductCompareFilterFragment filterFragment = new ProductCompareFilterFragment();
        filterFragment.setProducts(products);
        filterFragment.setFilterChangeListener(fragment);

        // A listContainer in the inflated layout marks the variant where the filter sits in that
        // container; otherwise it goes into filterContainer.
        if (findViewById(R.id.listContainer) != null) {
            getFragmentManager().beginTransaction().replace(R.id.listContainer, filterFragment).commitNow();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.filterContainer, filterFragment).commitNow();
        }

        final View filterButton = findViewById(R.id.productCompareFilterButton);
        if (filterButton != null) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = findViewById(R.id.filterWrapper);

                    // The open and close buttons share this listener. While the filter is shown,
                    // the open button is unclickable, so only the close button can hide the filter
                    // again.
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.INVISIBLE);
                        filterButton.setSelected(false);
                        filterButton.setClickable(true);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        filterButton.setSelected(true);
                        filterButton.setClickable(false);
                    }

                    // Details is flipped on every click as well, so as long as it starts in the
                    // opposite state to filterWrapper, exactly one of the two panels is visible.
                    view = findViewById(R.id.details);
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            };
            filterButton.setOnClickListener(onClickListener);
            // Layouts that have the filter button must also have the close button, since this
            // lookup is used without a null check.
            View filterButtonClose = findViewById(R.id.productCompareFilterCloseButton);
            filterButtonClose.setOnClickListener(onClickListener);
        }
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.products_compare);
    }
}
