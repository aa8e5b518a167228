package com.talroria.idas.alice.security.base;

import com.talroria.idas.alice.security.bean.SecurityBean;

import java.util.Map;

/**
 * Keeps the server-side fields of a secured page; the class is named by setting PhwSecurityStoreable.
 */
public interface SecurityStoreable {

	/**
	 * key connects this write to the later readSecurity for the same page.
	 */
	void writeSecurity(String key, SecurityBean bean);

	Map readSecurity(String key);
}
