/*
 * Full-screen dialog that keeps a product list and a filter listener passed to its constructor.
 * When the dialog is created, it builds a ProductCompareFilterFragment and passes both to it
 * through the same two setters the compare activity uses.
 */
package com.talvavia.products.compare;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.talvavia.R;
import com.talvavia.entity.Product;

import java.util.ArrayList;

public class ProductCompareFilterDialog extends Dialog {

    private ArrayList<Product> products;
    private FilterChangeListener filterChangeListener;

    public ProductCompareFilterDialog(Context context, ArrayList<Product> products, FilterChangeListener filterChangeListener) {
        super(context, R.style.DialogFullscreen);

        this.products = products;
        this.filterChangeListener = filterChangeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProductCompareFilterFragment fragment = new ProductCompareFilterFragment();
        fragment.setProducts(products);
        fragment.setFilterChangeListener(filterChangeListener);
    }

}
