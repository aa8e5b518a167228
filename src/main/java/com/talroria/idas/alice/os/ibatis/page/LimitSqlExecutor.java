/*
 * An iBATIS SqlExecutor, installed by PDao.setSqlmap, that moves paging from row skipping into the
 * SQL text. When either bound differs from the no-paging defaults, it appends a LIMIT clause
 * through OracleDialect.getMySqlLimitString. It then resets both bounds, so the parent executes
 * the rewritten SQL without skipping or capping rows itself.
 */
package com.talroria.idas.alice.os.ibatis.page;

import com.talroria.idas.alice.core.logger.Logger;
import com.talroria.idas.alice.core.logger.LoggerFactory;
import com.ibatis.sqlmap.engine.execution.SqlExecutor;
import com.ibatis.sqlmap.engine.mapping.statement.RowHandlerCallback;
import com.ibatis.sqlmap.engine.scope.StatementScope;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 继承java.sql.Statement执行器 实现分页
 */
public class LimitSqlExecutor extends SqlExecutor {

    private static final Logger logger = LoggerFactory.getLogger(LimitSqlExecutor.class);

    private final OracleDialect dialect;

    public LimitSqlExecutor() {
        this.dialect = new OracleDialect();
    }

    /**
     * 执行sql查询 重写
     *
     * @param statementScope
     * @param connection
     * @param sql
     * @param parameters
     * @param skipResults
     * @param maxResults
     * @param callback
     */
    @Override
    public void executeQuery(StatementScope statementScope,
                             Connection connection, String sql, Object[] parameters,
                             int skipResults, int maxResults, RowHandlerCallback callback)
            throws SQLException {
        //如果offset=0且maxResults=-999999（表示不用分页）
        String newSql = sql;
        logger.info("executeQuery{}", sql);

        // Example: skipResults 20 and maxResults 10 turn "select * from t" into "select * from t
        // LIMIT 20,10".
        if (skipResults != NO_SKIPPED_RESULTS || maxResults != NO_MAXIMUM_RESULTS) {
            newSql = dialect.getMySqlLimitString(sql, skipResults, maxResults);
            logger.debug(newSql);
            // Resetting both bounds stops the parent from skipping the first rows of the already
            // limited result a second time.
            skipResults = NO_SKIPPED_RESULTS;
            maxResults = NO_MAXIMUM_RESULTS;
        }

        super.executeQuery(statementScope, connection, newSql, parameters, skipResults, maxResults, callback);
    }
}
