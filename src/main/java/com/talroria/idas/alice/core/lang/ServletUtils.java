/*
 * Servlet request helpers.
 */
package com.talroria.idas.alice.core.lang;

import javax.servlet.http.HttpServletRequest;

public abstract class ServletUtils {
	/**
	 * Gives the address of the direct peer, which is a proxy's address when one sits in front.
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		return request.getRemoteAddr();
	}
}
