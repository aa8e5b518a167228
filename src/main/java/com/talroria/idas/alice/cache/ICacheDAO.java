/*
 * Cache contract keyed by string: get returns a String, set takes any Object, optionally with
 * expiration.
 */
package com.talroria.idas.alice.cache;

public interface ICacheDAO {
    /**
     * 获取缓存
     */
    String get(String key);

    /**
     * 写入缓存
     */
    boolean set(String key, Object value);

    /**
     * 写入缓存
     */
    boolean set(String key, Object value, long expiration);

    /**
     * 清除cache信息
     */
    boolean delete(String key);
}
