/*
 * Implements ICacheDAO by passing each get, set and delete call straight to the static
 * MemcachesUtil methods and returning their result unchanged. It holds no state of its own, so any
 * instance behaves the same.
 */
package com.talroria.idas.alice.cache;

import com.talroria.idas.alice.os.memcached.util.MemcachesUtil;

public class CacheDAOImpl implements ICacheDAO {


    public CacheDAOImpl() {
    }

    @Override
    public String get(String key) {
            return MemcachesUtil.get(key);
        }

    @Override
    public boolean set(String key, Object value) {
            return MemcachesUtil.set(key, value);
        }

    @Override
    public boolean set(String key, Object value, long expiration) {
            return MemcachesUtil.set(key, value, expiration);
        }

    @Override
    public boolean delete(String key) {
        return MemcachesUtil.delete(key);
    }
}
