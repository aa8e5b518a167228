/*
 * Exercises two memcached clients against a live server: the one behind CacheDAOImpl and
 * MemcachesUtil, and the pooled client behind Caches. It also checks the big-endian byte helpers
 * in ByteUtils. Each test instance builds its key from System.nanoTime, so separate runs don't see
 * each other's entries.
 */
package com.talroria.idas.alice.os.memcached;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talroria.idas.alice.cache.CacheDAOImpl;
import com.talroria.idas.alice.cache.ICacheDAO;
import com.talroria.idas.alice.core.lang.Pair;
import com.talroria.idas.alice.os.memcached.util.ByteUtils;
import com.talroria.idas.alice.os.memcached.util.Caches;
import com.talroria.idas.alice.os.memcached.util.MemcachesUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Needs memcached on 127.0.0.1:11211 (started by .ci/run). */
public class MemcachedTest {
    private final String key = "alice-test-" + System.nanoTime();

    @Test
    public void whalinClientThroughCacheDao() {
        ICacheDAO dao = new CacheDAOImpl();
        assertTrue(dao.set(key, "v1", 60));
        assertEquals("v1", dao.get(key));
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("key", key);
        params.put("value", Pair.makePair("a", 1));
        assertTrue(MemcachesUtil.set(params));
        assertEquals(1, ((Pair) MemcachesUtil.getObj(key)).getSecond());
        // addOrIncr stores 5 for the fresh counter key, so incrementing by 3 returns 8.
        MemcachesUtil.getMemCachedClient().addOrIncr(key + "n", 5L);
        assertEquals(Long.valueOf(8), MemcachesUtil.increment(key + "n", 3L));
        assertTrue(dao.delete(key));
        assertNull(dao.get(key));
    }

    @Test
    public void spymemcachedPool() {
        assertTrue(Caches.set(key, 60, Pair.makePair("b", 2)));
        assertEquals(2, Caches.<Pair>get(key).getSecond());
        assertTrue(Caches.del(key));
        // After the delete, get2 reports the miss as a pair whose first is true and whose second
        // is null, and a second delete returns false.
        Pair<Boolean, Object> miss = Caches.get2(key);
        assertTrue(miss.getFirst());
        assertNull(miss.getSecond());
        assertFalse(Caches.del(key));
    }

    @Test
    public void byteUtilsBigEndian() {
        byte[] b = new byte[10];
        // -2 is seven 0xFF bytes followed by 0xFE. It is written most significant byte first from
        // offset 2, so bytes 0 and 1 stay zero.
        ByteUtils.toBytes(-2L, b, 2);
        assertArrayEquals(new byte[] {0, 0, -1, -1, -1, -1, -1, -1, -1, -2}, b);
        assertEquals(-2L, ByteUtils.toLong(b, 2));
        // This overwrites bytes 0 to 7 with 1 to 8, while bytes 8 and 9 keep -1 and -2 from the
        // earlier write. The three-argument subbytes returns indices 6 and 7; the two-argument
        // form returns everything from index 5 on.
        ByteUtils.toBytes(0x0102030405060708L, b, 0);
        assertEquals(0x0102030405060708L, ByteUtils.toLong(b, 0));
        assertArrayEquals(new byte[] {7, 8}, ByteUtils.subbytes(b, 6, 8));
        assertArrayEquals(new byte[] {6, 7, 8, -1, -2}, ByteUtils.subbytes(b, 5));
    }
}
