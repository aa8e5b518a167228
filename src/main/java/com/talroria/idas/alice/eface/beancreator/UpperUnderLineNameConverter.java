/*
 * Turns names like ORDER_ID into camel case. It lowercases the name, splits it on underscores and
 * passes each segment through Strings.capitalize. It then joins the segments and passes the result
 * through Strings.uncapitalize.
 */
package com.talroria.idas.alice.eface.beancreator;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.NameConverter;

/**
 * 将大写的下划线名称转换为首字母小写的驼峰式名称.
 */
public class UpperUnderLineNameConverter implements NameConverter {

    public String convert(String name) {
        int skipIndex = 0;
        int nextUnderLineIndex = 0;
        String lowerName = name.toLowerCase();
        StringBuffer jname = new StringBuffer(lowerName.length());
        nextUnderLineIndex = lowerName.indexOf('_', 0);
        // indexOf returns -1 or a position at least skipIndex, so the loop runs once per
        // underscore. For order_id it handles order here and leaves id for the tail check. Leading
        // or adjacent underscores give empty segments, and a trailing underscore leaves no tail.
        while (nextUnderLineIndex >= skipIndex) {
            jname.append(Strings.capitalize(lowerName.substring(skipIndex, nextUnderLineIndex)));
            skipIndex = nextUnderLineIndex + 1;
            nextUnderLineIndex = lowerName.indexOf('_', skipIndex);
        }
        if (skipIndex < lowerName.length()) {
            jname.append(Strings.capitalize(lowerName.substring(skipIndex)));
        }

        return Strings.uncapitalize(jname.toString());
    }

}
