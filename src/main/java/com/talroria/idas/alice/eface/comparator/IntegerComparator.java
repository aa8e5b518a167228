/*
 * Compares values as int after string conversion, with the same empty-string ordering as the
 * decimal comparator.
 */
package com.talroria.idas.alice.eface.comparator;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.AbstractValueComparator;

public class IntegerComparator extends AbstractValueComparator {
    @Override
    public int compareTo(Object v1, Object v2) {
        if ("".equals(v1)) {
            return -1;
        }
        if ("".equals(v2)) {
            return 0;
        }
        // Order is numeric, so "10" ranks above "9". Text outside int range, such as "2147483648",
        // makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(v1 + "").compareTo(Integer.valueOf(v2 + ""));
    }

    @Override
    public boolean check(Object val) {
        // The empty string is valid; other values go through Strings.isInteger on their string
        // form.
        if ("".equals(val)) {
            return true;
        }
        return Strings.isInteger(val + "");
    }
}
