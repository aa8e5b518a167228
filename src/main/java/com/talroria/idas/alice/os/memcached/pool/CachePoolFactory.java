/*
 * Creates and destroys the memcached clients held by CachePool, using either the binary or the
 * default connection factory. Activation, passivation and validation do nothing, so a pooled
 * client is handed out unchanged and never rejected as invalid.
 */
package com.talroria.idas.alice.os.memcached.pool;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.BinaryConnectionFactory;
import net.spy.memcached.DefaultConnectionFactory;
import net.spy.memcached.MemcachedClient;

import org.apache.commons.pool.PoolableObjectFactory;

public class CachePoolFactory implements PoolableObjectFactory<MemcachedClient> {
    private String addresses;
    private boolean useBinaryConnectionFactory = false;

    public CachePoolFactory() {

    }

    public CachePoolFactory(String addresses) {
        this.addresses = addresses;
    }

    public CachePoolFactory(String addresses, boolean useBinaryConnectionFactory) {
        this.addresses = addresses;
        this.useBinaryConnectionFactory = useBinaryConnectionFactory;
    }


    @Override
    public MemcachedClient makeObject() throws Exception {

        // `AddrUtil` splits `addresses` on whitespace or commas into host:port entries, and each
        // entry becomes one server for the new client.
        return new MemcachedClient(useBinaryConnectionFactory ?
                new BinaryConnectionFactory() : new DefaultConnectionFactory(),
                AddrUtil.getAddresses(addresses));
    }

    @Override
    public void destroyObject(MemcachedClient memcachedClient) throws Exception {

        // Runs when the pool discards a client; `shutdown` closes that client's connections and
        // I/O thread.
        memcachedClient.shutdown();
    }

    @Override
    public void activateObject(MemcachedClient memcachedClient) throws Exception {

    }

    @Override
    public void passivateObject(MemcachedClient memcachedClient) throws Exception {

    }

    @Override
    public boolean validateObject(MemcachedClient memcachedClient) {
        // Always true, so a borrowed client is never checked against its servers.
        return true;
    }
}
