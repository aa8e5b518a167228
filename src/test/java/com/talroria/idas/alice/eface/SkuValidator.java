/*
 * A validator that gets its prefixes through setExtraInfo. A value passes when its text starts
 * with any prefix; otherwise validate throws an EfaceException naming the tag.
 */
package com.talroria.idas.alice.eface;

import com.talroria.idas.alice.eface.base.Direction;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.ExtraInfoSetter;
import com.talroria.idas.alice.eface.base.ValueValidator;
import com.talroria.idas.alice.eface.tag.EfaceTag;

/** Caller validator of eface/order/Order_Req.xml: the value must start with one of the given prefixes. */
public class SkuValidator implements ValueValidator, ExtraInfoSetter {
    private String[] prefixes;

    /**
     * validate needs the prefixes set first; ExtraInfoUtils.createObject passes the parenthesised
     * arguments here.
     */
    public void setExtraInfo(String[] info) {
        prefixes = info;
    }

    public void validate(Object topObject, Object value, EfaceTag tag, Direction direction) {
        for (String p : prefixes) {
            // String.valueOf compares non-string values by their text; a null value becomes
            // "null".
            if (String.valueOf(value).startsWith(p)) {
                return;
            }
        }
        // The tag is read only on this path, so a passing value can be checked with a null tag.
        throw new EfaceException(tag.getTagName() + " bad sku " + value);
    }
}
