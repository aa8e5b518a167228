/*
 * Instantiates classes named in text specifications such as "p.Q(a, b)" through Clazz.newInstance.
 * When the created object is an ExtraInfoSetter, the parenthesised arguments are handed to it as
 * strings, or an empty array if there are none. Objects of other types are returned without
 * further setup. createObject reads one whole specification, while createObjects scans a string
 * for any number of them.
 */
package com.talroria.idas.alice.eface.util;

import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.ExtraInfoSetter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ExtraInfoUtils {

    /**
     * Matches a dotted word-character name, optionally followed by a parenthesised comma list of
     * words. In "x.Y(a, b) z.W" it finds "x.Y(a, b)" and then "z.W".
     */
    private static final Pattern classWithParams = Pattern.compile("\\w+(\\.\\w+)*\\s*(\\(\\s*\\w+\\s*(,\\s*\\w+\\s*)*\\))?");

    public static Object createObject(final String value) {
        final String trimmedData = Strings.trim(value);
        // Arguments are recognised only when '(' appears after the first two characters and the
        // text ends in ')'. For "p.Q(a,b)" the class is "p.Q" and the arguments come from "a,b".
        boolean hasParam = Strings.indexOf(trimmedData, '(') > 1 && Strings.endsWith(trimmedData, ")");
        Object object;
        if (hasParam) {
            final int index = trimmedData.indexOf('(');
            object = Clazz.newInstance(trimmedData.substring(0, index));
        }
        else {
            object = Clazz.newInstance(trimmedData);
        }
        if (object instanceof ExtraInfoSetter) {
            ExtraInfoSetter setter = (ExtraInfoSetter)object;
            if (hasParam) {
                final int index = trimmedData.indexOf('(');
                setter.setExtraInfo(Strings.split(Strings.substring(trimmedData, index + 1, trimmedData.length() - 1), ",", true));
            }
            else {
                // With no arguments the setter gets an empty array, never null.
                setter.setExtraInfo(new String[0]);
            }
        }
        return object;
    }

    public static List<Object> createObjects(final String value) {
        final List<Object> list = new ArrayList<Object>();
        final Matcher m = classWithParams.matcher(value);
        while (m.find()) {
            final String v = m.group();
            final int index = v.indexOf('(');
            final String key = index < 0 ? v : v.substring(0, index);
            final Object object = Clazz.newInstance(key);
            // Objects are added in the order their specifications appear in the string, before any
            // arguments are set.
            list.add(object);
            if (object instanceof ExtraInfoSetter) {
                final ExtraInfoSetter setter = (ExtraInfoSetter)object;
                // Every match starts with a word character, so a '(' that is present is always at
                // index 1 or more.
                if (index > 0) {
                    setter.setExtraInfo(Strings.split(v.substring(index + 1, v.length() - 1)));
                }
                else {
                    setter.setExtraInfo(new String[0]);
                }
            }
        }
        return list;
    }
}
