/*
 * JDBC helpers for quiet closing and driver loading.
 */
package com.talroria.idas.alice.core.lang;

import com.talroria.idas.alice.core.exception.UamException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public abstract class Dbs {
	public static void closeQuietly(Connection conn) {
		closeQuietly(conn, null, null);
	}

	/** 依次关闭结果集、语句、连接，可为null，异常忽略。 */
	public static void closeQuietly(Connection conn, Statement stmt, ResultSet rs) {
		// Closing runs result set, then statement, then connection, so dependents close before
		// what they depend on. Nulls are skipped, and a failure on one does not stop the rest.
		for (AutoCloseable c : new AutoCloseable[] { rs, stmt, conn }) {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	public static void loadDriver(String driverClassName) {
		try {
			// Loading the class lets the driver run its static initialisation; a missing class is
			// rethrown unchecked as UamException.
			Class.forName(driverClassName);
		} catch (ClassNotFoundException e) {
			throw new UamException(e);
		}
	}
}
