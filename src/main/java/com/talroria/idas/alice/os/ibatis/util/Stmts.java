/*
 * Runs SQL over JDBC with positionally bound parameters and wraps any SQLException in
 * AppException. Query overloads funnel into a callback that sees the whole ResultSet; the
 * converter overloads wrap a converter in a callback that collects one element per row, and the
 * map variant turns each row into a column-name-to-value map. Paging wraps the caller's SQL in an
 * Oracle ROWNUM query, using the Pager stored under PAGERKEY in the condition map. When the
 * pager's total size is not yet positive, it also runs a COUNT query on the same connection.
 */
package com.talroria.idas.alice.os.ibatis.util;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.lang.Dbs;
import com.talroria.idas.alice.os.ibatis.page.Pager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public abstract class Stmts {

    /**
     * No parameters are bound, so sql must be complete; the result is JDBC's flag that the first
     * result is a result set rather than an update count.
     */
    public static boolean execute(DataSource ds, String sql) {
        Statement stmt = null;
        Connection con = null;
        try {
            con = ds.getConnection();
            stmt = con.createStatement();
            return stmt.execute(sql);
        } catch (SQLException e) {
            throw new AppException(e);
        } finally {
            Dbs.closeQuietly(con, stmt, null);
        }
    }

    public static int executeUpdate(DataSource ds, String sql,
                                    Object... args) {
        PreparedStatement ps = null;
        Connection con = null;
        try {
            con = ds.getConnection();
            ps = con.prepareStatement(sql);
            // Arguments bind in order to placeholders 1..n, so args must match the placeholder
            // count and order; setObject leaves the SQL type to the driver.
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new AppException(e);
        } finally {
            Dbs.closeQuietly(con, ps, null);
        }

    }


    public static <T> List<T> executeQuery(DataSource ds, String sql,
                                           ResultSetConverter<T> converter, Object... args) {
        MyResultSetCallback callback = new MyResultSetCallback(converter);
        executeQuery(ds, sql, callback, args);
        // The unchecked cast holds because this callback only ever adds converter results to its
        // list.
        return (List<T>) callback.getResult();
    }

    public static void executeQuery(DataSource ds, String sql,
                                    ResultSetCallback callback, Object... args) {
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            con = ds.getConnection();
            ps = con.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            rs = ps.executeQuery();
            // The callback runs before finally closes rs, so it must read all rows here and not
            // keep the ResultSet.
            callback.processResultSet(rs);
        } catch (SQLException e) {
            throw new AppException(e);
        } finally {
            Dbs.closeQuietly(con, ps, rs);
        }
    }

    /**
     * Shared and stateless; keys are whatever getColumnName returns, so two columns with the same
     * name leave only the later value in the map.
     */
    private static final ResultSetConverter<Map<String, Object>> mapConverter = new ResultSetConverter<Map<String, Object>>() {
        public Map<String, Object> convert(ResultSet rs) throws SQLException {
            ResultSetMetaData rsmd = rs.getMetaData();
            int count = rsmd.getColumnCount();
            Map<String, Object> map = new HashMap<String, Object>(count);
            for (int i = 1; i <= count; i++) {
                String key = rsmd.getColumnName(i);
                Object value = rs.getObject(i);
                map.put(key, value);
            }
            return map;
        }
    };

    public static List<Map<String, Object>> executeQuery(DataSource ds,
                                                         String sql, Object... args) {
        return executeQuery(ds, sql, mapConverter, args);
    }


    public static Map executePage(DataSource ds, String originalSql,
                                  final Map condition, Object... args) {
        Connection con = null;
        try {
            con = ds.getConnection();
            return executePage(con, originalSql, condition, mapConverter, args);
        } catch (SQLException e) {
            throw new AppException(e);
        } finally {
            // The connection is closed only here, after both paging queries have run on it.
            Dbs.closeQuietly(con);
        }
    }

    public static Map executePage(
            Connection con, String originalSql, final Map condition,
            ResultSetConverter converter, Object... args) {
        MyResultSetCallback callback = new MyResultSetCallback(converter);
        return executePage(con, originalSql, condition, callback, args);
    }

    /**
     * Returns a map with PAGERVALUE holding the page's list, and TOTALSIZE holding the row count
     * only when pager.getTotalSize() is zero or negative, so callers that already know the total
     * skip the COUNT query. The same args bind into both queries because originalSql appears
     * unchanged inside each.
     */
    public static Map executePage(
            Connection con, String originalSql, final Map condition,
            ResultSetCallback callback, Object... args) {
        Map retMap = new HashMap();
        String pagerSQL;
        Pager pager = getPager(condition);
        pagerSQL = buildPageSql(originalSql, pager.getStartIndex(), pager.getPageSize());
        retMap.put("PAGERVALUE", getPagerValue(con, pagerSQL, callback, args));
        if (pager.getTotalSize() <= 0) {
            retMap.put("TOTALSIZE",
                    getTotalSize(con, buildtotalSizeSql(originalSql), args));
        }
        return retMap;
    }

    /**
     * A missing condition or PAGERKEY fails with AppException; any non-Pager value stored under
     * that key throws ClassCastException on the cast.
     */
    private static Pager getPager(Map condition) {
        if (condition == null || !condition.containsKey("PAGERKEY")) {
            throw new AppException("分页数据不能为null。");
        }
        return (Pager) condition.get("PAGERKEY");
    }

    private static List getPagerValue(Connection con, String pagerSQL,
                                      ResultSetCallback callback, Object... args) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement(pagerSQL);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            rs = ps.executeQuery();
            callback.processResultSet(rs);
            return (List) callback.getResult();
        } catch (SQLException e) {
            // The caller owns the connection: on success only the statement and result set are
            // closed, but on SQLException the connection is closed too before rethrowing.
            Dbs.closeQuietly(con, ps, rs);
            throw new AppException(e);
        } finally {
            Dbs.closeQuietly(null, ps, rs);
        }
    }

    private static int getTotalSize(Connection con, String totalSizeSql,
                                    Object... args) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = con.prepareStatement(totalSizeSql);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            rs = ps.executeQuery();
            // COUNT over a subquery yields exactly one row, so the result of next is not checked
            // before getInt(1) reads the count.
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            Dbs.closeQuietly(con, ps, rs);
            throw new AppException(e);
        } finally {
            Dbs.closeQuietly(null, ps, rs);
        }
    }

    // Oracle ROWNUM paging: rows after minRows, at most maxRows of them
    private static String buildPageSql(String originalSql, int minRows,
                                       int maxRows) {
        StringBuffer sql = new StringBuffer();
        // With start index 20 and page size 10, the inner query keeps ROWNUM <= 30 and the outer
        // keeps RN > 20, giving rows 21 to 30; originalSql is inserted as text, so its
        // placeholders remain and bind through args.
        sql.append("SELECT * FROM (");
        sql.append("SELECT ROW_.*, ROWNUM RN FROM (" + originalSql
                + ") ROW_ WHERE ROWNUM <= " + (minRows + maxRows));
        sql.append(") WHERE RN > " + minRows);
        return sql.toString();
    }

    private static String buildtotalSizeSql(String originalSql) {
        StringBuffer sql = new StringBuffer();
        // Wrapping the original query as a subquery lets COUNT(1) count its rows whatever its
        // select list or ordering.
        sql.append("SELECT COUNT(1) FROM (");
        sql.append(originalSql + ")");
        return sql.toString();
    }

    /**
     * Single-use: every processResultSet call appends to the same list, so each query needs a new
     * instance, as every caller shown creates one.
     */
    private static class MyResultSetCallback<T> implements ResultSetCallback {

        private final List<T> retList = new ArrayList<T>();

        private final ResultSetConverter<T> converter;

        public MyResultSetCallback(ResultSetConverter<T> converter) {
            super();
            this.converter = converter;
        }

        @Override
        public void processResultSet(ResultSet rs) throws SQLException {
            // The converter is called once per row while the cursor sits on it, so it must read
            // only the current row and not advance rs.
            while (rs.next()) {
                retList.add(converter.convert(rs));
            }
        }

        @Override
        public Object getResult() {
            // Hands back the internal list itself rather than a copy.
            return retList;
        }
    }

}
