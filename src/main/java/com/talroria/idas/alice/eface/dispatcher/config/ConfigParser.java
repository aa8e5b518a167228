/*
 * Reads a dispatcher configuration XML stream into a list of dispatcher definitions, one per
 * dispatcher child of the root, in document order. Each definition collects its condition
 * key/value pairs and a worker class loaded by name from the worker attribute. A blank attribute,
 * or a class that cannot be loaded or is not a Worker, stops parsing with an EfaceException, so
 * one bad entry rejects the whole file.
 */
package com.talroria.idas.alice.eface.dispatcher.config;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.dispatcher.base.Condition;
import com.talroria.idas.alice.eface.dispatcher.base.DispatcherDefinition;
import com.talroria.idas.alice.eface.dispatcher.base.Worker;
import com.talroria.idas.alice.eface.util.XmlUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public abstract class ConfigParser {

    public static List<DispatcherDefinition> parse(InputStream is) {
        Element root = XmlUtils.getRootElement(is);
        List<Element> dispatchers = root.elements("dispatcher");
        List<DispatcherDefinition> dispatcherDefinitions = new ArrayList<>(dispatchers.size());
        for (Element dispatcher : dispatchers) {
            // 解析所有条件
            List<Element> conditions = dispatcher.elements("condition");
            // Conditions keep their document order, which is the order EfaceDispatcher later tests
            // them in.
            List<Condition> conditionList = new ArrayList<>(conditions.size());
            DispatcherDefinition dispatcherDefinition;
            for (Element c : conditions) {
                Condition condition = new Condition();
                // Values are trimmed before the emptiness check, so surrounding whitespace never
                // reaches the stored condition.
                String key = Strings.trim(c.attributeValue("key"));
                nullPropertyChecker("key", key);
                String value = Strings.trim(c.attributeValue("value"));
                nullPropertyChecker("value", value);
                condition.setKey(key);
                condition.setValue(value);
                conditionList.add(condition);
            }
            dispatcherDefinition = new DispatcherDefinition();
            String className = Strings.trim(dispatcher.attributeValue("worker"));
            nullPropertyChecker("worker", className);
            Class<Worker> worker = null;
            // Any loading failure is swallowed and leaves worker null, so the single check below
            // reports an unknown class and a class of the wrong type with the same message; that
            // check is also what makes the unchecked cast meaningful.
            try {
                worker = (Class<Worker>) Class.forName(className);
            } catch (Exception x) {
                /* not to do */
            }
            if (worker == null || !Worker.class.isAssignableFrom(worker)) {
                throw new EfaceException(className + "必须继承IWorker接口！");
            }
            dispatcherDefinition.setWorkerClass(worker);
            dispatcherDefinition.setConditions(conditionList);
            dispatcherDefinitions.add(dispatcherDefinition);

        }
        return dispatcherDefinitions;
    }

    /**
     * Throws with the attribute name in the message whenever Strings.isEmpty accepts the value.
     */
    private static void nullPropertyChecker(String attributeName, String attributeValue) {
        if (Strings.isEmpty(attributeValue)) {
            throw new EfaceException(attributeName + "不能为空");
        }
    }
}
