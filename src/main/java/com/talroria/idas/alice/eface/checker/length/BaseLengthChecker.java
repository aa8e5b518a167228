/*
 * Holds a byte-length limit for one tag and applies GBK truncation to message values.
 * FixedLengthChecker and MaxLengthChecker call check here first and then measure the result with
 * getLength. setTag must come before setLength and check, because both read the tag.
 */
package com.talroria.idas.alice.eface.checker.length;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.tag.EfaceTag;

import java.util.ArrayList;
import java.util.List;

public class BaseLengthChecker {

    protected int length;
    protected EfaceTag tag;

    public void setTag(EfaceTag tag) {
        this.tag = tag;
    }

    /**
     * The first character is skipped and the rest must be decimal digits, so "x12" gives 12 and
     * "12" gives 2; an empty or one-character string is rejected. Digits beyond int range make
     * parseInt throw NumberFormatException.
     */
    public void setLength(String s) {
        if (s.length() <= 1) {
            throw new EfaceException(tag.getTagName() + " length属性 " + s + "格式不正确");
        }
        String lenStr = s.substring(1);
        if (!lenStr.matches("[0-9]+")) {
            throw new EfaceException(tag.getTagName() + " length属性 " + s + "格式不正确");
        }
        this.length = Integer.parseInt(lenStr, 10);
    }

    /**
     * Numbers are returned unchanged. Other values are cut to at most length GBK bytes only when
     * the tag allows truncation, and the returned value replaces the input. A List is cut item by
     * item.
     */
    public Object check(Object value) {
        if (value instanceof Number) {
            return value;
        }
        if (value instanceof List) {
            // Lists are rebuilt as a new list of checked elements, recursing into nested lists, so
            // callers must use the returned object.
            List<Object> list = new ArrayList<Object>();
            for (Object eleVal : (List<?>) value) {
                list.add(check(eleVal));
            }
            return list;
        }
        if (value != null) {
            // Non-number values are measured through their string form in GBK bytes, where each
            // Chinese character takes two bytes.
            String valStr = "" + value;
            if (tag.isTruncated()) {
                if (Strings.getGBKBytes(valStr).length > length) {
                    return Strings.substrbGBK(valStr, length);
                }
            }
        }
        return value;
    }

    /**
     * Counts a value's GBK bytes after dropping a trailing ".0", so a Double 12.0 counts as "12",
     * 2 bytes, the same as the integer it holds.
     */
    protected int getLength(Object val) {
        String valStr = "" + val;
        if (valStr.endsWith(".0")) {
            valStr = Strings.substringBeforeLast(valStr, ".0");
        }
        return Strings.getGBKBytes(valStr).length;
    }
}
