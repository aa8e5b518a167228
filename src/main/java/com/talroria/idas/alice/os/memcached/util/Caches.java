/*
 * Wraps single memcached get, set and delete calls around a client borrowed from CachePool, and
 * returns that client in finally every time. Failures are logged and swallowed: `get` yields null,
 * and `set` and `del` yield false. `get2` returns a pair whose first element tells whether the
 * read succeeded, so a missing key can be told apart from an error.
 */
package com.talroria.idas.alice.os.memcached.util;

import com.talroria.idas.alice.core.lang.Pair;
import com.talroria.idas.alice.os.memcached.pool.CachePool;

import java.util.concurrent.Future;

import net.spy.memcached.MemcachedClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Caches {

    private static Logger log = LoggerFactory.getLogger(Caches.class);

    /**
     * 取得指定key的值
     *
     * @param key k
     * @param <T> t
     */

    public static <T> T get(final String key) {
        final MemcachedClient memcachedClient = CachePool.open();
        Object ret;
        try {
            // If `CachePool.open` returned null, this throws, and the catch turns it into a null
            // result that looks like a cache miss.
            ret = memcachedClient.get(key);
        } catch (Throwable e) {
            log.warn("wasUsedOrExpired ", e);
            return null;
        } finally {
            CachePool.close(memcachedClient);
        }

        // The cast is unchecked, so a value of another type fails at the caller's assignment, not
        // here.
        return (T) ret;
    }

    public static Pair<Boolean, Object> get2(final String key) {

        final MemcachedClient memcachedClient = CachePool.open();
        Pair<Boolean, Object> val = null;
        try {
            Object obj = memcachedClient.get(key);
            val = Pair.makePair(true, obj);
        } catch (Throwable e) {
            log.warn("wasUsedOrExpired ", e);
            // On failure the second element holds the Throwable instead of a cached value.
            val = Pair.makePair(false, e);
        } finally {
            CachePool.close(memcachedClient);
        }

        return val;
    }

    public static <T> boolean set(final String key, final T object) {
        // An expiry of 0 stores the item without an expiration time.
        return set(key, 0, object);
    }

    public static <T> boolean set(final String key, final int expire, final T object) {
        final MemcachedClient memcachedClient = CachePool.open();
        boolean ret = false;
        try {
            final Future<Boolean> f = memcachedClient.set(key, expire, object);
            // Blocks until the server answers, which turns the asynchronous store into a
            // synchronous boolean.
            ret = f.get();
        } catch (Throwable e) {
            ret = false;
            log.warn("wasUsedOrExpired ", e);
        } finally {
            CachePool.close(memcachedClient);
        }

        return ret;
    }

    public static boolean del(final String key) {
        final MemcachedClient memcachedClient = CachePool.open();
        boolean ret = false;
        try {
            final Future<Boolean> f = memcachedClient.delete(key);
            // Also yields false when the key did not exist.
            ret = f.get();
        } catch (Throwable e) {
            ret = false;
            log.warn("wasUsedOrExpired ", e);
        } finally {
            CachePool.close(memcachedClient);
        }

        return ret;
    }

}
