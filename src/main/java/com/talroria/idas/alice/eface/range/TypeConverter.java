package com.talroria.idas.alice.eface.range;

/**
 * 范围表达式数值的类型转换器.
 */
public interface TypeConverter<T> {

    /**
     * Range.inRange converts the checked value with this before comparing.
     */
    T convert(Object target);

    /**
     * Whether a blank range segment is an allowed value.
     */
    boolean allowBlank();
}
