package com.mimeren.uniplugin_sdp;

/**
 * <p>
 * 默认公共配置
 * <p>
 */

public class SdpConfig {

	/**
	 * 默认服务器地址
	 */
	public static final String DEFAULT_VPN_IP = "203.0.113.10";

	/**
	 * 默认服务器端口号
	 */
	public static final int DEFAULT_VPN_PORT = 55840;

	/**
	 * 默认登录方式
	 */
	public static final String DEFAULT_AUTH_TYPE = "common";


}
