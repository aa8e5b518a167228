/*
 * A data-access contract over an iBATIS SqlMapClient. Named statements run with a parameter
 * object, one overload skips rows and caps the count for paging, and failures surface as
 * SQLException.
 */
package com.talroria.idas.alice.os.ibatis.base;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.SQLException;
import java.util.List;

/**
 * iBATIS基础数据访问接口，分页查询(PageDao)通过它访问SqlMapClient。
 */
public interface IBaseEao {

    SqlMapClient getSqlMapClient();

    List queryForList(String statementName, Object parameterObject) throws SQLException;

    List queryForList(String statementName, Object parameterObject, int skipResults, int maxResults)
            throws SQLException;

    Object queryForObject(String statementName, Object parameterObject) throws SQLException;
}
