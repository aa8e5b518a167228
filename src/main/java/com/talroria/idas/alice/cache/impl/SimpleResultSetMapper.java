/*
 * Turns a row minus its key column into a value: column 2 alone when there are two columns,
 * otherwise an array of columns 2 to n, so four columns give three elements.
 */
package com.talroria.idas.alice.cache.impl;

import com.talroria.idas.alice.cache.base.ResultSetMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SimpleResultSetMapper implements ResultSetMapper {
	public Object mapping(ResultSet rs) throws SQLException {
		int count = rs.getMetaData().getColumnCount();
		if (count == 2) {
			return rs.getObject(2);
		}
		else {
			Object[] data = new Object[count - 1];
			for (int i = 2; i <= count; ++i) {
				data[i - 2] = rs.getObject(i);
			}
			return data;
		}
	}
}
