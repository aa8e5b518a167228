/*
 * Rejects values of a tag whose GBK byte length exceeds the configured limit, measuring each list
 * element or the single value after base-class truncation.
 */
package com.talroria.idas.alice.eface.checker.length;

import com.talroria.idas.alice.eface.base.EfaceException;

import java.util.List;

/**
 * 最大大小
 */
public class MaxLengthChecker extends BaseLengthChecker {

    @Override
    public Object check(Object value) {
        value = super.check(value);
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (Object eleVal : list) {
                checkMaxlength(eleVal);
            }
        } else {
            checkMaxlength(value);
        }
        return value;
    }

    private void checkMaxlength(Object val) {
        // Null passes, and the measure drops a trailing ".0", so with a limit of 3 the Double
        // 123.0 passes while "1234" fails.
        if (val != null && getLength(val) > length) {
            throw new EfaceException(tag.getTagName() + "的值" + val + "超过最大字节长度" + length);
        }
    }

}
