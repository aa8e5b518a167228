/*
 * Follows the same flow as the integer check but uses Strings.isLong: leaf values whose string
 * form it rejects raise an EfaceException, while null values and non-leaf tags pass unchanged.
 */
package com.talroria.idas.alice.eface.checker;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;

public class LongChecker extends CheckerDecorator {
    public Object check(Object topObject, Object inputValue, Direction direction) {
        Object originalValue = super.check(topObject, inputValue, direction);
        if (super.getTag().isLeaf() && originalValue != null && !Strings.isLong("" + originalValue)) {
            throw new EfaceException(direction + "\u62a5\u6587\u8282\u70b9[" + this.getTagName() + "]\u53d6[" + originalValue + "]\u7c7b\u578b\u4e0d\u662fLong");
        }
        return originalValue;
    }
}
