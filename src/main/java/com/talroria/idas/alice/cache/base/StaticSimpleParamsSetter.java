package com.talroria.idas.alice.cache.base;

/**
 * 用于设置缓存管理器配置文件中简单配置的接口。
 */
public interface StaticSimpleParamsSetter {

	/**
	 * 根据释放定义的静态简单变量名进行配置。在该接口中需要根据参数名顺序依次设置变量。
	 * @param params 静态简单变量名数组
	 */
	void setStaticSimpleParams(String[] params);
}
