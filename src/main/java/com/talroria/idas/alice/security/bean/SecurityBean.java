/*
 * A serializable value bean with one getter and one setter per field and no logic of its own.
 * Every String and Map field starts as null and both numbers start at zero until they are set. No
 * setter validates or derives anything, so each field holds exactly what the caller last stored.
 */
package com.talroria.idas.alice.security.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * What SecurityInterceptor keeps of one secured page: the safekey parts, token and the stored field values.
 */
public class SecurityBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String binding;
	private String stepAction;
	private String ip;
	private String domain;
	private String fromAction;
	private String securityToken;
	private String securitySafekey;
	private String safeKeyName;
	/**
	 * Kept separately from expiredTime, and nothing in this bean derives one from the other, so a
	 * caller that needs both must set each.
	 */
	private int minituesToLive;
	private long expiredTime;
	/**
	 * A raw Map stored as given without a copy, so later changes to the caller's map show through
	 * this bean.
	 */
	private Map securityContent;

	public String getBinding() {
		return binding;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}

	public String getStepAction() {
		return stepAction;
	}

	public void setStepAction(String stepAction) {
		this.stepAction = stepAction;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getFromAction() {
		return fromAction;
	}

	public void setFromAction(String fromAction) {
		this.fromAction = fromAction;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public String getSecuritySafekey() {
		return securitySafekey;
	}

	public void setSecuritySafekey(String securitySafekey) {
		this.securitySafekey = securitySafekey;
	}

	public String getSafeKeyName() {
		return safeKeyName;
	}

	public void setSafeKeyName(String safeKeyName) {
		this.safeKeyName = safeKeyName;
	}

	public int getMinituesToLive() {
		return minituesToLive;
	}

	public void setMinituesToLive(int minituesToLive) {
		this.minituesToLive = minituesToLive;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public Map getSecurityContent() {
		return securityContent;
	}

	public void setSecurityContent(Map securityContent) {
		this.securityContent = securityContent;
	}
}
