/*
 * Validates leaf values against a strict SimpleDateFormat pattern taken from the tag property, and
 * renders Date values as strings in that pattern. After checking a leaf it records the pattern on
 * the top-level object, as a Map entry or a bean field named by the tag's converted name plus the
 * _datefmt suffix. The constructor sets the property directly, so the pattern is compiled before
 * any tag is attached, and an invalid pattern there is reported under the tag name "NULL".
 */
package com.talroria.idas.alice.eface.checker;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.core.util.Reflections;
import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DateChecker extends CheckerDecorator {
    public static final String DatefmtSuffix = "_datefmt";
    private SimpleDateFormat fmt;

    public DateChecker(String defStr) {
        setTagProperty(defStr);
    }

    @Override
    public void setTagProperty(String strfmt) {
        super.setTagProperty(strfmt);
        try {
            this.fmt = new SimpleDateFormat(strfmt);
            // Non-lenient parsing rejects out-of-range fields such as a month of 13 instead of
            // rolling them over into the next unit.
            this.fmt.setLenient(false);
        } catch (IllegalArgumentException illegalArgumentException) {
            throw new EfaceException(super.getTagName() + "\u7684\u8282\u70b9\u5c5e\u6027type\u53d6\u503c[" + strfmt + "]Date\u683c\u5f0f\u5b9a\u4e49\u4e0d\u6b63\u786e");
        }
    }

    @Override
    public Object check(Object topObject, Object inputValue, Direction direction) {
        Object value = super.check(topObject, inputValue, direction);
        if (super.getTag().isLeaf()) {
            if (value instanceof String) {
                try {
                    String strValue = (String) value;
                    // An empty string on a tag that is not required is returned unchecked, and
                    // because the method returns early, the pattern is not recorded on topObject.
                    if (!super.getTag().isRequired() && Strings.isEmpty(strValue)) {
                        return value;
                    }
                    Date dt = this.fmt.parse(strValue);
                    // parse stops at the first character it cannot use, so input with trailing
                    // text still parses but formats back differently; the round-trip comparison
                    // rejects such input.
                    if (!this.fmt.format(dt).equals(value)) {
                        throw new EfaceException(this.getTagName() + "\u7684\u503c " + value + "\u4e0d\u7b26\u5408\u65e5\u671f\u683c\u5f0f" + super.getTagProperty());
                    }
                } catch (ParseException parseException) {
                    throw new EfaceException(this.getTagName() + "\u7684\u503c " + value + "\u4e0d\u7b26\u5408\u65e5\u671f\u683c\u5f0f" + super.getTagProperty());
                }
            } else if (value instanceof Date) {
                // A Date is replaced by its formatted string, so the returned value's type differs
                // from the input.
                value = this.fmt.format((Date) value);
            }
            // Records the pattern under the converted name plus the _datefmt suffix on topObject
            // (a Map entry, or a bean field).
            String fmtName = super.getTag().getConvertedName(super.getTag().getTemplateDefinition()) + DatefmtSuffix;
            if (topObject instanceof Map) {
                ((Map) topObject).put(fmtName, super.getTagProperty());
            } else {
                Reflections.setFieldValue(topObject, fmtName, super.getTagProperty());
            }
        }
        return value;
    }
}
