/*
 * A tablet variant that inherits all behavior from SettingsActivity unchanged.
 */
package com.talvavia.settings;

public class SettingsTabletActivity extends SettingsActivity {

}
