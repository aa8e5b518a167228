/*
 * Compiles the tag property as a regular expression once, when the property is set, and requires
 * the string form of every checked value to match it completely.
 */
package com.talroria.idas.alice.eface.checker;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexChecker extends CheckerDecorator {
    private Pattern pattern;

    @Override
    public void setTagProperty(String propVal) {
        super.setTagProperty(propVal);
        try {
            // A bad pattern therefore fails at configuration time rather than on the first check.
            this.pattern = Pattern.compile(propVal);
        } catch (PatternSyntaxException e) {
            throw new EfaceException(super.getTagName() + "\u7684\u8282\u70b9\u5c5e\u6027regex\u53d6\u503c\u4e0d\u662f\u5408\u6cd5\u7684\u6b63\u5219\u8868\u8fbe\u5f0f");
        }
    }

    public Object check(Object topObject, Object inputValue, Direction direction) {
        Object originalValue = super.check(topObject, inputValue, direction);
        // matches() needs the whole string to match, not a substring; a null value becomes the
        // text "null" and is tested like any other string, so the pattern [0-9]+ rejects it.
        if (!this.pattern.matcher("" + originalValue).matches()) {
            throw new EfaceException(direction + "\u62a5\u6587\u8282\u70b9[" + this.getTagName() + "]\u7684\u503c[" + originalValue + "]\u4e0d\u5339\u914d\u6b63\u5219\u8868\u8fbe\u5f0f[" + super.getTagProperty() + "]");
        }
        return originalValue;
    }
}
