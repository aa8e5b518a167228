/*
 * A plain string-to-string mapping, and TemplateDefinition holds a single instance of it.
 */
package com.talroria.idas.alice.eface.base;

/**
 * 将tag名称转换为类名或属性名.
 */
public interface NameConverter {

    String convert(String name);
}
