/*
 * SupportActivity subclass with no members, so it behaves exactly like SupportActivity.
 */
package com.talvavia.support;

public class SupportTabletActivity extends SupportActivity {

}
