/*
 * A stateless Long converter whose single instance the nested holder class creates on the first
 * getInstance call. Null stays null and a Long is returned unchanged.
 */
package com.talroria.idas.alice.eface.converter;

import com.talroria.idas.alice.eface.range.TypeConverter;
import com.talroria.idas.alice.eface.range.TypeConverterBase;

public final class LongConverter extends TypeConverterBase<Long> {

    private LongConverter() {
    }

    private static class SingletonCreate {
        private static final LongConverter instance = new LongConverter();
    }

    public static TypeConverter getInstance() {
        return SingletonCreate.instance;
    }

    @Override
    public Long convert(Object target) {
        if (target == null) {
            return null;
        }
        if (target instanceof Long) {
            return (Long) target;
        }
        // An Integer 5 becomes 5L by way of its text, while text that is not integral, such as
        // "1.5", throws NumberFormatException.
        return Long.valueOf(target.toString());
    }
}
