/*
 * Holds one cache configuration row: key, update frequency, notified update time, updater formula
 * and var. apply fills it from a row of the target's config properties by column position.
 * setCacheUpdatable splits the updater formula into a class name and its static parameter names.
 */
package com.talroria.idas.alice.cache.bean;

import com.talroria.idas.alice.config.base.BeanAppliable;
import com.talroria.idas.alice.config.base.Configurable;
import com.talroria.idas.alice.core.lang.Strings;

import java.util.Arrays;

/**
 * 缓存配置对象Bean
 */
public class CacheConfigBean  implements BeanAppliable{

	private String cacheKey;
	private String updateFrequency;
	private String notifiedUpdateTime;
	private String cacheUpdatable;
	private String var;
	private String cacheUpdatableClass;
	private String[] simpleStaticParams;

	@Override
	public String toString() {
		return "CacheConfigBean [cacheKey=" + cacheKey + ", updateFrequency=" + updateFrequency + ", notifiedUpdateTime=" + notifiedUpdateTime + ", cacheUpdatable=" + cacheUpdatable + ", var=" + var + ", cacheUpdatableClass=" + cacheUpdatableClass + ", simpleStaticParams=" + Arrays.toString(simpleStaticParams) + "]";
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getUpdateFrequency() {
		return updateFrequency;
	}

	public void setUpdateFrequency(String updateFrequency) {
		this.updateFrequency = updateFrequency;
	}

	public String getNotifiedUpdateTime() {
		return notifiedUpdateTime;
	}

	public void setNotifiedUpdateTime(String notifiedUpdateTime) {
		this.notifiedUpdateTime = notifiedUpdateTime;
	}

	public String getCacheUpdatable() {
		return cacheUpdatable;
	}
	
	/**
	 *缓存更新配置为公式，需要进行解析。格式: 类名'('参数[','参数]')' 例 ProcessFlowUpdater(id,version)
	 * @param cacheUpdatable 缓存更新配置公式
	 */
	public void setCacheUpdatable(String cacheUpdatable) {
		this.cacheUpdatable = cacheUpdatable;
		// Setting the formula also overwrites the updater class and the static parameters, so a
		// value set earlier through those setters is replaced here.
		setCacheUpdatableClass(Strings.substringBefore(cacheUpdatable, "("));
		// The parameter list is the text between the parentheses split on commas, giving id and
		// version for the documented example ProcessFlowUpdater(id,version).
		setSimpleStaticParams(
				Strings.split(Strings.substringBetween(cacheUpdatable, "(", ")"), ",", false));
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public void setCacheUpdatableClass(String cacheUpdatableClass) {
		this.cacheUpdatableClass = cacheUpdatableClass;
	}

	public String getCacheUpdatableClass() {
		return cacheUpdatableClass;
	}

	public void setSimpleStaticParams(String[] simpleStaticParams) {
		this.simpleStaticParams = simpleStaticParams;
	}

	public String[] getSimpleStaticParams() {
		return simpleStaticParams;
	}

	@Override
	public boolean apply(Configurable base, Configurable target, String name) {
		// The property value is cast to String[], so a row stored under any other type fails here
		// with ClassCastException.
		String[] values = (String[]) target.getConfigProperties().get(name);
		// Columns are read by position and only as far as the row reaches: a three-column row sets
		// key, frequency and notified time and leaves the updater and var as they were.
		if(values.length > 0 ){
			setCacheKey(Strings.trim(values[0]));
		}
		if(values.length > 1 ){
			 setUpdateFrequency(Strings.trim( values[1]));
		}
		if(values.length > 2 ){
			 setNotifiedUpdateTime(Strings.trim( values[2]));
		}
		if(values.length > 3){
			setCacheUpdatable(Strings.trim( values[3]));
		}
		if(values.length > 4 ){
			setVar(Strings.trim( values[4]));
		}
		// Returns true for any row length, including an empty row that sets nothing.
		return true;
	}

}
