/*
 * An eagerly created holder for one lazily built async session factory that all callers share. The
 * getter is synchronized, so concurrent first calls build at most one factory. If construction
 * throws, the field stays null and the next call tries the construction again.
 */
package com.talroria.idas.alice.os.metaq.singleton;

import com.taobao.metamorphosis.client.extension.AsyncMetaMessageSessionFactory;
import com.taobao.metamorphosis.exception.MetaClientException;

/**
 * Holds one AsyncMetaMessageSessionFactory, built on first use from ClientConfigSingleton's MetaClientConfig; null when it
 * cannot be built.
 */
public class AsyncSessionSingleton {
    private static AsyncSessionSingleton singleton = new AsyncSessionSingleton();

    /**
     * Null until the first successful build, and guarded by the getter's instance lock.
     */
    private AsyncMetaMessageSessionFactory asyncMessageSessionFactory = null;

    private AsyncSessionSingleton(){
    }

    public synchronized AsyncMetaMessageSessionFactory getAsyncMessageSessionFactory() {
        if(asyncMessageSessionFactory==null){
            try {
                asyncMessageSessionFactory = new AsyncMetaMessageSessionFactory(ClientConfigSingleton.getSingleton().getMetaClientConfig());
            } catch (MetaClientException e) {
                e.printStackTrace();
            }
        }
        return asyncMessageSessionFactory;
    }

    public static AsyncSessionSingleton getSingleton() {
        return singleton;
    }
}
