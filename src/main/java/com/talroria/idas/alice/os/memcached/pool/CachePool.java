/*
 * Keeps one process-wide pool of spymemcached clients. A static initializer builds it from
 * ConfigMgr settings, `open` hands clients out and `close` takes them back. Each `open` is meant
 * to be paired with a `close` on the same client. `open` yields null when borrowing fails, and
 * `close` ignores null, so closing after a failed open does nothing.
 */
package com.talroria.idas.alice.os.memcached.pool;

import com.talroria.idas.alice.config.base.ConfigMgr;
import com.talroria.idas.alice.config.impl.ConfigMgrFactory;

import net.spy.memcached.MemcachedClient;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachePool {

    private static Logger log = LoggerFactory.getLogger(CachePool.class);

    // pool for memcachedclient
    static private GenericObjectPool<MemcachedClient> pool;


    static {
        GenericObjectPool.Config config = new GenericObjectPool.Config();
        ConfigMgr configMgr = ConfigMgrFactory.getSimpleConfigMgr();
        config.maxIdle = configMgr.getInt("MemcachedClientPool^maxIdle", 5);
        // With GROW the pool builds a new client whenever none is idle, instead of waiting or
        // failing, so `maxIdle` (default 5) only caps how many returned clients stay cached.
        config.whenExhaustedAction =GenericObjectPool.WHEN_EXHAUSTED_GROW;// 0 fail 1 block 2 grow

        String addresses = configMgr.getString("MemcachedClientPool^addresses", "127.0.0.1:11211");
        log.debug("Reader MemcachedClientPool^addresses={}", configMgr.getString("MemcachedClientPool^addresses"));
        boolean bc = configMgr.getBoolean("MemcachedClientPool^binaryConnection", false);
        CachePoolFactory factory = new CachePoolFactory(addresses, bc);

        pool = new GenericObjectPool<>(factory, config);
    }

    public static MemcachedClient open() {
        try {
            // Errors are logged, not thrown, so callers see null instead of an exception.
            return pool.borrowObject();
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("getMemcachedClient failed", e);
            return null;
        }
    }

    public static void close(MemcachedClient c) {
        try {
            if (c != null) {
                pool.returnObject(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("returnMemcachedClient failed", e);
        }
    }

}
