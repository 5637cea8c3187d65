/*
 * Holds the mutable filter for the compare screen. Each of seven attributes has a min, a selected
 * threshold and a max, all starting at 0. Three of them also keep a sorted list of distinct step
 * values. One instance is shared by reference: the filter fragment writes to it and the listener
 * reads it.
 */
package com.talvavia.products.compare;

import java.util.ArrayList;

public class FilterState {

    public Integer minFirewall = 0;
    public Integer selectedFirewall = 0;
    public Integer maxFirewall = 0;

    public Integer minVpn = 0;
    public Integer selectedVpn = 0;
    public Integer maxVpn = 0;

    public Integer minIps = 0;
    public Integer selectedIps = 0;
    public Integer maxIps = 0;

    public Integer minUtm = 0;
    public Integer selectedUtm = 0;
    public Integer maxUtm = 0;

    public Integer minGigabitEthernet = 0;
    public Integer selectedGigabitEthernet = 0;
    public Integer maxGigabitEthernet = 0;
    public ArrayList<Integer> gigabitEthernetSteps = new ArrayList<>();

    public Integer minSfp = 0;
    public Integer selectedSfp = 0;
    public Integer maxSfp = 0;
    public ArrayList<Integer> sfpSteps = new ArrayList<>();

    public Integer minSfpPlus = 0;
    public Integer selectedSfpPlus = 0;
    public Integer maxSfpPlus = 0;
    public ArrayList<Integer> sfpPlusSteps = new ArrayList<>();
}
