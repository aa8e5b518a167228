/*
 * The default for converters: a blank range segment is not an allowed value.
 */
package com.talroria.idas.alice.eface.range;

public abstract class TypeConverterBase<T> implements TypeConverter<T> {

    public boolean allowBlank() {
        return false;
    }
}
