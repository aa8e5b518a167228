/*
 * A SelectStatement that counts the rows another mapped statement would return. The constructor
 * copies the source statement's SQL, parameter settings, client, timeout, resource and execute
 * listeners. It names the statement with CountStatements.getCountStmtId and gives it an auto
 * result map of Long. executeQueryWithCallback runs parameter mapping, execution and
 * output-parameter handling, but wraps the rendered SQL in SELECT COUNT(*). PageDao can then read
 * the single Long through queryForObject.
 */
package com.talroria.idas.alice.os.ibatis.page;

import com.talroria.idas.alice.core.util.Reflections;
import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.ibatis.sqlmap.client.event.RowHandler;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.mapping.parameter.ParameterMap;
import com.ibatis.sqlmap.engine.mapping.result.AutoResultMap;
import com.ibatis.sqlmap.engine.mapping.result.ResultMap;
import com.ibatis.sqlmap.engine.mapping.sql.Sql;
import com.ibatis.sqlmap.engine.mapping.statement.ExecuteListener;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.mapping.statement.RowHandlerCallback;
import com.ibatis.sqlmap.engine.mapping.statement.SelectStatement;
import com.ibatis.sqlmap.engine.scope.ErrorContext;
import com.ibatis.sqlmap.engine.scope.StatementScope;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

class CountStatement extends SelectStatement {
    public CountStatement(MappedStatement mappedStatement) {
        setId(CountStatements.getCountStmtId(mappedStatement.getId()));
        setResultSetType(mappedStatement.getResultSetType());
        // A count query returns one row, so one row per fetch is enough.
        setFetchSize(1);
        setParameterMap(mappedStatement.getParameterMap());
        setParameterClass(mappedStatement.getParameterClass());
        setSql(mappedStatement.getSql());
        setSqlMapClient(mappedStatement.getSqlMapClient());
        setTimeout(mappedStatement.getTimeout());
        setResource(mappedStatement.getResource());

        // The listeners are read reflectively from MappedStatement's field; null means the source
        // statement has none.
        List<ExecuteListener> executeListeners = (List<ExecuteListener>) Reflections.getFieldValue(mappedStatement,
                MappedStatement.class, "executeListeners");
        if (executeListeners != null) {
            for (ExecuteListener executeListener : executeListeners) {
                addExecuteListener(executeListener);
            }
        }
        // An auto result map with result class Long turns the single COUNT(*) column into a Long,
        // which PageDao casts to; the suffixed id keeps it apart from other maps.
        com.ibatis.sqlmap.engine.mapping.result.ResultMap resultMap = new AutoResultMap(
                ((SqlMapClientImpl) getSqlMapClient()).getDelegate(), false);
        resultMap.setId(getId() + "-AutoResultMap");
        resultMap.setResultClass(Long.class);
        resultMap.setResource(getResource());
        setResultMap(resultMap);
    }

    protected void executeQueryWithCallback(StatementScope statementScope, Connection conn, Object parameterObject,
                                            Object resultObject, RowHandler rowHandler, int skipResults, int maxResults) throws SQLException {

        ErrorContext errorContext = statementScope.getErrorContext();
        errorContext.setActivity("preparing the mapped statement for execution");
        errorContext.setObjectId(getId());
        errorContext.setResource(getResource());
        try {
            // Checks the argument against the parameter class copied from the source statement.
            parameterObject = validateParameter(parameterObject);
            Sql sql = getSql();

            errorContext.setMoreInfo("Check the parameter map.");
            ParameterMap parameterMap = sql.getParameterMap(statementScope, parameterObject);

            errorContext.setMoreInfo("Check the result map.");
            ResultMap resultMap = getResultMap();

            statementScope.setResultMap(resultMap);
            statementScope.setParameterMap(parameterMap);

            errorContext.setMoreInfo("Check the parameter map.");
            Object[] parameters = parameterMap.getParameterObjectValues(statementScope, parameterObject);
            errorContext.setMoreInfo("Check the SQL statement.");
            // Rendering the original SQL with the same scope and parameter keeps dynamic SQL and
            // its placeholders identical, so the parameters computed above still bind in order.
            String sqlString = getSqlString(statementScope, parameterObject, sql);
            errorContext.setActivity("executing mapped statement");
            errorContext.setMoreInfo("Check the SQL statement or the result map.");
            sqlExecuteQuery(statementScope, conn, sqlString, parameters, skipResults, maxResults,
                    new RowHandlerCallback(resultMap, resultObject, rowHandler));
            errorContext.setMoreInfo("Check the output parameters.");
            // Output parameters are written back only when there is a parameter object to receive
            // them.
            if (parameterObject != null) {
                postProcessParameterObject(statementScope, parameterObject, parameters);
            }
            errorContext.reset();
            sql.cleanup(statementScope);
            notifyListeners();
        } catch (SQLException e) {
            errorContext.setCause(e);
            throw new NestedSQLException(errorContext.toString(), e.getSQLState(), e.getErrorCode(), e);
        } catch (Exception e) {
            errorContext.setCause(e);
            throw new NestedSQLException(errorContext.toString(), e);
        }
    }

    private String getSqlString(StatementScope statementScope, Object parameterObject, Sql sql) {
        // Example: "select id from t where a = ?" becomes "SELECT COUNT(*) from ( select id from t
        // where a = ? ) count_".
        return "SELECT COUNT(*) from ( " + sql.getSql(statementScope, parameterObject) + " ) count_";
    }
}
