package com.talvavia.products;

/**
 * Products tablet activity.
 */
public class ProductTabletActivity extends ProductActivity {
}
