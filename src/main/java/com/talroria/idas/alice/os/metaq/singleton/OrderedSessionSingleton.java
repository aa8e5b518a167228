/*
 * An eagerly created holder for one lazily built ordered session factory that all callers share.
 * The synchronized getter ensures that concurrent first calls build at most one factory. If
 * construction fails, the field keeps null and the next call tries again.
 */
package com.talroria.idas.alice.os.metaq.singleton;

import com.taobao.metamorphosis.client.extension.OrderedMetaMessageSessionFactory;
import com.taobao.metamorphosis.exception.MetaClientException;

/**
 * Holds one OrderedMetaMessageSessionFactory, built on first use from ClientConfigSingleton's MetaClientConfig; null when it
 * cannot be built.
 */
public class OrderedSessionSingleton {
    private static OrderedSessionSingleton singleton = new OrderedSessionSingleton();

    /**
     * Null until the first successful build, and guarded by the getter's instance lock.
     */
    private OrderedMetaMessageSessionFactory orderedMessageSessionFactory = null;

    private OrderedSessionSingleton(){
    }

    public synchronized OrderedMetaMessageSessionFactory getOrderedMessageSessionFactory() {
        if(orderedMessageSessionFactory==null){
            try {
                orderedMessageSessionFactory = new OrderedMetaMessageSessionFactory(ClientConfigSingleton.getSingleton().getMetaClientConfig());
            } catch (MetaClientException e) {
                e.printStackTrace();
            }
        }
        return orderedMessageSessionFactory;
    }

    public static OrderedSessionSingleton getSingleton() {
        return singleton;
    }
}
