/*
 * Routes a text message to a newly created worker by matching it against dispatcher definitions
 * parsed from a configuration file. Instances are built once per file path and cached in a static
 * map, and getInstance is the only way to obtain one. getWorker scans definitions in configuration
 * order, and the first one whose conditions all match wins.
 */
package com.talroria.idas.alice.eface.dispatcher.dispatch;

import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.core.lang.Ios2;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.eface.dispatcher.base.Condition;
import com.talroria.idas.alice.eface.dispatcher.base.DispatcherDefinition;
import com.talroria.idas.alice.eface.dispatcher.base.Worker;
import com.talroria.idas.alice.eface.dispatcher.config.ConfigParser;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class EfaceDispatcher {

    private List<DispatcherDefinition> dispatchers = null;

    private EfaceDispatcher() {
    }

    /**
     * Each condition takes the text between the key's opening and closing tags, trims it and
     * compares it with the expected value, without parsing the message as XML; key TxCode and
     * message "<TxCode> 1001 </TxCode>" match value "1001". A definition with no conditions
     * matches every message. Returns null when nothing matches, otherwise a new worker from the
     * no-argument constructor.
     */
    public Worker getWorker(String message) throws Exception {
        for (DispatcherDefinition dispatcher : dispatchers) {
            boolean allMatch = true;
            List<Condition> conditions = dispatcher.getConditions();
            for (Condition condition : conditions) {
                String value = Strings.substringBetween(message, "<" + condition.getKey() + ">", "</" + condition.getKey() + ">");
                value = Strings.trim(value);
                if (!Strings.equals(value, condition.getValue())) {
                    allMatch = false;
                    break;
                }
            }
            if (allMatch) {
                return dispatcher.getWorkerClass().newInstance();
            }
        }
        return null;
    }

    /**
     * Keyed by the path string as given, so two different spellings of the same file produce two
     * separate dispatchers.
     */
    private static final ConcurrentHashMap<String, EfaceDispatcher> cache = new ConcurrentHashMap<>();

    private static EfaceDispatcher createEfaceDispatcher(String path) {
        EfaceDispatcher dispatcher = new EfaceDispatcher();
        InputStream is = null;
        try {
            is = Ios2.readFileToStream(path);
            dispatcher.dispatchers = ConfigParser.parse(is);
        } finally {
            Ios.closeQuietly(is);
        }
        return dispatcher;
    }

    /**
     * The unlocked read serves cached paths quickly, and the second lookup under the lock ensures
     * at most one dispatcher is built per path when threads race.
     */
    public static EfaceDispatcher getInstance(String path) {
        EfaceDispatcher dispatcher = cache.get(path);
        if (dispatcher != null) {
            return dispatcher;
        }
        synchronized (cache) {
            dispatcher = cache.get(path);
            if (dispatcher != null) {
                return dispatcher;
            }
            dispatcher = createEfaceDispatcher(path);
            cache.put(path, dispatcher);
            return dispatcher;
        }
    }
}
