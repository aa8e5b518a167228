/*
 * Picks a length rule from the tag property: a leading V or v selects a maximum-length checker,
 * and a leading F or f selects a fixed-length checker. The whole property string goes to that
 * checker to read the length. Only leaf tags are checked, and the length checker's return value
 * replaces the value.
 */
package com.talroria.idas.alice.eface.checker;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.checker.length.BaseLengthChecker;
import com.talroria.idas.alice.eface.checker.length.FixedLengthChecker;
import com.talroria.idas.alice.eface.checker.length.MaxLengthChecker;

public class LengthChecker extends CheckerDecorator {
    private BaseLengthChecker lengthChecker;

    @Override
    public void setTagProperty(String propVal) {
        super.setTagProperty(propVal);
        // getTag must be set before this call, because the chosen checker receives the tag at this
        // point; an empty property falls through to the error branch.
        if (propVal.startsWith("V") || propVal.startsWith("v")) {
            this.lengthChecker = new MaxLengthChecker();
            this.lengthChecker.setTag(super.getTag());
            this.lengthChecker.setLength(propVal);
        } else if (propVal.startsWith("F") || propVal.startsWith("f")) {
            this.lengthChecker = new FixedLengthChecker();
            this.lengthChecker.setTag(super.getTag());
            this.lengthChecker.setLength(propVal);
        } else {
            throw new EfaceException(super.getTagName() + "\u7684\u8282\u70b9\u5c5e\u6027length\u53d6\u503c\u4e0d\u662fVx\u6216\u8005Fx\u5f62\u5f0f");
        }
    }

    public Object check(Object topObject, Object inputValue, Direction direction) {
        Object value = super.check(topObject, inputValue, direction);
        if (super.getTag().isLeaf()) {
            return this.lengthChecker.check(value);
        }
        return value;
    }
}
