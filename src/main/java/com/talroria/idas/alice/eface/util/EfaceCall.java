/*
 * Sends engine-built request strings through a chain of message senders and turns the final
 * response back into a map or an object. Each public call follows the same path: the engine builds
 * the request text, sendReceive passes it to the senders, and the engine parses whatever the last
 * sender returned. Senders can be supplied per call through the ThreadContext under LOCAL_SENDERS.
 * Otherwise the senders of the writer engine's template definition are used. Every sender receives
 * the previous sender's response, so the chain's result is the last one returned.
 */
package com.talroria.idas.alice.eface.util;

import com.talroria.idas.alice.core.lang.Pair;
import com.talroria.idas.alice.core.lang.ThreadContext;
import com.talroria.idas.alice.eface.base.EfaceMessageSender;
import com.talroria.idas.alice.eface.engine.EfaceEngine;
import com.talroria.idas.alice.eface.engine.EfaceMap;
import com.talroria.idas.alice.eface.engine.EngineFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class EfaceCall {

    /**
     * ThreadContext key whose value may be a single EfaceMessageSender or a Collection of them.
     */
    public static final String LOCAL_SENDERS = "localSenders";

    private EfaceEngine engine;

    public EfaceCall(final EfaceEngine engine) {
        this.engine = engine;
    }

    /**
     * The engine is looked up through EngineFactory from the given class.
     */
    public EfaceCall(final Class c) {
        this(EngineFactory.getEngine(c));
    }

    public Map call(final EfaceMap efaceMap) {
        final String request = engine.createMsg(efaceMap);
        final String response = sendReceive(request);
        // The response is parsed by the same engine that built the request.
        return engine.createMap(response).getMap();
    }

    public Map call(final Map map) {
        return call(new EfaceMap(map));
    }

    public Object call2(final Object bean) {
        final String request = engine.createMsg(bean);
        final String response = sendReceive(request);
        return engine.createObject(response);
    }

    // Senders bound to the current thread take precedence over the template's senders and are used only once.
    private Pair<Boolean, String> sendReceiveByLocalSenders(final String request) {
        final Object sender = ThreadContext.get(LOCAL_SENDERS);
        String response = null;
        if (sender != null) {
            if (sender instanceof EfaceMessageSender) {
                response = sendMessage(engine, (EfaceMessageSender)sender, request, null);
            }
            else if (sender instanceof Collection) {
                // Senders run in iteration order, each one given the response of the one before
                // it; elements that are not senders are skipped.
                final Iterator<?> iterator = ((Collection<?>)sender).iterator();
                while (iterator.hasNext()) {
                    final Object element = iterator.next();
                    if (element instanceof EfaceMessageSender) {
                        response = sendMessage(engine, (EfaceMessageSender)element, request, response);
                    }
                }
            }
            ThreadContext.remove(LOCAL_SENDERS);
        }
        // The flag records only that a thread value existed, not that anything was sent. A value
        // of some other type therefore still suppresses the template senders, and the response
        // stays null.
        return Pair.makePair(sender != null, response);
    }

    private String sendReceive(final String request) {
        final Pair<Boolean, String> sendReceivePair = sendReceiveByLocalSenders(request);
        String response = sendReceivePair.getSecond();
        if (!sendReceivePair.getFirst()) {
            // Template senders are chained in list order; with an empty list the response stays
            // null.
            final Iterator<EfaceMessageSender> iterator = engine.getWriterEngine().getTemplateDefinition().getSenders().iterator();
            while (iterator.hasNext()) {
                final EfaceMessageSender sender = iterator.next();
                response = sendMessage(engine, sender, request, response);
            }
        }
        return response;
    }

    /**
     * The first sender in a chain gets null as lastResponse.
     */
    private String sendMessage(final EfaceEngine engine, final EfaceMessageSender sender, final String request, final String lastResponse) {
        return sender.sendReceive(engine, request, lastResponse);
    }
}
