package com.talroria.idas.alice.cache.base;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC结果集映射器
 */
public interface ResultSetMapper {

	/**
	 * 映射完的结果集。<br>数据库查询的多条记录映射+对象的组合映射。
	 * 
	 * @param resultSet
	 *            JDBC的结果集。
	 * @return
	 * @throws SQLException
	 */
	<T> T mapping(ResultSet resultSet) throws SQLException;
}
