/*
 * Shows the product list loaded from the content service and opens a product's details, either in
 * a side frame when the activity's details frame is visible or in a separate details activity. A
 * tap goes through showDetails, which skips section headers to the next product row and stores
 * that row in mCurCheckPosition and the shared product field. It then asks the service to fetch
 * the product, and ContentHandler hands the fetched product to showDetailsNew. A second mode turns
 * on row checkboxes so that two or more checked products can be sent to the comparison screen.
 */
package com.talvavia.products;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talvavia.BaseFragment;
import com.talvavia.FragmentType;
import com.talvavia.TalvaviaActivity;
import com.talvavia.TalvaviaApplication;
import com.talvavia.R;
import com.talvavia.entity.Product;
import com.talvavia.products.compare.ProductCompareActivity;
import com.talvavia.service.ContentService;
import com.talvavia.service.ContentServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Products list view.
 * @see ProductActivity
 * @see ProductDetailFragment
 */
public class ProductListFragment extends BaseFragment {
    public static final String TAG = ProductListFragment.class.getSimpleName();

    /**
     * True when the activity has a visible details frame; showDetailsNew uses it to choose between
     * filling that frame and starting a new activity.
     */
    boolean mDualPane;
    /**
     * Adapter index of the selected row; saved as curChoice in onSaveInstanceState and restored in
     * onActivityCreated.
     */
    int mCurCheckPosition = 0;

    private View view;

    private TalvaviaApplication talvaviaApplication;
    private TalvaviaActivity talvaviaActivity;
    private ListView listViewProducts;
    private ProductListItemAdapter productListItemAdapter;
    /**
     * Replaced by the service's list in onActivityCreated; the adapter works on its own copy, so a
     * later setProductList does not change the rows shown.
     */
    private List<Product> productList = new ArrayList<Product>();
    private View relativeLayoutStartProductCompareButton;
    private View relativeLayoutProductCompareButton;

    private View relativeLayoutCompareCancelButton;
    /**
     * Product being shown; set from the tapped row in showDetails and then overwritten with the
     * fetched version in ContentHandler.
     */
    private Product product;

    /**
     * Bound to the looper of the thread that constructs the fragment, so fetch replies are handled
     * on that thread.
     */
    private Handler contentHandler = new Handler(new ContentHandler());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product_list, container, false);
        listViewProducts = (ListView) view.findViewById(R.id.listViewProducts);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        talvaviaActivity = (TalvaviaActivity)getActivity();
        talvaviaApplication = (TalvaviaApplication)getActivity().getApplication();

        productList = talvaviaApplication.getContentService().getProducts();

        productListItemAdapter = new ProductListItemAdapter(getActivity(), new ArrayList<Product>(productList));
        listViewProducts.setAdapter(productListItemAdapter);
        listViewProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                showDetails(position);
            }
        });

        // start product comparison
        relativeLayoutStartProductCompareButton = view.findViewById(R.id.relativeLayoutStartProductCompareButton);
        // Hidden until compare mode is entered through relativeLayoutProductCompareButton.
        relativeLayoutStartProductCompareButton.setVisibility(View.GONE);
        relativeLayoutStartProductCompareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Collects the checked product rows; section rows carry no Product data, so the
                // type check skips them.
                ArrayList<Product> products = new ArrayList<Product>();
                for (int i=0;i<productListItemAdapter.getCount();i++) {

                    ProductListItemAdapter.Item item = productListItemAdapter.getItem(i);
                    if (item.isChecked && item.data != null && item.data instanceof Product) {
                        Product product = (Product)item.data;
                        products.add(product);
                    }
                }
                // At least two products are needed; with zero or one checked, only a toast is
                // shown.
                if (products.size()<2) {
                    Toast.makeText(talvaviaActivity, R.string.products_compare_not_enough_products, Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent(talvaviaActivity, ProductCompareActivity.class);
                    // The list goes as a Serializable extra under the key products.
                    intent.putExtra("products", products);
                    startActivity(intent);
                }
            }
        });

        // initialize product comparison
        relativeLayoutProductCompareButton = view.findViewById(R.id.relativeLayoutProductCompareButton);
        relativeLayoutProductCompareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering compare mode clears earlier checks and shows the start button in place
                // of this one. It also reveals the cancel button if the layout has one.
                productListItemAdapter.enableCheckboxMode();
                relativeLayoutStartProductCompareButton.setVisibility(View.VISIBLE);
                relativeLayoutProductCompareButton.setVisibility(View.GONE);
                if (relativeLayoutCompareCancelButton != null) {
                    relativeLayoutCompareCancelButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // This button may be missing from the inflated layout, so every use of it is null-checked.
        relativeLayoutCompareCancelButton = view.findViewById(R.id.relativeLayoutCompareCancelButton);
        if (relativeLayoutCompareCancelButton != null) {
            relativeLayoutCompareCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving compare mode hides the checkboxes but keeps each row's isChecked
                    // value; enableCheckboxMode clears them next time.
                    productListItemAdapter.disableCheckboxMode();
                    relativeLayoutProductCompareButton.setVisibility(View.VISIBLE);
                    relativeLayoutStartProductCompareButton.setVisibility(View.GONE);
                    relativeLayoutCompareCancelButton.setVisibility(View.GONE);
                }
            });
        }

        // decide if it is a tablet
        View detailsFrame = getActivity().findViewById(R.id.details);
        // Dual pane applies only when the activity's details frame exists and is visible.
        mDualPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

        if (savedInstanceState != null) {
            // Restore last state for checked position.
            mCurCheckPosition = savedInstanceState.getInt("curChoice", 0);
        }

        if (mDualPane) {
            // In dual-pane mode, the list view highlights the selected item.
            listViewProducts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // details frame is visible: this is tablet mode
            // Make sure our UI is in the correct state.
            if (savedInstanceState==null) {
                // On first creation the frame is filled with the first product at or after
                // position 0, which is the row after the first section header. After recreation
                // the restored position is kept but nothing is reloaded here.
                showDetails(mCurCheckPosition);
            }
        }
    }

    /**
     * Handles the fetch reply. It unregisters first so later ID_PRODUCT messages no longer reach
     * this handler, then reads the fetched product from the service by passing the requested one,
     * closes the wait dialog and shows the details.
     */
    class ContentHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            talvaviaApplication.getContentService().unregisterHandler(contentHandler, ContentServiceImpl.ID_PRODUCT);
            product = talvaviaApplication.getContentService().getProduct(product);
            talvaviaActivity.hideWaitDialog();
            showDetailsNew(product);
            return true;
        }
    }

    /**
     * Registration happens before fetchProduct so the reply can reach contentHandler; the wait
     * dialog stays open until ContentHandler hides it.
     */
    public void loadDataProductDetails(Product product) {
        talvaviaActivity.showWaitDialog(getResources().getString(R.string.please_wait));
        ContentService contentService = talvaviaApplication.getContentService();
        contentService.registerHandler(contentHandler, ContentServiceImpl.ID_PRODUCT);
        contentService.fetchProduct(contentHandler, product);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", mCurCheckPosition);
    }

    @Override
    public int getHeaderTextResourceId() {
        return R.string.products;
    }

    /**
     * Helper function to show the details of a selected item, either by
     * displaying a fragment in-place in the current UI, or starting a
     * whole new activity in which it is displayed.
     */
    private void showDetails(int position) {

        // Example: with rows [header, A, B], a tap on position 0 resolves to 1, so A is loaded and
        // row 1 is checked. A result of -1, meaning no product at or after the position, loads
        // nothing.
        int nextProductPosition = getNextProductPosition(position);
        mCurCheckPosition = nextProductPosition;

        if (nextProductPosition>-1) {

            if (productListItemAdapter!=null && nextProductPosition<productListItemAdapter.getCount()) {

                ProductListItemAdapter.Item item = productListItemAdapter.getItem(nextProductPosition);
                product = (Product)item.data;
                if (product!=null) {
                    listViewProducts.setItemChecked(nextProductPosition, true);
                    loadDataProductDetails(product);
                }
            }
        }
    }

    /**
     * Returns the index of the first PRODUCT row at or after position and also stores it in
     * mCurCheckPosition. Returns -1 when position is past the end or only non-product rows follow.
     */
    private int getNextProductPosition(int position) {

        if (productListItemAdapter!=null && position<productListItemAdapter.getCount()) {

            for(int i=position;i<productListItemAdapter.getCount();i++) {
                ProductListItemAdapter.Item item = productListItemAdapter.getItem(i);
                if (item.type == ProductListItemAdapter.Item.PRODUCT) {
                    mCurCheckPosition = i;
                    return i;
                }
            }
        }
        return -1;
    }

    private void showDetailsNew(Product product) {
        // Both branches pass the product and an isTablet flag under the same keys, so the detail
        // screen receives the same arguments either way.
        if (mDualPane) {
            // We can display everything in-place with fragments.
            // Have the list highlight this item and show the data.
            listViewProducts.setItemChecked(mCurCheckPosition, true);

            // Look up the fragment currently shown.
            ProductDetailFragment details = (ProductDetailFragment) getFragmentManager().findFragmentById(R.id.details);

            // Make new fragment to show this selection.
            details = new ProductDetailFragment();

            // append data to bundle
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", product);
            bundle.putSerializable("isTablet", true);
            details.setArguments(bundle);

            // Execute a transaction, replacing any existing
            // fragment with this one inside the frame.
            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            // Replacing keeps a single detail fragment in the frame; each selection builds a new
            // one.
            ft.replace(R.id.details, details);
            ft.commit();

        } else {
            // Otherwise we need to launch a new activity to display
            // the selected item.
            Intent intent = new Intent();
            intent.setClass(getActivity(), ProductActivity.DetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("product", product);
            bundle.putSerializable("isTablet", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void updateContent() {
        super.updateContent();
    }

    /**
     * Always reports loaded; the rows come from getProducts in onActivityCreated, and loadData
     * does nothing.
     */
    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public void loadData() {
    }

    @Override
    public String getBaseTag() {
        return TAG;
    }

    @Override
    public FragmentType getFragmentType() {
        return FragmentType.LIST;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    /**
     * Null until a product row has been selected through showDetails.
     */
    public Product getSelectedProduct() {
        return product;
    }
}
