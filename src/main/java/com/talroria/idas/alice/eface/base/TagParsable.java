/*
 * Hands the created object the dom4j Element that declared it, so the object reads its own
 * settings.
 */
package com.talroria.idas.alice.eface.base;

import org.dom4j.Element;

/**
 * 指令节点(_sender等)创建的对象读取自身节点.
 */
public interface TagParsable {

    void parse(Element element);
}
