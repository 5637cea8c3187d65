/*
 * Builds the filter panel for the compare screen from a list of products. For each product it
 * widens four seek bar ranges to the largest firewall, VPN, IPS and UTM value seen. It also adds
 * the product's gigabit Ethernet, SFP and SFP+ counts to sorted lists of distinct spinner choices.
 * All widgets write into one FilterState, and that same object is passed to the
 * FilterChangeListener, so the listener reads the latest thresholds. Products and listener must be
 * set before the view is created, because the view is filled in onCreateView and the listener is
 * called from widget callbacks.
 */
package com.talvavia.products.compare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvavia.BaseFragment;
import com.talvavia.R;
import com.talvavia.entity.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProductCompareFilterFragment extends BaseFragment {

    private View view;
    /**
     * Starts as an empty list, so a fragment created without setProducts shows an unfilled panel
     * rather than failing in the loop.
     */
    private ArrayList<Product> selectedProducts = new ArrayList<Product>();
    /**
     * Replaced in setupFilterWithProducts; after that, the same instance is handed to the listener
     * on every change.
     */
    private FilterState currentFilterState;
    private FilterChangeListener filterChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_product_compare_filter, container, false);
        // Must run after view is assigned, since every init method looks up its widgets in it.
        setupFilterWithProducts();
        return view;
    }

    public void setFilterChangeListener(FilterChangeListener listener) {
        filterChangeListener = listener;
    }

    /**
     * The list is kept by reference and read only when the view is created, so later changes to it
     * are picked up only by a new view.
     */
    public void setProducts(ArrayList<Product> products) {
        selectedProducts = products;
    }

    private void setupFilterWithProducts() {
        // A fresh state each time the view is created, so every max starts again at 0 and every
        // selected threshold at 0.
        currentFilterState = new FilterState();

        // Every init method runs once per product and reapplies its widget setup each time, so
        // after the loop each widget reflects all products. An empty list runs none of them, and
        // the widgets keep their layout defaults.
        for (Product product : selectedProducts) {
            initFirewall(product);
            initVpn(product);
            initIps(product);
            initUtm(product);
            initGigabitEthernet(product);
            initSfp(product);
            initSfpPlus(product);
        }
    }

    private void initFirewall(Product product) {
        // Running maximum over the products: firewall values 100, 250 and 150 leave maxFirewall at
        // 250, so the seek bar spans 0 to 250.
        int maxFirewall = product.getFirewall();
        if (maxFirewall > currentFilterState.maxFirewall) {
            currentFilterState.maxFirewall = maxFirewall;
        }

        SeekBar firewallSeekBar = (SeekBar) view.findViewById(R.id.firewallSeekBar);
        firewallSeekBar.setMax(currentFilterState.maxFirewall);

        final TextView firewallRangeText = (TextView) view.findViewById(R.id.firewallRangeText);
        // Until the bar moves, the range shown starts at 0, which is the initial selectedFirewall.
        firewallRangeText.setText("0 - " + currentFilterState.maxFirewall);

        // Each product's pass sets a new listener that replaces the previous one; all of them
        // behave the same way.
        firewallSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging only updates the state and the label. The listener is told once, when
                // the touch ends, so the result list is rebuilt once per drag rather than on each
                // step.
                currentFilterState.selectedFirewall = progress;
                firewallRangeText.setText(currentFilterState.selectedFirewall + " - " + currentFilterState.maxFirewall);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A listener must be set before the bar can be moved, as it is called here without
                // a null check.
                filterChangeListener.onChange(currentFilterState);
            }
        });
    }

    private void initVpn(Product product) {
        // Same running-maximum and notify-on-release scheme as initFirewall, applied to the VPN
        // values and widgets.
        int maxVpn = product.getVpn();
        if (maxVpn > currentFilterState.maxVpn) {
            currentFilterState.maxVpn = maxVpn;
        }

        SeekBar vpnSeekBar = (SeekBar) view.findViewById(R.id.vpnSeekBar);
        vpnSeekBar.setMax(currentFilterState.maxVpn);

        final TextView vpnRangeText = (TextView) view.findViewById(R.id.vpnRangeText);
        vpnRangeText.setText("0 - " + currentFilterState.maxVpn);

        vpnSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentFilterState.selectedVpn = progress;
                vpnRangeText.setText(currentFilterState.selectedVpn + " - " + currentFilterState.maxVpn);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                filterChangeListener.onChange(currentFilterState);

            }
        });
    }

    private void initIps(Product product) {
        // Same running-maximum and notify-on-release scheme as initFirewall, applied to IPS.
        int maxIps = product.getIps();
        if (maxIps > currentFilterState.maxIps) {
            currentFilterState.maxIps = maxIps;
        }

        SeekBar ipsSeekBar = (SeekBar) view.findViewById(R.id.ipsSeekBar);
        ipsSeekBar.setMax(currentFilterState.maxIps);

        final TextView ipsRangeText = (TextView) view.findViewById(R.id.ipsRangeText);
        ipsRangeText.setText("0 - " + currentFilterState.maxIps);

        ipsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentFilterState.selectedIps = progress;
                ipsRangeText.setText(currentFilterState.selectedIps + " - " + currentFilterState.maxIps);

                }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                filterChangeListener.onChange(currentFilterState);

            }
        });
    }

    private void initUtm(Product product) {
        // Same running-maximum and notify-on-release scheme as initFirewall, applied to UTM.
        int maxUtm = product.getUtm();
        if (maxUtm > currentFilterState.maxUtm) {
            currentFilterState.maxUtm = maxUtm;
        }

        SeekBar utmSeekBar = (SeekBar) view.findViewById(R.id.utmSeekBar);
        utmSeekBar.setMax(currentFilterState.maxUtm);

        final TextView utmRangeText = (TextView) view.findViewById(R.id.utmRangeText);
        utmRangeText.setText("0 - " + currentFilterState.maxUtm);

        utmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentFilterState.selectedUtm = progress;
                utmRangeText.setText(currentFilterState.selectedUtm + " - " + currentFilterState.maxUtm);

                }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                filterChangeListener.onChange(currentFilterState);

            }
        });
    }

    private void initGigabitEthernet(Product product) {
        // Only distinct values are kept: ge counts 8, 4 and 8 give steps [4, 8].
        int value = product.getGe();

        if (!currentFilterState.gigabitEthernetSteps.contains(value)) {
            currentFilterState.gigabitEthernetSteps.add(value);
        }

        // Sorted ascending in natural Integer order, so the first spinner entry is the smallest
        // count present.
        Collections.sort(currentFilterState.gigabitEthernetSteps, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.compareTo(rhs);
            }
        });

        // A new adapter is filled from the full step list on each call, so once the loop over
        // products ends, the spinner lists every distinct value exactly once.
        ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_item);

        for (int i = 0; i < currentFilterState.gigabitEthernetSteps.size(); i++) {
            dataAdapter.add(currentFilterState.gigabitEthernetSteps.get(i));
        }


        Spinner spinner = (Spinner) view.findViewById(R.id.gigabitEthernetSpinner);
        // With a fresh adapter the spinner sits at position 0, the smallest step. Every product
        // has at least that count, so this default threshold removes none of them.
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object value = parent.getAdapter().getItem(position);

                if (value != null && value instanceof Integer) {
                    currentFilterState.selectedGigabitEthernet = (Integer) value;
                    // Unlike the seek bars, a spinner choice is sent to the listener as soon as it
                    // is made.
                    filterChangeListener.onChange(currentFilterState);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initSfp(Product product) {
        // Same distinct, sorted step list and immediate notification as initGigabitEthernet,
        // applied to SFP counts.
        int value = product.getSfp();

        if (!currentFilterState.sfpSteps.contains(value)) {
            currentFilterState.sfpSteps.add(value);
        }

        Collections.sort(currentFilterState.sfpSteps, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.compareTo(rhs);
            }
        });

        ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_item);

        for (int i = 0; i < currentFilterState.sfpSteps.size(); i++) {
            dataAdapter.add(currentFilterState.sfpSteps.get(i));
        }

        Spinner spinner = (Spinner) view.findViewById(R.id.sfpSpinner);
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object value = parent.getAdapter().getItem(position);

                if (value != null && value instanceof Integer) {
                    currentFilterState.selectedSfp = (Integer) value;
                    filterChangeListener.onChange(currentFilterState);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initSfpPlus(Product product) {
        // Same distinct, sorted step list and immediate notification as initGigabitEthernet,
        // applied to SFP+ counts.
        int value = product.getSfpPlus();

        if (!currentFilterState.sfpPlusSteps.contains(value)) {
            currentFilterState.sfpPlusSteps.add(value);
        }

        Collections.sort(currentFilterState.sfpPlusSteps, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.compareTo(rhs);
            }
        });

        ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_item);

        for (int i = 0; i < currentFilterState.sfpPlusSteps.size(); i++) {
            dataAdapter.add(currentFilterState.sfpPlusSteps.get(i));
        }

        Spinner spinner = (Spinner) view.findViewById(R.id.sfpPlusSpinner);
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object value = parent.getAdapter().getItem(position);

                if (value != null && value instanceof Integer) {
                    currentFilterState.selectedSfpPlus = (Integer) value;
                    filterChangeListener.onChange(currentFilterState);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public int getHeaderTextResourceId() {
        return R.string.products_compare;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    /**
     * Empty because all data arrives through setProducts before the view is built.
     */
    @Override
    public void loadData() {

    }

    @Override
    public String getBaseTag() {
        return null;
    }
}
