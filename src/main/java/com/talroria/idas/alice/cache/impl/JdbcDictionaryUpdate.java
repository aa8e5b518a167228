/*
 * Performs the same dictionary load as DsJdbcDictionaryUpdate, but opens its own JDBC connection
 * through DriverManager on every update instead of using a named data source.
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

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JdbcDictionaryUpdate implements CacheUpdatable, StaticSimpleParamsSetter, StaticComplexParamSetter,
		DynamicParamsSetter {
	private final Logger logger = LoggerFactory.getLogger(JdbcDictionaryUpdate.class);
	private String jdbcDriver;
	private String user;
	private String url;
	private String password;
	private String mapperClass;
	private String[] params;
	private String sql;

	
	/**
	 * Static params are positional: driver class, URL, user, password, then an optional mapper
	 * class. Positions beyond the array's length stay null, so a two-element array connects with a
	 * null user and password.
	 */
	public void setStaticSimpleParams(String[] staticParms) {
		this.jdbcDriver = staticParms.length > 0 ? staticParms[0] : null;
		this.url = staticParms.length > 1 ? staticParms[1] : null;
		this.user = staticParms.length > 2 ? staticParms[2] : null;
		this.password = staticParms.length > 3 ? staticParms[3] : null;
		this.mapperClass = staticParms.length > 4 ? staticParms[4] : null;
	}

	
	public void setStaticComplexParams(String param) {
		this.sql = param;
	}
	
	public void setDynamicParams(String... params) {
		this.params = params;
	}

	
	public Map<String, Object> update() throws CacheException {
		Map<String, Object> data = new HashMap<String, Object>();
		// The driver class is loaded before the connection is requested so DriverManager can find
		// it.
		Dbs.loadDriver(jdbcDriver);
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			// A new connection is opened for each update and closed in the finally block whether
			// or not the query succeeds.
			conn = DriverManager.getConnection(url, user, password);
			ps = conn.prepareStatement(sql);
			int i=0;
			// Each dynamic param binds as a string to the next 1-based placeholder; the params
			// array must be set before update.
			for (String param : params) {
				ps.setString(++i, param);
			}
			ResultSetMapper mapper = Strings.isEmpty(mapperClass) ?
					new SimpleResultSetMapper() : (ResultSetMapper) Clazz.newInstance(mapperClass);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Column 1, read as a string, is the key; duplicate keys keep the last row.
				data.put(rs.getString(1), mapper.mapping(rs));
			}
		} catch (SQLException e) {
			logger.warn("JdbcDictionaryUpdate", e);
			throw new CacheException(e);
		} finally {
			Dbs.closeQuietly(conn, ps, rs);
		}
		return data;
	}
}
