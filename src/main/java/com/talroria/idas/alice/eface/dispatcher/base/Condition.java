/*
 * A key and value pair bean whose fields stay null until they are set. DispatcherDefinition holds
 * a list of these.
 */
package com.talroria.idas.alice.eface.dispatcher.base;

/**
 * 分发条件: 报文中&lt;key&gt;节点的文本等于value.
 */
public class Condition {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
