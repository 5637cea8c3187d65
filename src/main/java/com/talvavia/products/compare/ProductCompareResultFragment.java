/*
 * Shows one row per product with its name and its port and feature values. It also acts as the
 * filter listener: each change rebuilds the rows from the full product list and keeps only
 * products that meet every selected threshold. setProducts must run before the view is created,
 * since onCreateView renders the list straight away and iterates it without a null check.
 */
package com.talvavia.products.compare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvavia.BaseFragment;
import com.talvavia.R;
import com.talvavia.entity.Product;

import java.util.ArrayList;

public class ProductCompareResultFragment extends BaseFragment implements FilterChangeListener {

    public final static String TAG = ProductCompareResultFragment.class.getSimpleName();
    /**
     * Kept from onCreateView so rows can still be inflated when a filter change arrives later.
     */
    private LayoutInflater inflater;
    private View view;
    private ArrayList<Product> selectedProducts;
    private LinearLayout compareResultWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_product_compare_result, container, false);
        updateProducts(selectedProducts);
        return view;
    }

    private void addProductView(Product product) {
        View productView = inflater.inflate(R.layout.product_result, compareResultWrapper, false);

        TextView subTitle = (TextView) productView.findViewById(R.id.subTitle);
        subTitle.setText("" + product.getName());

        TextView firewall = (TextView) productView.findViewById(R.id.firewallValue);
        // Concatenating with an empty string makes setText take text; a bare int argument would be
        // read as a string resource id.
        firewall.setText("" + product.getFirewall());

        TextView vpn = (TextView) productView.findViewById(R.id.vpnValue);
        vpn.setText("" + product.getVpn());

        TextView ips = (TextView) productView.findViewById(R.id.ipsValue);
        ips.setText("" + product.getIps());

        TextView utm = (TextView) productView.findViewById(R.id.utmValue);
        utm.setText("" + product.getUtm());

        TextView fastEthernet = (TextView) productView.findViewById(R.id.fastEthernetValue);
        // Fast Ethernet is shown but has no filter control, and it plays no part in
        // isRemovedByFilter.
        fastEthernet.setText("" + product.getFe());

        TextView gigabitEthernet = (TextView) productView.findViewById(R.id.gigabitEthernetValue);
        gigabitEthernet.setText("" + product.getGe());

        TextView sfp = (TextView) productView.findViewById(R.id.sfpValue);
        sfp.setText("" + product.getSfp());

        TextView sfpPlus = (TextView) productView.findViewById(R.id.sfpPlusValue);
        sfpPlus.setText("" + product.getSfpPlus());

        // Rows are inflated without being attached and are added here, one by one in list order.
        compareResultWrapper.addView(productView);

    }

    public void updateProducts(ArrayList<Product> filteredProducts) {
        // The wrapper is looked up again and cleared on each call, so repeated calls replace the
        // rows instead of appending to them.
        compareResultWrapper = (LinearLayout) view.findViewById(R.id.compareResultWrapper);
        compareResultWrapper.removeAllViews();

        for (Product product : filteredProducts) {
            addProductView(product);
        }
    }

    @Override
    public int getHeaderTextResourceId() {
        return R.string.products_compare;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void loadData() {

    }

    @Override
    public String getBaseTag() {
        return null;
    }

    private boolean isRemovedByFilter(Product product, FilterState state) {
        // Thresholds are minimums: with selectedFirewall 200, a product with firewall 150 is
        // removed even if all its other values pass.
        if (product.getFirewall() < state.selectedFirewall ||
                product.getVpn() < state.selectedVpn ||
                product.getIps() < state.selectedIps ||
                product.getUtm() < state.selectedUtm ||
                product.getGe() < state.selectedGigabitEthernet ||
                product.getSfp() < state.selectedSfp ||
                product.getSfpPlus() < state.selectedSfpPlus) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onChange(FilterState filterState) {
        // Filtering always starts from the full selectedProducts, not from the last result, so
        // lowering a threshold brings removed products back.
        ArrayList<Product> filteredProducts = new ArrayList<Product>();

        for (Product product : selectedProducts) {
            if (!isRemovedByFilter(product, filterState)) {
                filteredProducts.add(product);
            }
        }

        updateProducts(filteredProducts);
    }

    public void setProducts(ArrayList<Product> products) {
        // Kept by reference and reused as the source for every later filter pass.
        selectedProducts = products;
    }
}
