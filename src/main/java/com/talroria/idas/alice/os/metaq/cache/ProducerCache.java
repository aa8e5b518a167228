/*
 * A process-wide cache of MetaQ producers keyed by session type and topic, so ASYNC with topic
 * orders gives the key "ASYNC:orders". computeIfAbsent on the ConcurrentHashMap creates one
 * producer per key, even when calls run concurrently. shutdownProducer removes the entry before
 * shutting the producer down, so a later getProducer builds a fresh one.
 */
package com.talroria.idas.alice.os.metaq.cache;

import com.talroria.idas.alice.os.metaq.factory.ProducerFactory;
import com.talroria.idas.alice.os.metaq.session.SessionType;
import com.taobao.metamorphosis.client.producer.MessageProducer;
import com.taobao.metamorphosis.exception.MetaClientException;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MetaQ生产者缓存：每个(topic, 会话类型)一个生产者，首次取用时由ProducerFactory创建
 */
public class ProducerCache {

    private static final Map<String, MessageProducer> producers = new ConcurrentHashMap<String, MessageProducer>();

    private static String key(String topic, SessionType sessionType) {
        return sessionType + ":" + topic;
    }

    public static MessageProducer getProducer(String topic, SessionType sessionType) {
        return producers.computeIfAbsent(key(topic, sessionType), k -> ProducerFactory.create(sessionType));
    }

    public static void shutdownProducer(String topic, SessionType sessionType) throws IOException {
        MessageProducer producer = producers.remove(key(topic, sessionType));
        if (producer != null) {
            try {
                producer.shutdown();
            } catch (MetaClientException e) {
                // The client's checked exception is wrapped, so callers only have to handle
                // IOException.
                throw new IOException(e);
            }
        }
    }
}
