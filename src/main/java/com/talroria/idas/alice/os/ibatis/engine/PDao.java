/*
 * Wraps an iBATIS SqlMapClient built for a DsRouting.Route, turning SQLException into AppException
 * and adding transaction, batch and paging helpers. setRoute must run first. It builds the client
 * from SqlMapConfig.xml with the route's properties, and setSqlmap then swaps in LimitSqlExecutor
 * so skip/max queries reach the database as LIMIT SQL. Insert, update and delete count toward a
 * per-thread small batch opened by startBatch. The batch is flushed and reopened when the count
 * reaches its limit. selectPage hands off to a PageDao bound to this instance, which calls back
 * through the IBaseEao query methods.
 */
package com.talroria.idas.alice.os.ibatis.engine;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.lang.Pair;
import com.talroria.idas.alice.core.util.Reflections;
import com.talroria.idas.alice.os.ibatis.base.IBaseEao;
import com.talroria.idas.alice.os.ibatis.page.LimitSqlExecutor;
import com.talroria.idas.alice.os.ibatis.page.PageDao;
import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.common.resources.Resources;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapClientBuilder;
import com.ibatis.sqlmap.engine.execution.SqlExecutor;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class PDao implements IBaseEao {

    /**
     * Per-thread pair of writes counted so far and batch limit; null means no small batch is open
     * on this thread. It is static, so every PDao on one thread shares it.
     */
    private static ThreadLocal<Pair<Integer, Integer>> batchNum = new ThreadLocal<Pair<Integer, Integer>>();
    private DsRouting.Route route;
    private SqlMapClient sqlmap;

    private final PageDao pageDao = new PageDao(this);


    public void commit() {
        try {
            this.sqlmap.commitTransaction();
        } catch (SQLException e) {
            throw new AppException("commitTransaction fail", e);
        }
    }

    public void commit(boolean enable) {
        if (enable)
            commit();
    }

    public int delete(String id, Object param) {
        try {
            int r = this.sqlmap.delete(id, param);
            checkSmallBatchExecute();
            return r;
        } catch (SQLException e) {
            throw new AppException("delete fail", e);
        }
    }

    /**
     * Any SQLException from endTransaction is dropped, so end never throws it.
     */
    public void end() {
        try {
            this.sqlmap.endTransaction();
        } catch (SQLException e) {
        }
    }

    public void end(boolean enable) {
        if (enable)
            end();
    }

    public int executeBatch() {
        try {
            int r = this.sqlmap.executeBatch();
            // Clearing the counter stops later writes from being counted until startBatch is
            // called again.
            batchNum.set(null);
            return r;
        } catch (SQLException e) {
            throw new AppException("executeBatch fail", e);
        }
    }

    public DsRouting.Route getRoute() {
        return this.route;
    }

    @Override
    public SqlMapClient getSqlMapClient() {
        return this.sqlmap;
    }

    public Object insert(String id, Object param) {
        try {
            Object o = this.sqlmap.insert(id, param);
            checkSmallBatchExecute();
            return o;
        } catch (SQLException e) {
            throw new AppException("insert fail", e);
        }
    }

    /**
     * Example: after startBatch(3), three inserts raise the count to 1, 2 and 3. At 3 executeBatch
     * flushes and clears the counter, and startBatch(3) opens a new batch with the count back at
     * 0.
     */
    private void checkSmallBatchExecute() {
        Pair<Integer, Integer> pair = batchNum.get();
        if (pair != null) {
            pair.setFirst(Integer.valueOf(pair.getFirst().intValue() + 1));
            if (pair.getFirst().intValue() >= pair.getSecond().intValue()) {
                executeBatch();
                startBatch(pair.getSecond().intValue());
            }
        }
    }

    /**
     * These IBaseEao overrides serve PageDao; they go through select, so failures surface as
     * AppException rather than the declared SQLException.
     */
    @Override
    public List queryForList(String statementName, Object parameterObject)
            throws SQLException {
        return select(statementName, parameterObject);
    }

    @Override
    public List queryForList(String statementName, Object parameterObject,
                             int skipResults, int maxResults) throws SQLException {
        return select(statementName, parameterObject, skipResults, maxResults);
    }

    @Override
    public Object queryForObject(String statementName, Object parameterObject)
            throws SQLException {
        return selectSingle(statementName, parameterObject);
    }

    public List select(String statementName, Object param) {
        try {
            return this.sqlmap.queryForList(statementName, param);
        } catch (SQLException e) {
            throw new AppException("select fail", e);
        }
    }

    public List select(String statementName, Object param, int skipResults, int maxResults) {
        try {
            return this.sqlmap.queryForList(statementName, param, skipResults, maxResults);
        } catch (SQLException e) {
            throw new AppException("select fail", e);
        }
    }

    public Integer selectInteger(String statementName, Object param) {
        // The cast throws ClassCastException if the statement's result class is not Integer; the
        // same holds for selectMap and selectString.
        return (Integer) selectSingle(statementName, param);
    }

    public Map selectMap(String statementName, Object param) {
        return (Map) selectSingle(statementName, param);
    }

    public Map selectPage(String statementName, Map condition) {
        return this.pageDao.selectPage(statementName, condition);
    }

    public Object selectSingle(String statementName, Object param) {
        try {
            return this.sqlmap.queryForObject(statementName, param);
        } catch (SQLException e) {
            throw new AppException("selectForObject fail", e);
        }
    }

    public String selectString(String statementName, Object param) {
        return (String) selectSingle(statementName, param);
    }

    /**
     * Builds the SqlMapClient from SqlMapConfig.xml over the route's JNDI data source.
     */
    public void setRoute(DsRouting.Route route) {
        this.route = route;
        Properties props = new Properties();
        // The route must have been applied successfully, because putAll needs its non-null
        // property map.
        props.putAll(route.getProperties());
        try (Reader reader = Resources.getResourceAsReader("SqlMapConfig.xml")) {
            setSqlmap(SqlMapClientBuilder.buildSqlMapClient(reader, props));
        } catch (IOException e) {
            throw new AppException("SqlMapConfig.xml", e);
        }
    }

    /**
     * Installs LimitSqlExecutor, so paged queries run as LIMIT SQL.
     */
    public void setSqlmap(SqlMapClient sqlmap) {
        this.sqlmap = sqlmap;
        // Reflection replaces the delegate's sqlExecutor field; the client must be a
        // SqlMapClientImpl or the cast throws ClassCastException.
        Reflections.setFieldValue(((SqlMapClientImpl) sqlmap).getDelegate(), SqlMapExecutorDelegate.class, "sqlExecutor",
                SqlExecutor.class, new LimitSqlExecutor());
    }

    public void start() {
        try {
            this.sqlmap.startTransaction();
        } catch (SQLException e) {
            throw new AppException("startTransaction fail", e);
        }
    }

    public void startBatch(int smallBatchNum) {
        try {
            this.sqlmap.startBatch();
            // Starts the thread's counter at 0 with the given limit, replacing any earlier pair.
            batchNum.set(Pair.makePair(new Integer(0), new Integer(smallBatchNum)));
        } catch (SQLException e) {
            throw new AppException("startBatch fail", e);
        }
    }

    public void startBatch() {
        startBatch(100);
    }

    /**
     * Returns false when startTransaction fails with NestedSQLException. That catch must precede
     * the SQLException catch because NestedSQLException is its subclass.
     */
    public boolean tryStart() {
        try {
            this.sqlmap.startTransaction();
        } catch (NestedSQLException nse) {
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AppException("startTransaction fail", e);
        }
        return true;
    }

    public int update(String id, Object param) {
        try {
            int r = this.sqlmap.update(id, param);
            checkSmallBatchExecute();
            return r;
        } catch (SQLException e) {
            throw new AppException("update fail", e);
        }
    }
}
