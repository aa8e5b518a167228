/*
 * A stateless Integer converter with one shared instance, which the nested holder class creates on
 * the first getInstance call. Null passes through and an Integer is returned unchanged.
 */
package com.talroria.idas.alice.eface.converter;

import com.talroria.idas.alice.eface.range.TypeConverter;
import com.talroria.idas.alice.eface.range.TypeConverterBase;

public final class IntegerConverter extends TypeConverterBase<Integer> {

    private IntegerConverter() {
    }

    private static class SingletonCreate {
        private static final IntegerConverter instance = new IntegerConverter();
    }

    public static TypeConverter getInstance() {
        return SingletonCreate.instance;
    }

    @Override
    public Integer convert(Object target) {
        if (target == null) {
            return null;
        }
        if (target instanceof Integer) {
            return (Integer) target;
        }
        // Other types go through their text, so "007" gives 7, while "7.0" throws
        // NumberFormatException.
        return Integer.valueOf(target.toString());
    }
}
