/*
 * Carries the three objects a servlet filter call receives, so they can be passed on as one value.
 */
package com.talroria.idas.alice.web.filter;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Holds the request, response and container chain of one DynamicChainFilter call.
 */
public class FilterInvocation {

	private final ServletRequest request;
	private final ServletResponse response;
	private final FilterChain chain;

	/**
	 * Each argument is stored as given, with no null check, and the final fields are never
	 * reassigned.
	 */
	public FilterInvocation(ServletRequest request, ServletResponse response, FilterChain chain) {
		this.request = request;
		this.response = response;
		this.chain = chain;
	}

	public ServletRequest getRequest() {
		return request;
	}

	public ServletResponse getResponse() {
		return response;
	}

	public FilterChain getChain() {
		return chain;
	}
}
