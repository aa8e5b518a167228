/*
 * Compares and validates values as doubles after turning them into strings, with the empty string
 * handled separately.
 */
package com.talroria.idas.alice.eface.comparator;

import com.talroria.idas.alice.eface.base.AbstractValueComparator;

public class DecimalComparator extends AbstractValueComparator {

    @Override
    public int compareTo(Object v1, Object v2) {
        // An empty v1 ranks below anything, even another empty value, while an empty v2 with a
        // non-empty v1 counts as equal. Other values that fail to parse throw
        // NumberFormatException.
        if ("".equals(v1)) {
            return -1;
        }
        if ("".equals(v2)) {
            return 0;
        }
        return Double.valueOf(v1 + "").compareTo(Double.valueOf(v2 + ""));
    }

    @Override
    public boolean check(Object val) {
        if ("".equals(val)) {
            return true;
        }
        // Any text Double.valueOf accepts passes, such as "1e3" or "NaN"; a null becomes "null"
        // and fails.
        try {
            Double.valueOf(val + "");
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
