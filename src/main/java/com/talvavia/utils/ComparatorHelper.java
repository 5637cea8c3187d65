/*
 * Compares strings with the default-locale Collator at primary strength after lowercasing, so
 * differences in case and accents are ignored.
 */
package com.talvavia.utils;

import java.text.Collator;

public class ComparatorHelper {
    public static int compareNaturalStrings(String string1, String string2) {
        string1 = string1.toLowerCase();
        string2 = string2.toLowerCase();

        Collator instance = Collator.getInstance();
        instance.setStrength(Collator.PRIMARY);

        return instance.compare(string1, string2);
    }
}
