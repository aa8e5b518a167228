/*
 * A mutable holder for what is parsed from one template: its root tag, its constants and the hook
 * objects the engine uses. The root tag and the four lists are created with the object and never
 * replaced, so callers fill them by adding to the lists the getters return. The constants map, the
 * name converter and the engine start as null and are set afterwards. Each list keeps insertion
 * order.
 */
package com.talroria.idas.alice.eface.tag;

import com.talroria.idas.alice.eface.base.EfaceMessageSender;
import com.talroria.idas.alice.eface.base.EfaceProcessor;
import com.talroria.idas.alice.eface.base.Interceptor;
import com.talroria.idas.alice.eface.base.NameConverter;
import com.talroria.idas.alice.eface.engine.EfaceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 模板定义: 根节点, 常量, 发送器, 处理器, 拦截器, 名称转换器.
 */
public class TemplateDefinition {

    private final EfaceTag rootTag = new EfaceTag();
    /**
     * Stored as given, without a copy, and null until setConstsMap is called.
     */
    private Map<String, String> constsMap;
    private final List<EfaceMessageSender> senders = new ArrayList<EfaceMessageSender>();
    private final List<EfaceProcessor> processors = new ArrayList<EfaceProcessor>();
    private final List<EfaceProcessor> preProcessors = new ArrayList<EfaceProcessor>();
    private final List<Interceptor> intercepors = new ArrayList<Interceptor>();
    private NameConverter nameConverter;
    /**
     * Null until setEfaceEngine is called.
     */
    private EfaceEngine efaceEngine;

    public EfaceTag getRootTag() {
        return rootTag;
    }

    public Map<String, String> getConstsMap() {
        return constsMap;
    }

    public void setConstsMap(Map<String, String> constsMap) {
        this.constsMap = constsMap;
    }

    public List<EfaceMessageSender> getSenders() {
        return senders;
    }

    public List<EfaceProcessor> getProcessors() {
        return processors;
    }

    public List<EfaceProcessor> getPreProcessors() {
        return preProcessors;
    }

    public List<Interceptor> getIntercepors() {
        return intercepors;
    }

    public NameConverter getNameConverter() {
        return nameConverter;
    }

    public void setNameConverter(NameConverter nameConverter) {
        this.nameConverter = nameConverter;
    }

    public EfaceEngine getEfaceEngine() {
        return efaceEngine;
    }

    public void setEfaceEngine(EfaceEngine efaceEngine) {
        this.efaceEngine = efaceEngine;
    }
}
