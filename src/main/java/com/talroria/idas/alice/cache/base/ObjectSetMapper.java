package com.talroria.idas.alice.cache.base;

import com.talroria.idas.alice.core.lang.Pair;

import java.sql.SQLException;

/**
 * 记录集单条映射器。
 * 该接口映射在不需要多条数据映射为一个对象时，可以简单使用该类。
 */
public interface ObjectSetMapper {

	/**
	 * 将JDBC的结果集的迭代器进行单条映射。
	 * 
	 * @param objSet
	 *            单条映射前的对象。
	 * @return
	 */
	Pair mapping(Object objSet) throws SQLException;
}
