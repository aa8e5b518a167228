/*
 * Orders values lexicographically as Strings, so "10" comes before "9", and check accepts any
 * value. Both arguments to compareTo must be non-null Strings, or it throws.
 */
package com.talroria.idas.alice.eface.comparator;

import com.talroria.idas.alice.eface.base.AbstractValueComparator;

public class StringComparator extends AbstractValueComparator {

    @Override
    public int compareTo(Object v1, Object v2) {
        return ((String) v1).compareTo((String) v2);
    }

    @Override
    public boolean check(Object val) {
        return true;
    }
}
