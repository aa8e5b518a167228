/*
 * An eagerly created holder for one lazily built broadcast session factory that every caller
 * shares. Because the getter is synchronized, simultaneous first calls produce at most one
 * factory. When construction throws, the field remains null and a later call repeats the attempt.
 */
package com.talroria.idas.alice.os.metaq.singleton;

import com.taobao.metamorphosis.client.extension.MetaBroadcastMessageSessionFactory;
import com.taobao.metamorphosis.exception.MetaClientException;

/**
 * Holds one MetaBroadcastMessageSessionFactory, built on first use from ClientConfigSingleton's MetaClientConfig; null when it
 * cannot be built.
 */
public class BroadcastSessionSingleton {
    private static BroadcastSessionSingleton singleton = new BroadcastSessionSingleton();

    /**
     * Null until a build succeeds, and read and written only under the getter's instance lock.
     */
    private MetaBroadcastMessageSessionFactory broadcastMessageSessionFactory = null;

    private BroadcastSessionSingleton(){
    }

    public synchronized MetaBroadcastMessageSessionFactory getBroadcastMessageSessionFactory() {
        if(broadcastMessageSessionFactory==null){
            try {
                broadcastMessageSessionFactory = new MetaBroadcastMessageSessionFactory(ClientConfigSingleton.getSingleton().getMetaClientConfig());
            } catch (MetaClientException e) {
                e.printStackTrace();
            }
        }
        return broadcastMessageSessionFactory;
    }

    public static BroadcastSessionSingleton getSingleton() {
        return singleton;
    }
}
