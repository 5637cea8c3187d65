package com.talvavia.mygateprotect;

/**
 * MyTalvavia-Activity
 */
public class MyTalvaviaTabletActivity extends MyTalvaviaActivity {

}
