/*
 * A generic per-row mapper, typed by the object it builds.
 */
package com.talroria.idas.alice.os.ibatis.util;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 将结果集的当前行转换为一个对象。
 */
public interface ResultSetConverter<T> {

    T convert(ResultSet rs) throws SQLException;
}
