package com.talroria.idas.alice.eface.base;

public abstract class AbstractValueComparator implements ValueComparator {

    public boolean check(Object maxValue, Object minValue) {
        // Two empty strings are rejected outright, before the single-value checks run.
        if ("".equals(maxValue) && "".equals(minValue)) {
            return false;
        }

        // Valid only when both values pass and the min does not compare above the max by this
        // ordering.
        return check(maxValue) && check(minValue)
                && compareTo(minValue, maxValue) <= 0;
    }

}
