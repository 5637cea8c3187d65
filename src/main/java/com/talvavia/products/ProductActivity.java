/*
 * Shows the product list screen. It sends an analytics screen view, wires a price-list email
 * button and a partner-search button, and places a ProductListFragment in the list container. The
 * list fragment is created on first start and looked up from the fragment manager after
 * recreation, so the price-list button can ask it for the selected product. The nested
 * DetailsActivity shows one product in portrait and passes its intent extras to a
 * ProductDetailFragment.
 */
package com.talvavia.products;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.Product;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class ProductActivity extends TalvaviaActivity {

    private TalvaviaApplication talvaviaApplication =
            null;
    private ProductListFragment productListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);

        this.talvaviaApplication = (TalvaviaApplication) this.getApplication();

        Tracker easyTracker = EasyTracker.getTracker();

        easyTracker.sendView(TalvaviaApplication.GOOGLE_ANALYTICS_PREFIX + TalvaviaApplication.GOOGLE_ANALYTICS_PRODUCT);

        // The price-list button is optional in the layout, so its listener is attached only when
        // the view exists.
        final View imageViewPricelist = findViewById(R.id.imageViewPricelistWrapper);
        if(imageViewPricelist != null) {
            imageViewPricelist.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // With no selection the email is sent without a product name; after
                    // recreation the field holds the list fragment the fragment manager restored.
                    Product product = null;
                    if(productListFragment != null) {
                        product = productListFragment.getSelectedProduct();
                    }

                    final Intent email = ProductDetailFragment
                            .createIntentProductList(
                                    product, getResources());
                    startActivity(email);
                }
            });
        }

        // This button is used without a null check, so the layout must contain it.
        View resellerButton = findViewById(R.id.imageViewPartnerSearchWorldwide);
        resellerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wait dialog is shown before the partner search starts, so it is already
                // visible while that search begins.
                showWaitDialog(getResources().getString(R.string.please_wait));
                showPartnerSearch();
            }
        });

        initViews();

        // On first creation the list fragment is added; adding it again after recreation would put
        // a second copy in the container beside the one the fragment manager restored.
        if (savedInstanceState == null) {
            productListFragment = new ProductListFragment();

            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.listContainer, productListFragment);
            fragmentTransaction.commit();
        } else {
            // The cast assumes the container still holds the ProductListFragment added on first
            // start.
            productListFragment = (ProductListFragment) getFragmentManager().findFragmentById(R.id.listContainer);
        }
    }

    @Override
    protected String getHeaderText() {
        return getString(R.string.products_header);
    }

    @Override
    public boolean showBackActionInHeader() {
        // No back action is shown in the header of this screen.
        return false;
    }

    /**
     * Detail screen for one product, used only in portrait; in landscape it finishes at once,
     * before any view or fragment is set up.
     */
    public static class DetailsActivity extends TalvaviaActivity {

        private Product product = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                finish();
                return;
            }

            // The product comes from the intent extras; saved state replaces it only when it holds
            // a "product" entry.
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                this.product = (Product) bundle.getSerializable("product");
            }

            if (savedInstanceState != null && savedInstanceState.containsKey("product")) {
                this.product = (Product) savedInstanceState.getSerializable("product");
            }

            Tracker easyTracker = EasyTracker.getTracker();
            // The tracked path ends with the product id, so product must be non-null here, which
            // means the intent must carry a "product" extra.
            easyTracker.sendView(TalvaviaApplication.GOOGLE_ANALYTICS_PREFIX + TalvaviaApplication.GOOGLE_ANALYTICS_PRODUCTS + "/"
                    + product.getProductId());

            initViews();

            if(savedInstanceState == null) {

                final ProductDetailFragment details = new ProductDetailFragment();
                // The fragment reads "product" and "isTablet" from these extras; with no
                // "isTablet" entry getBoolean yields false, so the fragment's list also includes
                // the product description row.
                details.setArguments(getIntent().getExtras());

                getFragmentManager().beginTransaction().add(R.id.relativeLayoutContent, details).commit();

            }

        }

        @Override
        protected String getHeaderText() {
            // Falls back to the generic products header while no product is known.
            return product != null ? product.getName() : getString(R.string.products_header);
        }

    }

}
