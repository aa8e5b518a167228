/*
 * Converts a tag name into a class or property name by passing it to Strings.uncapitalize.
 */
package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.core.lang.Strings;

/**
 * 将tag名称转换为类名或属性名.
 */
public class UncapitalizeNameConverter implements NameConverter {

    public String convert(String name) {
        return Strings.uncapitalize(name);
    }

}
