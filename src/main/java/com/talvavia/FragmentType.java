/*
 * The three layout kinds a fragment reports; BaseFragment defaults to FULL.
 */
package com.talvavia;

public enum FragmentType {
	FULL, LIST, DETAIL
}
