/*
 * Runs the Stmts helpers against a loopback DataSource holding an ITEMS table of 25 rows, IDs 1 to
 * 25 named "i1" to "i25", built once for the class. One test reads rows three ways: through a row
 * converter, through a callback that walks the ResultSet itself, and as column-name maps. The
 * paging tests put a Pager under the PAGERKEY entry of the condition map and read the rows from
 * PAGERVALUE and the row count from TOTALSIZE. The last test wraps a caller's connection in a
 * proxy that records every Statement it hands out.
 */
package com.talroria.idas.alice.os.ibatis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talroria.idas.alice.os.ibatis.LoopbackJndi;
import com.talroria.idas.alice.os.ibatis.page.Pager;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class StmtsTest {
    private static DataSource ds;

    @BeforeClass
    public static void setUp() {
        ds = LoopbackJndi.install();
        // The DELETE after CREATE IF NOT EXISTS empties a table left from an earlier run in the
        // same database, so the inserts below never hit a duplicate primary key.
        Stmts.execute(ds, "CREATE TABLE IF NOT EXISTS ITEMS (ID INT PRIMARY KEY, NAME VARCHAR(20))");
        Stmts.execute(ds, "DELETE FROM ITEMS");
        for (int i = 1; i <= 25; i++) {
            assertEquals(1, Stmts.executeUpdate(ds, "INSERT INTO ITEMS VALUES (?, ?)", i, "i" + i));
        }
    }

    @Test
    public void queriesWithConverterCallbackAndMaps() {
        // The trailing 3 binds to the placeholder, so only IDs 1 and 2 pass, and the converter is
        // applied once per row in ID order.
        List<String> names = Stmts.executeQuery(ds, "SELECT NAME FROM ITEMS WHERE ID < ? ORDER BY ID",
                new ResultSetConverter<String>() {
                    public String convert(ResultSet rs) throws SQLException {
                        return rs.getString(1);
                    }
                }, 3);
        assertEquals(Arrays.asList("i1", "i2"), names);

        // A one-element array lets the anonymous callback add to a value the test can read
        // afterwards; 1 + 2 + ... + 25 = 25 × 26 / 2 = 325.
        final int[] sum = new int[1];
        Stmts.executeQuery(ds, "SELECT ID FROM ITEMS", new ResultSetCallback() {
            public void processResultSet(ResultSet rs) throws SQLException {
                while (rs.next()) {
                    sum[0] += rs.getInt(1);
                }
            }

            public Object getResult() {
                return sum[0];
            }
        });
        assertEquals(325, sum[0]);

        List<Map<String, Object>> rows = Stmts.executeQuery(ds, "SELECT ID, NAME FROM ITEMS WHERE ID = ?", 7);
        assertEquals("i7", rows.get(0).get("NAME"));
    }

    @Test
    public void executePageCountsOnlyWhileTotalUnknown() {
        Pager pager = new Pager();
        pager.setStartIndex(10);
        Map<String, Object> cond = new HashMap<String, Object>();
        cond.put("PAGERKEY", pager);
        // Start index 10 skips IDs 1 to 10, so the page of ten begins at 11. The pager's total is
        // not yet set, so a count query runs and TOTALSIZE reports all 25 rows.
        Map page = Stmts.executePage(ds, "SELECT ID FROM ITEMS WHERE ID > ? ORDER BY ID", cond, 0);
        List<Map<String, Object>> rows = (List<Map<String, Object>>) page.get("PAGERVALUE");
        assertEquals(10, rows.size());
        assertEquals(11, rows.get(0).get("ID"));
        assertEquals(25, page.get("TOTALSIZE"));

        // Once the total is set, executePage skips the count. From start 20 only IDs 21 to 25
        // remain, and no TOTALSIZE entry is added.
        pager.setTotalSize(25);
        pager.setStartIndex(20);
        page = Stmts.executePage(ds, "SELECT ID FROM ITEMS ORDER BY ID", cond);
        assertEquals(5, ((List) page.get("PAGERVALUE")).size());
        assertFalse(page.containsKey("TOTALSIZE"));
    }

    @Test
    public void executePageClosesItsStatementsOnTheCallersConnection() throws SQLException {
        final List<Statement> opened = new ArrayList<Statement>();
        try (Connection con = ds.getConnection()) {
            // The proxy forwards each call to the real connection and records any Statement
            // returned, so the test can check both statements executePage used: the page query and
            // the count query.
            Connection spy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {Connection.class}, (p, m, a) -> {
                        Object r = m.invoke(con, a);
                        if (r instanceof Statement) {
                            opened.add((Statement) r);
                        }
                        return r;
                    });
            Map<String, Object> cond = new HashMap<String, Object>();
            cond.put("PAGERKEY", new Pager());
            Map page = Stmts.executePage(spy, "SELECT ID FROM ITEMS", cond, new ResultSetConverter<Object>() {
                public Object convert(ResultSet rs) throws SQLException {
                    return rs.getObject(1);
                }
            });
            assertEquals(25, page.get("TOTALSIZE"));
            assertEquals(2, opened.size()); // page and count
            for (Statement s : opened) {
                assertTrue(s.isClosed());
            }
        }
    }
}
