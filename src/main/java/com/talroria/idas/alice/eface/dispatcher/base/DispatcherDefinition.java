/*
 * A bean that pairs a Worker class with the Conditions that select it. The list is stored exactly
 * as passed, not copied, and it stays null until setConditions is called.
 */
package com.talroria.idas.alice.eface.dispatcher.base;

import java.util.List;

/**
 * 一个dispatcher: 条件全部满足时使用的worker类.
 */
public class DispatcherDefinition {

    private Class<? extends Worker> workerClass;
    private List<Condition> conditions;

    public Class<? extends Worker> getWorkerClass() {
        return workerClass;
    }

    public void setWorkerClass(Class<? extends Worker> workerClass) {
        this.workerClass = workerClass;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }
}
