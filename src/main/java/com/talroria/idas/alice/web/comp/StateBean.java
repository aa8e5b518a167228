/*
 * Serializable key/value state backed by a fastjson JSONObject, with typed getters and a round
 * trip to a JSON string through getState and setState. Other code can also reach the same
 * JSONObject directly through getJSONObject.
 */
package com.talroria.idas.alice.web.comp;

import com.talroria.idas.alice.core.lang.Strings;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class StateBean implements Serializable {

	private static final long serialVersionUID = -1086493439068363712L;

	private JSONObject state;
 
	public StateBean() {
		state = new JSONObject();
	}

	/**
	 * Keeps the given object itself, so later changes made through either reference are seen by
	 * both.
	 */
	public StateBean(JSONObject state) {
		this.state = state;
	}

	public void set(String key, Object value) {
		state.put(key, value);
	}

	public void putAll(Map map) {
		state.putAll(map);
	}
	
	/**
	 * Returns the live backing object, not a copy.
	 */
	public JSONObject getJSONObject(){
		return state;
	}

	public int getInt(String key) {
		// fastjson's getIntValue returns 0 for a missing or null key, so 0 cannot be told apart
		// from absence here.
		return state.getIntValue(key);
	}
	
	public List getList(String key) {
		return state.getJSONArray(key);
	}

	public boolean has(String key) {
		return state.containsKey(key);
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return state.getBooleanValue(key);
	}

	public Object get(String key) {
		return state.get(key);
	}

	public <T> T get(String key, Class<T> clazz) {
		return state.getObject(key, clazz);
	}

	public String getStr(String key) {
		return state.getString(key);
	}

	public String getStr(String key, String defaultValue) {
		String value = getStr(key);
		// The default is used only when the value is null or missing; an empty string is returned
		// as it is.
		return (value != null) ? value : defaultValue;
	}

	public boolean isNull(String key) {
		// True both for a missing key and for a key mapped to null, whereas has is true for the
		// second case.
		return (state.get(key) == null);
	}

	public void remove(String key) {
		state.remove(key);
	}

	public void clear() {
		state.clear();
	}

	public void setState(String state) {
		// An input for which Strings.isEmpty holds resets the state to an empty object; other text
		// is parsed as JSON, replacing the whole state.
		if (Strings.isEmpty(state)) {
			this.state = new JSONObject();
		} else {
			this.state = JSON.parseObject(state);
		}
	}

	public String getState() {
		return state.toJSONString();
	}

}
