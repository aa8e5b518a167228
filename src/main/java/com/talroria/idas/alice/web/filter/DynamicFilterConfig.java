package com.talroria.idas.alice.web.filter;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * A FilterConfig that hands every call on to the one it wraps; subclasses override getInitParameter.
 */
public class DynamicFilterConfig implements FilterConfig {

	/**
	 * Every value not overridden is read from this wrapped config.
	 */
	private final FilterConfig config;

	public DynamicFilterConfig(FilterConfig config) {
		this.config = config;
	}

	@Override
	public String getFilterName() {
		return config.getFilterName();
	}

	@Override
	public ServletContext getServletContext() {
		return config.getServletContext();
	}

	@Override
	public String getInitParameter(String name) {
		return config.getInitParameter(name);
	}

	/**
	 * The wrapped names plus "config": Struts reads its init parameters by these names, and
	 * Struts2Filter hands its configuration list on under "config".
	 */
	@Override
	public Enumeration<String> getInitParameterNames() {
		// Collections.list copies into a new list, so the add below leaves the wrapped config
		// untouched.
		List<String> names = Collections.list(config.getInitParameterNames());
		// Checked first so "config" appears only once when the wrapped config already lists it.
		if (!names.contains("config")) {
			names.add("config");
		}
		return Collections.enumeration(names);
	}
}
