package com.talroria.idas.alice.security.interceptor;

import com.talroria.idas.alice.security.annotations.SecurityAction;
import com.opensymphony.xwork2.ActionInvocation;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.StrutsStatics;
import org.apache.struts2.util.TokenHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Struts2页面安全工具类
 *
 */

public class SecurityHelper {
	private static final Logger log = LoggerFactory.getLogger(SecurityHelper.class);

	/**
	 * 判断接收action是否存在SecurityAction注解，执行安全拦截器操作。
	 * 
	 * @param clazz
	 * @return true,存在安全注解。false，不存在安全注解。
	 */
	@SuppressWarnings("unchecked")
	public static boolean isPhwSecurityAction(Class<? extends Object> clazz) {
		return clazz.getAnnotation(SecurityAction.class) != null;
	}

	/**
	 * 判断页面是否有安全信息。
	 * true:存在
	 * false:不存在
	 * 
	 * @return
	 */
	public static boolean isExistSafeKey(ActionInvocation invocation) {
		String token = getParameterAndAttribute("_m_token", invocation);
		if (StringUtils.isEmpty(token)) {
			log.debug("no token found for token name" + " -> {} <- " + "Invalid token", "_m_token");
			return false;
		}
		return true;
	}

	/**
	 * 取得参数及属性
	 * 
	 * @param name - property name
	 * @return The property value, which can be null if the property doesn't exist or no
	 *         could be found for any reason.
	 */
	public static String getParameterAndAttribute(String name, ActionInvocation invocation) {
		if (name == null) {
			return null;
		}

		HttpServletRequest request = (HttpServletRequest) invocation.getInvocationContext()
				.get(StrutsStatics.HTTP_REQUEST);

		String pValue = TokenHelper.getToken(name);
		if (StringUtils.isEmpty(pValue)) {
			pValue = (String) request.getAttribute(name);

		}
		if (StringUtils.isEmpty(pValue)) {
			log.debug("Could not find paramater or attribute to name" + " -> {} <-", name);
			return null;
		}
		return pValue;
	}
}
