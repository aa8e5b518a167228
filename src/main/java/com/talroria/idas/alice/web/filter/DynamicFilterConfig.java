package com.talroria.idas.alice.web.filter;

import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * A FilterConfig that hands every call on to the one it wraps; subclasses override getInitParameter.
 */
public class DynamicFilterConfig implements FilterConfig {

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

	@Override
	public Enumeration<String> getInitParameterNames() {
		return config.getInitParameterNames();
	}
}
