/*
 * Turns range values into Date objects. Null passes through, a Date is returned as it is, and any
 * other value is parsed from its string form with the pattern fixed at construction.
 */
package com.talroria.idas.alice.eface.converter;

import com.talroria.idas.alice.core.lang.Dates;
import com.talroria.idas.alice.eface.range.TypeConverterBase;

import java.util.Date;

public final class DateConverter extends TypeConverterBase<Date> {

    private final String pattern;

    public DateConverter(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public Date convert(Object target) {
        if (target == null) {
            return null;
        }
        if (target instanceof Date) {
            return (Date) target;
        }
        return Dates.parse(target.toString(), pattern);
    }
}
