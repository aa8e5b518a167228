/*
 * Restricts values to a set of ranges parsed from the tag property with the tag's own type
 * converter, so the tag and its type must be set before setTagProperty. Unlike the type checkers,
 * it checks every value, leaf or not, by casting it to Comparable.
 */
package com.talroria.idas.alice.eface.checker;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.exception.EfaceInvalidExpressionException;
import com.talroria.idas.alice.eface.range.Range;
import com.talroria.idas.alice.eface.range.RangeParser;

public class RangeChecker extends CheckerDecorator {
    private Range[] ranges;

    public void setRanges(String propVal) {
        try {
            this.ranges = RangeParser.parse(propVal, super.getTag().getTypeConverter());
        } catch (EfaceException e) {
            throw e;
        } catch (Exception e) {
            throw new EfaceInvalidExpressionException(propVal + "\u5b9a\u4e49\u9519\u8bef!", e);
        }
    }

    @Override
    public void setTagProperty(String propVal) {
        super.setTagProperty(propVal);
        this.setRanges(propVal);
    }

    public Object check(Object topObject, Object inputValue, Direction direction) {
        Object originalValue = super.check(topObject, inputValue, direction);
        // The value must be Comparable or the cast throws ClassCastException; the same converter
        // used for parsing is passed along for the comparison.
        if (!Range.inRange(this.ranges, (Comparable) originalValue, this.getTag().getTypeConverter())) {
            throw new EfaceException(this.getTagName() + "\u53d6\u503c [" + originalValue + "]\u4e0d\u5728\u53d6\u503c\u8303\u56f4 [" + super.getTagProperty() + "]\u5185");
        }
        return originalValue;
    }
}
