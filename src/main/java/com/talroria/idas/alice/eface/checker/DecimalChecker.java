/*
 * Rejects leaf values whose string form is not an optionally signed decimal of digits with at most
 * one point; null values and non-leaf tags pass unchanged.
 */
package com.talroria.idas.alice.eface.checker;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;

import java.util.regex.Pattern;

public class DecimalChecker extends CheckerDecorator {
    /**
     * Every part is optional, so "", "+" and "." all match.
     */
    private static Pattern pattern = Pattern.compile("[+-]?\\d*\\.?\\d*");

    public Object check(Object topObject, Object inputValue, Direction direction) {
        Object originalValue = super.check(topObject, inputValue, direction);
        // Concatenating with "" uses the object's toString form, so a BigDecimal that prints in
        // scientific notation, such as 1E+3, fails the pattern.
        if (super.getTag().isLeaf() && originalValue != null && !pattern.matcher("" + originalValue).matches()) {
            throw new EfaceException(direction + "\u62a5\u6587\u8282\u70b9[" + this.getTagName() + "]\u53d6[" + originalValue + "]\u7c7b\u578b\u4e0d\u662fDecimal");
        }
        return originalValue;
    }
}
