/*
 * Gives a second memcached access path, built on the Whalin client. The static initializer reads
 * the server list from `memcacheServer`, configures and initializes the shared SockIOPool, and
 * creates the single MemCachedClient that every static method uses. Results come straight from
 * that client, with no exception handling here.
 */
package com.talroria.idas.alice.os.memcached.util;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemcachesUtil {

    private static Logger log = LoggerFactory.getLogger(MemcachesUtil.class);
    private static MemCachedClient mcc;

    static {
        String memcachedAddress = ConfigMgrFactory.getConfigMgr().getString("memcacheServer");
        log.info("Reader memcachedAddress =  : " + memcachedAddress);
        // Splits on whitespace, comma or semicolon and drops empty pieces, so "a:11211, b:11211;"
        // yields two servers.
        String[] servers = Iterables.toArray(Splitter.onPattern("[\\s,;]").trimResults().omitEmptyStrings().split
                (memcachedAddress), String.class);
        SockIOPool pool = SockIOPool.getInstance();
        pool.setServers(servers);
        pool.setFailover(true);
        pool.setInitConn(10);
        pool.setMinConn(5);
        pool.setMaxConn(250);

        // Consistent hashing keeps most keys on the same server when a server is added or removed.
        pool.setHashingAlg(SockIOPool.CONSISTENT_HASH);
        pool.setNagle(false);
        pool.setSocketTO(3000);// 3000ms
        pool.setAliveCheck(true);
        // `initialize` must come after all the setters; the MemCachedClient created next uses the
        // default pool, which is the one `getInstance` returned.
        pool.initialize();
        mcc = new MemCachedClient();
    }

    public static String get(String key) {
        // Throws ClassCastException if the stored value is not a String; `getObj` returns the same
        // value uncast.
        return (String) mcc.get(key);
    }

    public static boolean set(String key, Object obj) {
        return mcc.set(key, obj);
    }

    /**
     * 按秒
     *
     * @param key
     * @param obj
     * @param sec
     * @return
     */
    public static boolean set(String key, Object obj, long sec) {
        // The expiry is passed as a Date built from milliseconds, so 60 seconds becomes a Date of
        // 60000 ms.
        return mcc.set(key, obj, new Date(sec * 1000L));
    }

    public static boolean delete(String key) {
        return mcc.delete(key);
    }

    public static Long increment(String key, Long value) {
        return mcc.incr(key, value);
    }

    public static MemCachedClient getMemCachedClient() {
        return mcc;
    }

    public static Object getObj(String key) {
        return mcc.get(key);
    }

    public static boolean set(Map params) {

        // Reads the String under "key" and stores the entry under "value".
        return mcc.set((String) params.get("key"), params.get("value"));

    }

}
