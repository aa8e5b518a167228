/*
 * Tests the one shared CacheMgr against a DataSource installed through LoopbackJndi, with a DICT
 * table seeded in setUp. A cache is found by its config row name plus optional dynamic params.
 * getCache loads on demand, peekCache only reads what is held, forceUpdateCache reloads,
 * removeCache drops an entry, and updateCache runs a refresh pass that returns the next refresh
 * time. The manager and its data outlive each test, so tests undo the rows they change and use
 * their own names or params.
 */
package com.talroria.idas.alice.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talroria.idas.alice.cache.base.CacheMgr;
import com.talroria.idas.alice.cache.base.CacheUpdatable;
import com.talroria.idas.alice.cache.base.DynamicParamsSetter;
import com.talroria.idas.alice.cache.bean.CacheBean;
import com.talroria.idas.alice.cache.impl.CacheMgrFactory;
import com.talroria.idas.alice.cache.util.CacheUtils;
import com.talroria.idas.alice.common.error.ErrorCodeMapping;
import com.talroria.idas.alice.core.lang.Dates;
import com.talroria.idas.alice.core.lang.Threads;
import com.talroria.idas.alice.os.ibatis.LoopbackJndi;
import com.talroria.idas.alice.os.ibatis.util.Stmts;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.FutureTask;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

// Rows come from the test's uamconfig/CacheMgrConfig.csv (Dict*, Fast, Notified, Slow) and from the
// shipped one (ErrorCodeCache), so a missed file fails one of the tests below.
public class CacheMgrTest {
    /**
     * Every test uses this one instance, so entries loaded in one test are still there in the
     * next.
     */
    private static final CacheMgr mgr = CacheMgrFactory.getCacheMgrInstance();
    private static DataSource ds;

    @BeforeClass
    public static void setUp() {
        ds = LoopbackJndi.install();
        // IF NOT EXISTS plus DELETE make setUp repeatable against a table left by an earlier run.
        Stmts.execute(ds, "CREATE TABLE IF NOT EXISTS DICT (CODE VARCHAR(8), NAME VARCHAR(20), KIND VARCHAR(8))");
        Stmts.execute(ds, "DELETE FROM DICT");
        Stmts.executeUpdate(ds, "INSERT INTO DICT VALUES ('1', 'one', 'a'), ('2', 'two', 'b')");
    }

    @Test
    public void jdbcUpdatersLoadOnDemandAndOnForce() {
        // The first getCache runs the updater. peekCache then returns the very same map without
        // loading.
        Map<String, Object> byUrl = mgr.getCache("DictByUrl");
        assertEquals("one", byUrl.get("1"));
        assertSame(byUrl, mgr.peekCache("DictByUrl"));
        // Each param value is its own entry, so "b" is absent until it is loaded.
        assertNull(mgr.peekCache("DictByKind", "b"));
        Map<String, Object> byKind = mgr.getCache("DictByKind", "b");
        // Rows filtered to kind b are keyed by CODE, each holding [NAME, KIND], which leaves one
        // entry, for code 2.
        assertArrayEquals(new Object[] {"two", "b"}, (Object[]) byKind.get("2"));
        assertEquals(1, byKind.size());

        Stmts.executeUpdate(ds, "UPDATE DICT SET NAME = 'uno' WHERE CODE = '1'");
        // A database change is not seen: getCache keeps handing out the held map until a forced
        // update reloads it.
        assertSame(byUrl, mgr.getCache("DictByUrl"));
        assertEquals("uno", mgr.<Map<String, Object>> forceUpdateCache("DictByUrl").get("1"));
        mgr.removeCache("DictByKind", "b");
        assertNull(mgr.peekCache("DictByKind", "b"));
        // Puts the row back as setUp left it for other tests that read DictByUrl.
        Stmts.executeUpdate(ds, "UPDATE DICT SET NAME = 'one' WHERE CODE = '1'");
    }

    @Test
    public void backgroundRefreshDropsExpiredEntries() throws Exception {
        assertNotNull(mgr.getCache("Fast"));
        assertTrue(mgr.isRunning());
        long until = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the background refresh to drop the expired Fast entry.
        while (mgr.peekCache("Fast") != null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertNull(mgr.peekCache("Fast"));
        // a future notified time is the next refresh time
        mgr.getCache("Notified");
        assertEquals(Dates.parse("2099-01-01 00:00:00").getTime(), mgr.updateCache("Notified"));
        assertNotNull(mgr.peekCache("Notified"));
    }

    @Test
    public void clearedSoftReferenceCountsAsExpired() throws Exception {
        mgr.getCache("DictByKind", "a");
        // Reflection into the private store, which maps a cache name to a soft map of "name$param"
        // keys, each holding a soft CacheBean.
        Field f = mgr.getClass().getDeclaredField("dataCache");
        f.setAccessible(true);
        Map<String, SoftReference<Map<String, SoftReference<CacheBean>>>> data = (Map) f.get(mgr);
        SoftReference<CacheBean> cleared = new SoftReference<CacheBean>(new CacheBean());
        // A cleared reference is what the manager would see after the garbage collector reclaimed
        // the bean.
        cleared.clear();
        data.get("DictByKind").get().put("DictByKind$a", cleared);
        // The refresh pass must treat the cleared reference as expired and drop it, rather than
        // fail on the missing bean.
        mgr.updateCache("DictByKind");
        assertNull(mgr.peekCache("DictByKind", "a"));
    }

    /** Row "Slow": an updater that reads its dynamic param only after a pause. */
    public static class SlowUpdate implements CacheUpdatable<String>, DynamicParamsSetter {
        /**
         * Set by the manager before update. The 300 ms pause lets a second load begin while the
         * first is still running.
         */
        private String[] params;

        public void setDynamicParams(String... params) {
            this.params = params;
        }

        public String update() {
            Threads.sleepMillis(300);
            return params[0];
        }
    }

    @Test
    public void concurrentLoadsOfOneKeyKeepTheirParams() throws Exception {
        // The "a" load sleeps in the updater while "b" starts 100 ms later. Each load must return
        // its own param, so params given to the second call must not reach the first.
        FutureTask<String> a = new FutureTask<String>(() -> mgr.getCache("Slow", "a"));
        new Thread(a).start();
        Thread.sleep(100);
        assertEquals("b", mgr.getCache("Slow", "b"));
        assertEquals("a", a.get());
    }

    @Test
    public void frequencyFormulas() {
        // Units d, H, m and s multiply the number; "5M", a unit with several fields and an empty
        // notified time all give 0.
        assertEquals(2 * 86400000L, CacheUtils.parseFrequency("2d"));
        assertEquals(3 * 3600000L, CacheUtils.parseFrequency("3H"));
        assertEquals(30 * 60000L, CacheUtils.parseFrequency("30m"));
        assertEquals(5000L, CacheUtils.parseFrequency("5s"));
        assertEquals(0L, CacheUtils.parseFrequency("5M"));
        assertEquals(0L, CacheUtils.parseFrequency("1h30m"));
        assertEquals(0L, CacheUtils.parseNotifiedUpdateTime(""));
    }

    @Test
    public void errorCodesFromErrorCodeCache() {
        ErrorCodeMapping m = mgr.getCache("ErrorCodeCache");
        String[] args = {"name", "x"};
        // The first argument fills each message; the second, "x", appears in none of these
        // results. An empty code gives null.
        assertEquals("参数name不能为空", m.getErrorMessage("1001", args));
        assertEquals("请求参数错误(name)", m.getErrorMessage("1500", args));
        assertEquals("操作失败(name)", m.getErrorMessage("0500", args));
        assertEquals("系统繁忙，请稍后再试", m.getErrorMessage("9001", args));
        assertEquals("系统错误(name)", m.getErrorMessage("5000", args));
        assertNull(m.getErrorMessage("", args));
    }
}
