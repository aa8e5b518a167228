/*
 * Turns a comma-separated range expression into an array of Range objects, converting each bound
 * with the given TypeConverter. Each segment is a single value, start~end, start~ or ~end.
 * createRange picks the Range factory according to which side of the ~ is empty.
 */
package com.talroria.idas.alice.eface.range;

import com.talroria.idas.alice.core.exception.InvalidExpressionException;
import com.talroria.idas.alice.core.lang.Strings;

import java.util.ArrayList;

/**
 * 范围表达式解析器
 *
 */
public abstract class RangeParser {

    /**
     * 将范围表达式解析为范围对象数组
     *
     * @param s         范围表达式
     * @param converter [范围表达式的数值]的类型转换器，比如Integer、Double或者String等
     * @return 范围对象数组
     */
    @SuppressWarnings("unchecked")
    public static Range[] parse(String s, TypeConverter converter) {
        String[] segments = Strings.split(s, ",", false);
        ArrayList ranges = new ArrayList();
        for (String str : segments) {
            // Blank segments are skipped unless the converter allows blanks; an allowed blank
            // segment is trimmed and converted as a single value.
            if (converter.allowBlank() || !Strings.isBlank(str)) {
                str = Strings.trim(str);
                if ("~".equals(str)) {
                    throw new InvalidExpressionException(s + "范围表达式非法，不允许独立的~符号存在");
                }

                // Only the first ~ splits a segment, so "1~5~9" gives start "1" and end "5~9",
                // which goes to the converter as it is.
                int pos = str.indexOf('~');
                if (pos < 0) {
                    ranges.add(Range.createSingleValueRange(str, converter.convert(str)));
                } else {
                    String start = Strings.trim(str.substring(0, pos));
                    pos++;
                    String end = Strings.trim(str.substring(pos));
                    ranges.add(createRange(s, converter, str, start, end));
                }
            }
        }
        return (Range[]) ranges.toArray(new Range[ranges.size()]);
    }

    private static Range createRange(String s, TypeConverter converter, String str, String start, String end) {
        // A lone ~ was rejected earlier, so at least one side is non-empty here. For example,
        // "~10" gives an end-only range, "3~" a start-only range and "3~10" both bounds, and each
        // Range keeps the raw segment str.
        return Strings.isEmpty(start) ? Range.createOnlyEndRange(str, converter.convert(end)) :
                (Strings.isEmpty(end) ? Range.createOnlyStartRange(str, converter.convert(start)) :
                        Range.createStartEndRange(str, converter.convert(start), converter.convert(end)));
    }

}
