package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.eface.comparator.DecimalComparator;
import com.talroria.idas.alice.eface.comparator.IntegerComparator;
import com.talroria.idas.alice.eface.comparator.LongComparator;
import com.talroria.idas.alice.eface.comparator.StringComparator;

/**
 * 值比较器.
 */
public interface ValueComparator {

    /**
     * Indexed by EfaceTag.Type.ordinal(): NONE, INTEGER, STRING, DECIMAL, DATE, LONG; NONE and DATE
     * (formatted text) compare as strings.
     */
    ValueComparator[] COMPARATORS = {new StringComparator(), new IntegerComparator(), new StringComparator(),
            new DecimalComparator(), new StringComparator(), new LongComparator()};

    boolean check(Object val);

    boolean check(Object maxValue, Object minValue);

    /**
     * Negative, zero or positive, as for Comparable.
     */
    int compareTo(Object v1, Object v2);
}
