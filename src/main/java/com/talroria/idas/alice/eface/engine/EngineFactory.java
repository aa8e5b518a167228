/*
 * Builds and caches one EfaceEngine per engine name, using the TemplatePath annotation on a worker
 * class to find the template directory and file names. The plain HashMap is only reached through
 * the synchronized public method, so all cache access runs under that lock.
 */
package com.talroria.idas.alice.eface.engine;

import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.base.TemplatePath;

import java.util.HashMap;
import java.util.Map;

public class EngineFactory {

    private static Map<String, EfaceEngine> engineMap = new HashMap();

    public synchronized static EfaceEngine getEngine(Class<?> work) {
        TemplatePath path = work.getAnnotation(TemplatePath.class);
        if (path == null) {
            throw new EfaceException("请先定义模板路径");
        }
        String templateDir = path.value();
        String engineName = path.engineName();
        if (Strings.isEmpty(engineName)) {
            // Without an explicit name, the simple class name minus its first character is used,
            // so class IPayment gives Payment.
            engineName = work.getSimpleName().substring(1);
        }
        if (!templateDir.endsWith("/")) {
            templateDir += "/";
        }
        return getEngine(templateDir, engineName, path.isCalled());
    }

    private static EfaceEngine getEngine(String dir, String name, boolean isCalled) {
        // The cache is keyed by name only, so a later class with the same name but another
        // directory receives the engine built first.
        EfaceEngine engine = engineMap.get(name);
        if (engine != null) return engine;

        engine = new EfaceEngine();
        engine.setTemplateName(name);

        // With directory "tpl/" and name "Pay", isCalled true loads tpl/Pay_Send.xml as writer and
        // tpl/Pay_Recv.xml as reader; false uses the _Req and _Rsp suffixes instead.
        String sended = isCalled ? "Send" : "Req";
        String recved = isCalled ? "Recv" : "Rsp";
        engine.createEngineByFile(
                String.format("%s%s_%s.xml", dir, name, sended),
                String.format("%s%s_%s.xml", dir, name, recved));
        engineMap.put(name, engine);
        return engine;
    }
}
