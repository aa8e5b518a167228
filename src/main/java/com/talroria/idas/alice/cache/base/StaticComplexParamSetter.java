package com.talroria.idas.alice.cache.base;

/**
 * 用于设置缓存管理器配置文件中的复杂配置的接口。
 */
public interface StaticComplexParamSetter {

	/**
	 * 根据字符串给类实现传入配置文件中的复杂配置。在该接口中用户自行实现对该字符串的解析。
	 * @param param	复杂配置的字符串信息
	 */
	void setStaticComplexParams(String param);
}
