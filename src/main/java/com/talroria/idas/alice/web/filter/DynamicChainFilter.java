/*
 * Servlet filter that runs its own ordered list of filters before handing the request to the
 * container's chain. During init, the list comes from the "DynamicFilters" config entry, or, if
 * that yields no filters, from a classpath scan for classes marked with DynamicFilter. Each
 * request gets a fresh VirtualFilterChain that steps through the list, and the container chain is
 * called once the end is reached. init and destroy are passed on to every filter in the list.
 */
package com.talroria.idas.alice.web.filter;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Strings;
import com.google.common.base.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class DynamicChainFilter implements Filter {
	
	/**
	 * Filled once in init and then only read by doFilter and destroy.
	 */
	private List<Filter> filters;
	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		FilterInvocation invocation = new FilterInvocation( req, res, chain);
		// With no filters, the request goes straight to the container chain.
		if(filters==null||filters.size()==0){
			chain.doFilter(req,res);
		}else{
			// A new chain is built per request because it tracks its own position in the list.
			VirtualFilterChain virtualFilterChain = new VirtualFilterChain(invocation,filters);
			virtualFilterChain.doFilter(invocation.getRequest(), invocation.getResponse());
		}
		
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		filters = obtainAllDefinedFilters();
		for(Filter filter:filters){
			// Null entries are skipped here, but destroy and the virtual chain do not skip them.
			if(filter!=null){
				filter.init(filterConfig);
			}
		}
	}
	/**
	 * 获取所有已定义的Filter
	 * @return
	 */
	private List<Filter> obtainAllDefinedFilters(){
		List<Filter> filters = getFiltersFromConfig();
		// Configured filters take precedence; the scan runs only when the config gives none.
		if(filters!=null&&filters.size()>0){
			return filters;
		}else{
			return getDynamicFilters();
		}
	}
	/**
	 * 从所有包含DynamicFilter注解的类中获取
	 * @return 返回Filter的实例集合
	 */
	private List<Filter> getDynamicFilters(){
		
		//注解DynamicFilter标示，且继承javax.servlet.Filter接口的类。
		Class<?>[] filterClazzes = Clazz.getClasses("com/talroria/idas/alice/**/*.class", new Predicate(){

			@Override
			public boolean apply(Object input) {
 				Class<?> clazz = (Class<?>)input;
 				// A class is kept only if it has the DynamicFilter annotation and also implements
 				// Filter.
 				if(clazz.isAnnotationPresent(DynamicFilter.class)&&Filter.class.isAssignableFrom(clazz)){
					return true;
				}
				return false;
			}
			
		});
		
		List<Filter> filters = new ArrayList<Filter>(filterClazzes.length);

		Arrays.sort(filterClazzes, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Class<?> class1 = (Class<?>)o1;
				Class<?> class2 = (Class<?>)o2;
				DynamicFilter dynft1 = class1.getAnnotation(DynamicFilter.class);
				DynamicFilter dynft2 = class2.getAnnotation(DynamicFilter.class);
				// Sorts by descending sort value, so a filter with sort 5 runs before one with
				// sort 1, such as Struts2Filter.
				return dynft2.sort() - dynft1.sort();
 			}
		});
		for(Class<?> claz:filterClazzes){
			// Each class is instantiated through Clazz.newInstance, one instance per class.
			filters.add((Filter)Clazz.newInstance(claz));
		}
		return filters;
	}
	
	/**
	 * 从配置中获取filter类定义
	 * @return
	 */
	private List<Filter> getFiltersFromConfig(){
		String filtersDef = ConfigMgrFactory.getSimpleConfigMgr().getString("DynamicFilters");
		String[] filterClassNames = Strings.split(filtersDef, ",", true);
		ArrayList<Filter> list = new ArrayList<Filter>(filterClassNames.length);
		for(String name:filterClassNames){
			Class<?> clazz = Clazz.forClass(name);
			// A listed class that does not implement Filter is skipped without notice.
			if(Filter.class.isAssignableFrom(clazz)){
				list.add((Filter)Clazz.newInstance(clazz));
			}
			
		}
		return list;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	@Override
	public void destroy() {
		for(Filter filter:filters){
			filter.destroy();
		}
	}
	
 	
	/**
	 * FilterChain that runs the outer filter's list in order and then calls the original container
	 * chain.
	 */
	private static class VirtualFilterChain implements FilterChain{

		private final FilterInvocation invocation;
		
	    private final List<Filter> additionalFilters;

	    private int currentPosition = 0;

	    public VirtualFilterChain(FilterInvocation invocation, List<Filter> additionalFilters) {
	        this.invocation = invocation;
	        this.additionalFilters = additionalFilters;
	    }

		@Override
		public void doFilter(ServletRequest request, ServletResponse response)
				throws IOException, ServletException {
			// Trace with two filters: the first call moves the position from 0 to 1 and runs
			// filter 0. When filter 0 calls chain.doFilter, the position goes from 1 to 2 and
			// filter 1 runs. The next call finds 2 equal to the size and passes the request to the
			// container chain. A filter that does not call the chain stops the rest.
			if (currentPosition == additionalFilters.size()) {
				invocation.getChain().doFilter(request, response);
			} else {
				currentPosition++;
				Filter nextFilter = additionalFilters.get(currentPosition -1);
				nextFilter.doFilter(request, response, this);
			}
			
		}
	}
}
