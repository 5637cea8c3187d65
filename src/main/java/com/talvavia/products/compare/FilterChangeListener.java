/*
 * Callback through which the filter controls hand each new FilterState to whatever shows the
 * filtered products.
 */
package com.talvavia.products.compare;

public interface FilterChangeListener {

    public void onChange(FilterState filterState);
}
