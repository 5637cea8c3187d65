/*
 * Shows one product's details as a pinned-section list, whose rows built by
 * ProductDetailsItemAdapter cover the description, the patches and the documents. The product and
 * an isTablet flag come from the arguments and, after recreation, from saved state. showContent
 * then sets the adapter and sends an analytics view. On tablets it also renders the description in
 * a separate web view and leaves it out of the list. The static createIntentProductList builds the
 * price-list email used both here and by ProductActivity.
 */
package com.talvavia.products;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.Product;
import com.talvavia.utils.WebViewHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import de.halfbit.pinnedsection.PinnedSectionListView;

public class ProductDetailFragment extends BaseFragment {

    public static final String TAG = ProductDetailFragment.class.getSimpleName();

    private PinnedSectionListView productDetailList;
    private WebView webViewContent;

    private TalvaviaActivity talvaviaActivity;
    private TalvaviaApplication talvaviaApplication;

    private Product product = null;
    private boolean isTablet = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_product_detail, container, false);

        this.productDetailList = (PinnedSectionListView) view.findViewById(R.id.productDetailList);

        // The price-list button exists only in some layouts; its email names the product held in
        // the field at the moment of the click.
        View imageViewPricelist = view.findViewById(R.id.imageViewPricelistWrapper);

        if(imageViewPricelist != null) {
            imageViewPricelist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent email = createIntentProductList(product, getResources());
                    startActivity(email);
                }
            });
        }

        this.webViewContent = (WebView) view.findViewById(R.id.webViewContent);
        return view;
    }

    /**
     * Builds an email to the contact address with the price-list subject and the message/rfc822
     * type used for email apps. The body is the price-list text, followed by a space and the
     * product name when a product is given; for example, body "B" and product "P" give "B P".
     */
    public static Intent createIntentProductList(Product product, Resources resources) {
        final Intent email = new Intent(
                Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL,
                new String[]{TalvaviaApplication.CONTACT_EMAIL});
        email.putExtra(
                Intent.EXTRA_SUBJECT,
                resources.getString(R.string.pricelist_subject));

        String body = resources.getString(R.string.pricelist_body);

        if (product != null) {
            body += " " + product.getName();
        }

        email.putExtra(Intent.EXTRA_TEXT, body);
        email.setType("message/rfc822");

        return email;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        this.talvaviaActivity = (TalvaviaActivity) getActivity();
        this.talvaviaApplication = (TalvaviaApplication) getActivity()
                .getApplication();

        // Arguments are read first, then saved state; when saved state exists, both values come
        // from it and override the arguments.
        Bundle bundle = getArguments();

        if (bundle != null) {
            this.product = (Product) getArguments().getSerializable("product");
            this.isTablet = getArguments().getBoolean("isTablet");
        }

        if (savedInstanceState != null) {

            this.product = (Product) savedInstanceState
                    .getSerializable("product");
            this.isTablet = savedInstanceState.getBoolean("isTablet");

        }

        showContent();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putSerializable("product", this.product);
        // The flag is stored boxed through putSerializable, and getBoolean in onActivityCreated
        // still reads it back as a boolean.
        outState.putSerializable("isTablet", this.isTablet);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getHeaderText() {
        // Requires product to be set before the header text is requested.
        return product.getName();
    }

    private void showContent() {

        if (this.product != null) {
            // With isTablet false the adapter adds the product section and description row; with
            // isTablet true those rows are left out, because the web view below shows the
            // description.
            this.productDetailList.setAdapter(new ProductDetailsItemAdapter(getActivity(),
                    this.product, !isTablet));

            // A view is sent on every showContent, so each updateContent call records another one.
            Tracker easyTracker = EasyTracker.getTracker();
            easyTracker.sendView(TalvaviaApplication.GOOGLE_ANALYTICS_PREFIX + TalvaviaApplication.GOOGLE_ANALYTICS_PRODUCTS + "/"
                    + product.getProductId());

            // The null check allows layouts that have no separate description web view.
            if(isTablet && webViewContent != null) {
                WebViewHelper.configureWebView(this.webViewContent, this.product.getContent());
            }
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void updateContent() {

        // Rebuilds the adapter from the current product, for example after setProduct.
        showContent();
    }

    @Override
    public boolean isLoaded() {

        return true;
    }

    public TalvaviaApplication getTalvaviaApplication() {

        return talvaviaApplication;
    }

    public void setTalvaviaApplication(
            final TalvaviaApplication talvaviaApplication) {

        this.talvaviaApplication = talvaviaApplication;
    }

    public TalvaviaActivity getTalvaviaActivity() {

        return talvaviaActivity;
    }

    public void setTalvaviaActivity(
            final TalvaviaActivity talvaviaActivity) {

        this.talvaviaActivity = talvaviaActivity;
    }

    ;

    public String getBaseTag() {
        return TAG;
    }

    ;

    public Product getProduct() {
        return product;
    }

    /**
     * Only stores the product; the screen changes once updateContent runs.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    @Override
    public int getHeaderTextResourceId() {

        return -1;
    }

    ;

    public boolean hasBackAction() {
        return true;
    }

    ;

    @Override
    public FragmentType getFragmentType() {

        return FragmentType.DETAIL;
    }
}
