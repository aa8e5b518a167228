/*
 * Converts values to Double through one lazily created shared instance: a Double passes through
 * unchanged, null stays null, and anything else is parsed from its toString() text, so non-numeric
 * text raises NumberFormatException.
 */
package com.talroria.idas.alice.eface.converter;

import com.talroria.idas.alice.eface.range.TypeConverter;
import com.talroria.idas.alice.eface.range.TypeConverterBase;

public final class DecimalConverter extends TypeConverterBase<Double> {

    private DecimalConverter() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * once under the JVM's class-initialization locking.
     */
    private static class SingletonCreate {
        private static final DecimalConverter instance = new DecimalConverter();
    }

    public static TypeConverter getInstance() {
        return SingletonCreate.instance;
    }

    @Override
    public Double convert(Object target) {
        if (target == null) {
            return null;
        }
        if (target instanceof Double) {
            return (Double) target;
        } else {
            return Double.valueOf(target.toString());
        }
    }
}
