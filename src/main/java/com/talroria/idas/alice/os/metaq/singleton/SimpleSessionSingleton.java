/*
 * An eagerly created holder for one lazily built plain session factory that all callers share. The
 * getter is synchronized, so concurrent first calls create at most one factory. On a construction
 * failure the field stays null and the next call retries.
 */
package com.talroria.idas.alice.os.metaq.singleton;

import com.taobao.metamorphosis.client.MetaMessageSessionFactory;
import com.taobao.metamorphosis.exception.MetaClientException;

/**
 * Holds one MetaMessageSessionFactory, built on first use from ClientConfigSingleton's MetaClientConfig; null when it
 * cannot be built.
 */
public class SimpleSessionSingleton {
    private static SimpleSessionSingleton singleton = new SimpleSessionSingleton();

    /**
     * Null until a build succeeds, and guarded by the getter's instance lock.
     */
    private MetaMessageSessionFactory simpleMessageSessionFactory = null;

    private SimpleSessionSingleton(){
    }

    public synchronized MetaMessageSessionFactory getSimpleMessageSessionFactory() {
        if(simpleMessageSessionFactory==null){
            try {
                simpleMessageSessionFactory = new MetaMessageSessionFactory(ClientConfigSingleton.getSingleton().getMetaClientConfig());
            } catch (MetaClientException e) {
                e.printStackTrace();
            }
        }
        return simpleMessageSessionFactory;
    }

    public static SimpleSessionSingleton getSingleton() {
        return singleton;
    }
}
