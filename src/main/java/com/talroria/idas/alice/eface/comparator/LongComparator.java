/*
 * Compares values as long after string conversion; an empty v1 ranks below, and an empty v2 counts
 * as equal.
 */
package com.talroria.idas.alice.eface.comparator;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.AbstractValueComparator;

public class LongComparator extends AbstractValueComparator {

    @Override
    public int compareTo(Object v1, Object v2) {
        if ("".equals(v1)) {
            return -1;
        }
        if ("".equals(v2)) {
            return 0;
        }
        // Text beyond long range or with a decimal point makes Long.valueOf throw
        // NumberFormatException, so "5.0" throws.
        return Long.valueOf(v1 + "").compareTo(Long.valueOf(v2 + ""));
    }

    @Override
    public boolean check(Object val) {
        // The empty string is valid; other values are checked by Strings.isLong on their string
        // form.
        if ("".equals(val)) {
            return true;
        }
        return Strings.isLong(val + "");
    }
}
