/*
 * Screens each Struts2 action request for strings that CrossSiteUtils flags, before the action
 * runs. The request and response come from the ActionContext. The URI with its query string is
 * checked first, then every raw parameter name, and a hit redirects the browser to a configured
 * address and stops the chain. When a request passes, flagged names are dropped from the action's
 * parameter map and each String[] value goes through CrossSiteUtils.replaceValues before the
 * invocation continues.
 */
package com.talroria.idas.alice.security.interceptor;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 敏感字符串过滤拦截器
 */
public class XssInterceptor extends AbstractInterceptor {
    private static final long serialVersionUID = -374803404527649448L;

    /**
     * 拦截
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public String intercept(ActionInvocation invocation) throws Exception {
        ActionContext ctx = invocation.getInvocationContext();
        HttpServletRequest req = (HttpServletRequest) ctx.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        HttpServletResponse response = (HttpServletResponse) ctx.get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");
        // Read on every request; the default applies when the FilterRedirectUrl setting is absent.
        String redirectUrl = ConfigMgrFactory.getSimpleConfigMgr().getString("FilterRedirectUrl", "http://www.portal.example");
        // 对url地址和请求参数做拦截检测
        if (isDirtyUrl(req)) {
        	response.sendRedirect(redirectUrl); 
        	// "none" renders no result, so the redirect already sent is the whole response and the
        	// action is never invoked.
        	return "none";
        }
        if (isDirtyParameters(req)) {
        	response.sendRedirect(redirectUrl); 
        	return "none";
        }
        // 对请求参数值中的HTML特殊字符进行转义
        Map params = invocation.getInvocationContext().getParameters();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            if (CrossSiteUtils.hasDirtyString(key)) {
                // A flagged name in the action context map is removed, so the action never
                // receives that parameter.
                params.remove(key);
                continue;
            }
            Object values = params.get(key);
            if (values instanceof String[]) {
                String[] newVals = (String[]) values;
                CrossSiteUtils.replaceValues(newVals);
                // The return of replaceValues is not used; the same array that was passed to it is
                // put back under the key.
                params.put(key, newVals);
            }
        }
        // Reached only when both the URL check and the parameter-name check pass.
        return invocation.invoke();
    }

    /**
     * 检查url中是否含有非法字符
     */
    private boolean isDirtyUrl(HttpServletRequest httpReq) {
        String requestUri = httpReq.getRequestURI();
        String queryString = httpReq.getQueryString();
        // A request without a query string yields null, which is swapped for an empty string
        // because new StringBuilder(null) throws NullPointerException.
        return CrossSiteUtils.hasDirtyString(
        		new StringBuilder(requestUri).toString(), 
        		new StringBuilder(queryString == null ? "" : queryString).toString());
    }
    
    /**
     * 检查请求地址中的参数名是否合法
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private boolean isDirtyParameters(HttpServletRequest request) {
    	Map parameters = request.getParameterMap();
        Set<Map.Entry<String, Object>> sets = parameters.entrySet();
        for (Map.Entry<?, ?> entry : sets) {
        	String key = (String) entry.getKey();
        	if (CrossSiteUtils.hasDirtyString(key)) {
        		// Stops at the first flagged name; values are not examined here.
        		return true; //有非法字符
        	}
        }
        return false;
    }

}
