/*
 * Exercises PDao against the loopback H2 database: CRUD, explicit and tentative transactions,
 * batched inserts and paging through PageSupport. setUp installs the JNDI, creates USERS if
 * needed, empties it and gives a fresh PDao the "app" route, so every test starts from an empty
 * table. Statements are named by id, such as insertUser, countUsers and users.
 */
package com.talroria.idas.alice.os.ibatis.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talroria.idas.alice.core.lang.Collections;
import com.talroria.idas.alice.os.ibatis.LoopbackJndi;
import com.talroria.idas.alice.os.ibatis.page.LimitSqlExecutor;
import com.talroria.idas.alice.os.ibatis.page.PageSupport;
import com.talroria.idas.alice.os.ibatis.util.Stmts;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

public class PDaoTest {
    private PDao dao;

    @Before
    public void setUp() {
        DataSource ds = LoopbackJndi.install();
        // IF NOT EXISTS is needed because the in-memory database and its table outlive each test.
        Stmts.execute(ds, "CREATE TABLE IF NOT EXISTS USERS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        Stmts.execute(ds, "DELETE FROM USERS");
        dao = new PDao();
        dao.setRoute(DsRouting.getRoute("app"));
    }

    private static Map<String, Object> user(int id, String name) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("id", id);
        m.put("name", name);
        return m;
    }

    @Test
    public void crudAndTransactions() {
        dao.insert("insertUser", user(1, "ann"));
        assertEquals(1, dao.update("updateUser", user(1, "bob")));
        assertEquals("bob", dao.selectString("userName", 1));

        // end without commit leaves no trace of the insert of 2, so the count stays at 1.
        dao.start();
        dao.insert("insertUser", user(2, "cid"));
        dao.end();
        assertEquals(Integer.valueOf(1), dao.selectInteger("countUsers", null));

        // tryStart succeeds only when no transaction is open; the second call finds the first one
        // still open.
        assertTrue(dao.tryStart());
        assertFalse(dao.tryStart());
        // The same row is inserted again, and this time commit before end keeps it.
        dao.insert("insertUser", user(2, "cid"));
        dao.commit();
        dao.end();
        assertEquals(1, dao.delete("deleteUser", 1));
        assertNull(dao.selectSingle("userName", 1));
        assertEquals("cid", dao.selectString("userName", 2));
    }

    @Test
    public void batchFlushesEveryN() {
        dao.start();
        // With a batch size of 2, the second insert flushes the batch, so the count seen inside
        // the transaction is 2; the third stays pending until executeBatch.
        dao.startBatch(2);
        dao.insert("insertUser", user(1, "a"));
        dao.insert("insertUser", user(2, "b"));
        assertEquals(Integer.valueOf(2), dao.selectInteger("countUsers", null));
        dao.insert("insertUser", user(3, "c"));
        assertEquals(Integer.valueOf(2), dao.selectInteger("countUsers", null));
        dao.executeBatch();
        dao.commit();
        dao.end();
        assertEquals(Integer.valueOf(3), dao.selectInteger("countUsers", null));
    }

    @Test
    public void selectPageAcrossPages() {
        // The client must run statements through LimitSqlExecutor for paging to work.
        assertTrue(((SqlMapClientImpl) dao.getSqlMapClient()).getDelegate().getSqlExecutor() instanceof LimitSqlExecutor);
        for (int i = 1; i <= 25; i++) {
            dao.insert("insertUser", user(i, "u" + i));
        }
        PageSupport ps = new PageSupport();
        Map<String, Object> cond = new HashMap<String, Object>();
        cond.put("minId", 1);
        // The first page holds 10 of the 25 rows and sets the total.
        List page = ps.analyzResult(dao.selectPage("users", ps.assembleInMap(cond)), null);
        assertEquals(10, page.size());
        assertEquals(25, ps.getTotalSize());

        // Page 3 holds ids 21 to 25. Its result has no TOTALSIZE, yet PageSupport still reports 25
        // from the first call.
        ps.getWebPager().setCurrentPage(3);
        Map result = dao.selectPage("users", ps.assembleInMap(cond));
        assertFalse(result.containsKey("TOTALSIZE"));
        page = ps.analyzResult(result, null);
        assertEquals(25, ps.getTotalSize());
        assertEquals(5, page.size());
        // The ID key is upper case, as the column label comes back from H2.
        assertEquals(21, ((Map) page.get(0)).get("ID"));
        // PageDao counts the same statement with the same condition separately, returning a long.
        assertEquals(25L, new com.talroria.idas.alice.os.ibatis.page.PageDao(dao).getCount("users", cond));
    }

    @Test
    public void selectPageTotals() {
        for (int i = 1; i <= 12; i++) {
            dao.insert("insertUser", user(i, "u" + i));
        }
        // a short first page is its own total; a *_pager_totalsize statement is preferred to COUNT
        PageSupport ps = new PageSupport();
        ps.setPageSize(20);
        // With 12 rows and a page size of 20, the short first page supplies the total of 12.
        assertEquals(12, dao.selectPage("users", ps.assembleInMap(Collections.asMap("minId", 1))).get("TOTALSIZE"));
        ps.setPageSize(5);
        assertEquals(99, dao.selectPage("names", ps.assembleInMap(null)).get("TOTALSIZE"));
        // no pager: the whole list and the ROWNUM fragments, no total
        Map<String, Object> cond = new HashMap<String, Object>();
        cond.put("minId", 3);
        Map all = dao.selectPage("users", cond);
        // minId 3 leaves ids 3 to 12, ten rows, and the call writes the pager_head fragment into
        // cond.
        assertEquals(10, ((List) all.get("PAGERVALUE")).size());
        assertFalse(all.containsKey("TOTALSIZE"));
        assertEquals("SELECT A.*, ROWNUM RN FROM (", cond.get("pager_head"));
    }
}
