/*
 * Carries protected field values of @SecurityAction actions from one request to the next. Before
 * the action runs, it builds a SecurityBean from the request. When a token was sent, it redeems
 * the stored content through Security.getPhwSecurity and injects it into @SecurityField fields.
 * After the action runs and before the result renders, a listener gathers the current
 * @SecurityField values and the @SecurityBinding result and stores them through
 * Security.putPhwSecurity. It then exposes the new token and safekey as request attributes and in
 * @SecurityAjaxField maps.
 */
package com.talroria.idas.alice.security.interceptor;

import com.talroria.idas.alice.core.lang.Clazz;
import com.talroria.idas.alice.core.lang.Collections;
import com.talroria.idas.alice.core.lang.Fields;
import com.talroria.idas.alice.core.lang.ServletUtils;
import com.talroria.idas.alice.core.security.AesCryptor;
import com.talroria.idas.alice.os.struts2.util.Struts2Utils;
import com.talroria.idas.alice.security.annotations.SecurityAction;
import com.talroria.idas.alice.security.annotations.SecurityAjaxField;
import com.talroria.idas.alice.security.annotations.SecurityBinding;
import com.talroria.idas.alice.security.annotations.SecurityField;
import com.talroria.idas.alice.security.bean.SecurityBean;
import com.talroria.idas.alice.security.impl.Security;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.MethodFilterInterceptor;
import com.opensymphony.xwork2.interceptor.PreResultListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.struts2.StrutsStatics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityInterceptor extends MethodFilterInterceptor {
	private static final long serialVersionUID = -7114005942161383733L;
	private static final Logger log = LoggerFactory.getLogger(SecurityInterceptor.class);

	/**
	 * <li>判断是否存在加密标注。</li> 
	 * <li>判断页面是否有安全信息。</li>
	 *
	 */
	@SuppressWarnings("unchecked")
	protected String doIntercept(ActionInvocation invocation) throws Exception {
		// 判断action是否存在注解
		if (!SecurityHelper.isPhwSecurityAction(invocation.getAction().getClass())) {
			// Actions without @SecurityAction pass straight through, with no bean, no listener and
			// no stored content.
			return invocation.invoke();
		}

		log.debug("-----> {} 存在加密标注,执行安全组件 <-----", invocation.getAction().getClass());
		// 生成SecurityBean
		SecurityBean securityBean = createPhwSecurityBean(invocation);
		// 判断页面是否有安全信息。
		if (SecurityHelper.isExistSafeKey(invocation)) {
			log.debug("-----> {} 存在加密token,获取加密信息并反射java对象 <-----", invocation.getAction().getClass());
			// A safekey that fails any check makes this throw SecurityException, which leaves
			// doIntercept before the action is invoked.
			Security.getPhwSecurity(securityBean);
			reflectSetField(securityBean, invocation.getAction());
		}
		// The listener is registered on every annotated request, with or without a token, so each
		// response gets a fresh token and safekey.
		preResult(invocation, securityBean);
		return invocation.invoke();
	}

	/**
	 * <li>向结果中添加安全信息。</li>
	 */
	private void preResult(ActionInvocation invocation, final SecurityBean securityBean) {
		// beforeResult runs after the action method, so the stored values are the ones the action
		// left in its fields.
		invocation.addPreResultListener(new PreResultListener() {
			@SuppressWarnings("unchecked")
			public void beforeResult(ActionInvocation invocation, String resultCode) {
				Class clazz = invocation.getAction().getClass();
				// 反射处理存在SecurityField注解的字段
				Field[] fields = clazz.getDeclaredFields();
				for (Field field : fields) {
					processPhwSecurityField(securityBean, field, invocation.getAction());
				}
				// 反射处理存在SecurityBinding注解的方法
				Method[] methods = clazz.getMethods();
				for (Method method : methods) {
					processPhwSecurityBingding(securityBean, method, invocation.getAction());
				}
				if (log.isDebugEnabled()) {
					log.debug(ReflectionToStringBuilder.toString(securityBean, ToStringStyle.SIMPLE_STYLE));
				}
				// putPhwSecurity fills in the token and encrypted safekey that setSafeKeyToPage
				// then reads, so these two calls must stay in this order.
				Security.putPhwSecurity(securityBean);
				setSafeKeyToPage(securityBean, invocation);
			}

			private void setSafeKeyToPage(SecurityBean securityBean, ActionInvocation invocation) {
				HttpServletRequest request = (HttpServletRequest) invocation.getInvocationContext().get(
						StrutsStatics.HTTP_REQUEST);
				String safeKeyKey = createSafeKeyName(securityBean.getSecurityToken());
				// The name is stored on the bean before the Ajax fields are processed, because
				// those maps read it back from the bean.
				securityBean.setSafeKeyName(safeKeyKey);
				request.setAttribute("_m_token", securityBean.getSecurityToken());
				request.setAttribute("_m_safekey", safeKeyKey);
				request.setAttribute("_m_safekey_val", securityBean.getSecuritySafekey());
				// The safekey value is published both under the fixed _m_safekey_val attribute and
				// under its own derived name. The derived name is where createPhwSecurityBean
				// looks for it on the next request.
				request.setAttribute(safeKeyKey, securityBean.getSecuritySafekey());
				// 处理Ajax field
				Field[] ajaxFields = invocation.getAction().getClass().getDeclaredFields();
				for (Field ajaxField : ajaxFields) {
					processPhwSecurityAjaxField(securityBean, ajaxField, invocation);
				}

			}

			private void processPhwSecurityAjaxField(SecurityBean securityBean, Field field, ActionInvocation invocation) {
				// 获取字段上标注annotations，不存在返回
				SecurityAjaxField ajaxField = field.getAnnotation(SecurityAjaxField.class);
				if (ajaxField == null) {
					return;
				}
				Object mapObj = Fields.getFieldValue(invocation.getAction(), field);
				// Only fields that hold a Map get the three entries; other values, including null,
				// are skipped.
				if (mapObj instanceof Map) {
					Map map = (Map) mapObj;
					map.put("_m_token", securityBean.getSecurityToken());
					map.put("_m_safekey", securityBean.getSafeKeyName());
					map.put("_m_safekey_val", securityBean.getSecuritySafekey());
				}
			}
		});
	}

	private String createSafeKeyName(String token) {
		// The safekey's request name is derived from the token with AesCryptor.
		// createPhwSecurityBean derives it again from the incoming token to find the value.
		AesCryptor aes = new AesCryptor();
		return aes.encrypt(token);
	}

	/**
	 * <li>生成@SecurityBean对象。</li> 
	 * <li>读取页面传递的token及safekey</li>
	 * 
	 * @param invocation
	 * @return
	 */
	private SecurityBean createPhwSecurityBean(ActionInvocation invocation) {
		SecurityBean securityBean = new SecurityBean();
		HttpServletRequest request = Struts2Utils.getRequest();
		securityBean.setIp(ServletUtils.getRemoteAddr(request));

		StringBuffer urls = request.getRequestURL();
		securityBean.setDomain(urls.delete(urls.length() - request.getRequestURI().length(), urls.length()).append("/")
				.toString());
		securityBean.setSecurityContent(Collections.newHashMap());
		// The step action recorded in the next safekey is this action's simple class name, which a
		// later action's from value must match.
		securityBean.setStepAction(invocation.getAction().getClass().getSimpleName());

		// 判断页面传递token
		String token = SecurityHelper.getParameterAndAttribute("_m_token", invocation);
		if (StringUtils.isNotEmpty(token)) {
			// Token and safekey are read through getParameterAndAttribute, which looks at
			// parameters first and then at request attributes.
			String safeKey = SecurityHelper.getParameterAndAttribute(createSafeKeyName(token), invocation);
			securityBean.setSecurityToken(token);
			securityBean.setSecuritySafekey(safeKey);
		}

		// 获取Action上的SecurityAction注解
		SecurityAction securityAction = invocation.getAction().getClass().getAnnotation(SecurityAction.class);

		//判断是否设置前置Action，进行校验
		String fromAction = securityAction.from();
		if (StringUtils.isNotEmpty(fromAction)) {
			securityBean.setFromAction(fromAction);
		}

		//安全有效期
		securityBean.setMinituesToLive(securityAction.minituesToLive());

		return securityBean;
	}

	@SuppressWarnings("unchecked")
	private static void reflectSetField(SecurityBean securityBean, Object obj) {
		Map content = securityBean.getSecurityContent();
		Field[] fields = obj.getClass().getDeclaredFields();
		for (Field field : fields) {
			SecurityField pageField = field.getAnnotation(SecurityField.class);
			// An alias in the annotation replaces the field name as the content key. Keys missing
			// from the stored content leave the field untouched.
			if (pageField != null) {
				String fieldName = pageField.alias();
				if (StringUtils.isEmpty(fieldName)) {
					fieldName = field.getName();
				}
				if (content.containsKey(fieldName)) {
					Fields.setFieldValue(obj, field, content.get(fieldName));
				}

			}
		}
	}

	@SuppressWarnings("unchecked")
	private static void processPhwSecurityField(SecurityBean securityBean, Field field, Object action) {
		// 获取字段上标注annotations，不存在返回
		SecurityField pageField = field.getAnnotation(SecurityField.class);
		if (pageField == null) {
			return;
		}
		// field name
		String fieldName = pageField.alias();
		if (StringUtils.isEmpty(fieldName)) {
			fieldName = field.getName();
		}
		// Uses the same alias-or-name key as reflectSetField, so a value written here is read back
		// into the same field on the next request.
		securityBean.getSecurityContent().put(fieldName, Fields.getFieldValue(action, field));
	}

	@SuppressWarnings("unchecked")
	private static void processPhwSecurityBingding(SecurityBean securityBean, Method method, Object action) {
		//如果不存在SecurityBinding注解返回
		SecurityBinding pageMethod = method.getAnnotation(SecurityBinding.class);
		if (pageMethod == null) {
			return;
		}
		// Only String-returning methods count. With several annotated methods, each later one in
		// getMethods order overwrites the binding.
		if (method.getReturnType().equals(String.class)) {
			securityBean.setBinding(String.valueOf(Clazz.invokeQuietly(action, method)));
		}
	}

}
