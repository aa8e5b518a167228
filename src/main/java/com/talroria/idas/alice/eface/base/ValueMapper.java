/*
 * Returns the value to use in place of a field value, given the engine, top object, parent, tag
 * and direction.
 */
package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.eface.engine.XmlBaseEngine;
import com.talroria.idas.alice.eface.tag.EfaceTag;

/**
 * 字段值映射器.
 */
public interface ValueMapper {

    Object map(XmlBaseEngine engine, Object topObject, Object parent, Object value, EfaceTag tag, Direction direction);
}
