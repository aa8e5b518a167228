/*
 * Struts2 prepare-and-execute filter whose Struts config file list is built from a classpath
 * pattern, not taken from web.xml. It is registered with DynamicChainFilter through its
 * annotation, and during init it wraps the FilterConfig so that Struts reads the generated list as
 * its "config" parameter.
 */
package com.talroria.idas.alice.web.filter;

import com.talroria.idas.alice.core.lang.Strings;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

import org.apache.struts2.dispatcher.ng.filter.StrutsPrepareAndExecuteFilter;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * With sort 1, it runs after any dynamic filters that have higher sort values.
 */
@DynamicFilter(sort=1)
public class Struts2Filter extends StrutsPrepareAndExecuteFilter {

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String initParam = filterConfig.getInitParameter("struts2-config");
		if(Strings.isEmpty(initParam)){
			// Without a "struts2-config" init parameter, every struts*.xml at the classpath root
			// is used.
			initParam = "struts*.xml";
		}
		final StringBuilder strutsFileString = new StringBuilder();
		try {
			PathMatchingResourcePatternResolver pathResolver =  new PathMatchingResourcePatternResolver();
			// classpath*: searches every classpath root. For example, the pattern
			// "conf/struts*.xml" matching struts-a.xml yields "conf/struts-a.xml,".
			Resource[] strutsXmls = pathResolver.getResources("classpath*:"+initParam);
			for(Resource res:strutsXmls){
				// Builds a comma-joined list of classpath names (the pattern's folder and the file
				// name), with a trailing comma, that is handed to Struts as its "config" init parameter.
				strutsFileString.append(initParam.substring(0, initParam.lastIndexOf('/') + 1)).append(res.getFilename()).append(',');
			}
		} catch (IOException e) {
			
		}
		// Only "config" is overridden; all other init parameters are read from the original
		// FilterConfig.
		filterConfig = new DynamicFilterConfig(filterConfig){
			@Override
			public String getInitParameter(String name) {
				
				if("config".equals(name)){
					return  strutsFileString.toString();
				}
				return super.getInitParameter(name);
			}
		};
		super.init(filterConfig);
	}
	
 
}
