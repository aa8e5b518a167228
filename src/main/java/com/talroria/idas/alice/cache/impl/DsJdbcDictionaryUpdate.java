/*
 * Fills a dictionary map by running one SQL query on a data source looked up by name through Dss.
 * setStaticSimpleParams supplies the data source name and an optional mapper class name,
 * setStaticComplexParams supplies the SQL, and setDynamicParams supplies the bind values, all
 * before update. Each row becomes an entry keyed by column 1, with a value built by the mapper.
 */
package com.talroria.idas.alice.cache.impl;

import com.talroria.idas.alice.cache.base.CacheUpdatable;
import com.talroria.idas.alice.cache.base.DynamicParamsSetter;
import com.talroria.idas.alice.cache.base.ResultSetMapper;
import com.talroria.idas.alice.cache.base.StaticComplexParamSetter;
import com.talroria.idas.alice.cache.base.StaticSimpleParamsSetter;
import com.talroria.idas.alice.cache.exception.CacheException;
import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Dbs;
import com.talroria.idas.alice.core.lang.Strings;
import com.talroria.idas.alice.os.ibatis.util.Dss;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DsJdbcDictionaryUpdate implements CacheUpdatable, StaticSimpleParamsSetter, StaticComplexParamSetter,
		DynamicParamsSetter {
	private final Logger logger = LoggerFactory.getLogger(DsJdbcDictionaryUpdate.class);
	private String dsName;
	private String mapperClass;
	private String[] params;
	private String sql;

	public void setStaticSimpleParams(String[] staticParms) {
		this.dsName = staticParms.length > 0 ? staticParms[0] : null;
		this.mapperClass = staticParms.length > 1 ? staticParms[1] : null;
	}

	public void setStaticComplexParams(String param) {
		this.sql = param;
	}

	public void setDynamicParams(String... params) {
		this.params = params;
	}
	public Map<String, Object> update() throws CacheException {
		Map<String, Object> data = new HashMap<String, Object>();
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = Dss.getDs(dsName).getConnection();
			ps = conn.prepareStatement(sql);
			int i = 0;
			// Params bind as strings to the placeholders in order, so their count must match the
			// SQL. They must be set before update, even to an empty array, or this loop throws
			// NullPointerException.
			for (String param : params) {
				ps.setString(++i, param);
			}
			ResultSetMapper mapper = Strings.isEmpty(mapperClass) ? new SimpleResultSetMapper() : (ResultSetMapper) Clazz
					.newInstance(mapperClass);
			rs = ps.executeQuery();
			while (rs.next()) {
				// A repeated key keeps the later row's value.
				data.put(rs.getString(1), mapper.mapping(rs));
			}
		} catch (SQLException e) {
			logger.warn("DsJdbcDictionaryUpdate SQLException", e);
			throw new CacheException(e);
		} finally {
			Dbs.closeQuietly(conn, ps, rs);
		}
		return data;
	}
}
