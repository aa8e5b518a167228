/*
 * TemplateDefinition keeps implementations in two separate lists, processors and preProcessors,
 * and each call receives the whole message context.
 */
package com.talroria.idas.alice.eface.base;

import com.talroria.idas.alice.eface.engine.XmlBaseEngine;
import com.talroria.idas.alice.eface.tag.EfaceTag;

/**
 * 报文处理器: target是读取时的原始报文, 生成前为null, 生成后为生成的报文.
 */
public interface EfaceProcessor {

    void process(XmlBaseEngine engine, Object topObject, EfaceTag rootTag, String target, Direction direction);
}
