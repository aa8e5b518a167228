/*
 * Requires each value of a tag to have exactly the configured GBK byte length, measured after the
 * base class has truncated it.
 */
package com.talroria.idas.alice.eface.checker.length;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.EfaceException;

import java.util.List;

/**
 * 固定大小
 */
public class FixedLengthChecker extends BaseLengthChecker {

    @Override
    public Object check(Object value) {
        value = super.check(value);
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (Object eleVal : list) {
                checkFixedLength(eleVal);
            }
        } else {
            // A lone value is skipped when it is null or empty unless the tag is required, and a
            // required null then fails in checkFixedLength. List elements get no such exemption,
            // so a null or wrong-length element fails.
            if (tag.isRequired()|| (value != null && !Strings.isEmpty("" + value))){
                checkFixedLength(value);
            }
        }
        return value;
    }

    private void checkFixedLength(Object val) {
        if (val == null ||getLength(val) != length) {
            throw new EfaceException(tag.getTagName() + "的值" + val + "不具有固定字节长度" + length);
        }
    }

}
