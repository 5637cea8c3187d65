/*
 * Reuses the support job detail screen as is, adding no behaviour.
 */
package com.talvavia.support;

public class SupportJobDetailTabletActivity extends SupportJobDetailActivity {
}
