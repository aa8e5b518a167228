/*
 * Turns range values into text with toString and keeps null as null, using one lazily created
 * shared instance. It is the only converter here that overrides allowBlank to return true.
 * getInstance returns the raw TypeConverter type, so callers get Object back from convert.
 */
package com.talroria.idas.alice.eface.converter;

import com.talroria.idas.alice.eface.range.TypeConverter;
import com.talroria.idas.alice.eface.range.TypeConverterBase;

public final class StringConverter extends TypeConverterBase<String> {

    private StringConverter() {
    }

    private static class SingletonCreate {
        private static final StringConverter instance = new StringConverter();
    }

    public static TypeConverter getInstance() {
        return SingletonCreate.instance;
    }

    @Override
    public String convert(Object target) {
        return target == null ? null : target.toString();
    }

    /**
     * A blank segment of a String range is the allowed value "".
     */
    @Override
    public boolean allowBlank() {
        return true;
    }
}
