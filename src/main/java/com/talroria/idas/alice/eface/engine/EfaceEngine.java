/*
 * Pairs a writer engine that turns a map into a message with a reader engine that turns a message
 * into a map, each configured from its own template given as a file path or XML text. Templates
 * must be loaded through the create...Engine methods before createMap, createObject or createMsg
 * are used. Each load also points the parsed template definition back at this engine.
 */
package com.talroria.idas.alice.eface.engine;

import java.util.Map;

public class EfaceEngine {

    private XmlReaderEngine readerEngine;
    private XmlWriterEngine writerEngine;
    private String templateName;

    public EfaceEngine() {
        readerEngine = new XmlReaderEngine();
        writerEngine = new XmlWriterEngine();
    }

    /**
     * Writer template comes first in both the argument order and the loading order.
     */
    public void createEngineByFile(String writerPath, String readerPath) {
        createWriterEngineByFile(writerPath);
        createReaderEngineByFile(readerPath);
    }

    public void createEngineByXml(String writerXml, String readerXml) {
        createWriterEngineByXml(writerXml);
        createReaderEngineByXml(readerXml);
    }

    /**
     * Wraps the reader's raw result without copying it.
     */
    public EfaceMap createMap(String msg) {
        return new EfaceMap((Map) readerEngine.createMap(msg));
    }

    /**
     * An EfaceMap is unwrapped so the writer always receives the raw map; any other object is
     * passed on unchanged.
     */
    public String createMsg(Object map) {
        if (map instanceof EfaceMap) {
            map = ((EfaceMap) map).getMap();
        }
        return writerEngine.createMsg(map);
    }

    /**
     * Same reader call as createMap, but returns the raw result unwrapped.
     */
    public Object createObject(String msg) {
        return readerEngine.createMap(msg);
    }

    public void createReaderEngineByFile(String templatePath) {
        readerEngine.parseTemplateFile(templatePath);
        readerEngine.getTemplateDefinition().setEfaceEngine(this);
    }

    public void createReaderEngineByXml(String templateXml) {
        readerEngine.parseTemplateXml(templateXml);
        readerEngine.getTemplateDefinition().setEfaceEngine(this);
    }

    public void createWriterEngineByFile(String templatePath) {
        writerEngine.parseTemplateFile(templatePath);
        writerEngine.getTemplateDefinition().setEfaceEngine(this);
    }

    public void createWriterEngineByXml(String templateXml) {
        writerEngine.parseTemplateXml(templateXml);
        writerEngine.getTemplateDefinition().setEfaceEngine(this);
    }

    public XmlReaderEngine getReaderEngine() {
        return readerEngine;
    }

    public XmlWriterEngine getWriterEngine() {
        return writerEngine;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getTemplateName() {
        return templateName;
    }

}
