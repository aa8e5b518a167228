/*
 * Holds the JTA provider URL and transaction timeout read from a properties file. The first getter
 * call loads jta.properties if loadConfig has not already run.
 */
package com.talroria.idas.alice.os.ibatis.engine;

import com.talroria.idas.alice.core.exception.AppException;
import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.core.lang.Ios2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class JtaConfig {

	private static String providerUrl;
	private static Integer transactionTimeout;

	/**
	 * JTA相关配置
	 * @param fileName JTA配置文件名
	 */
	public static synchronized void loadConfig(String fileName) {
		InputStream is = Ios2.readFileToStream(fileName);
		Properties props = new Properties();
		try {
			props.load(is);
			is.close();
		} catch (IOException e) {
			Ios.closeQuietly(is);
			e.printStackTrace();
			throw new AppException("加载jta.properties文件失败", e);
		}
		providerUrl = props.getProperty("providerUrl");
		// A missing transactionTimeout defaults to 30; a non-numeric value throws
		// NumberFormatException.
		transactionTimeout = Integer.valueOf(props.getProperty("transactionTimeout", "30"));
	}

	public static synchronized String getProviderUrl(){
		// When the file has no providerUrl key the field stays null, so every call re-reads the
		// file.
		if(providerUrl == null){
			loadConfig("jta.properties");
		}
		
		return providerUrl;
	}
	
	public static synchronized int getTransactionTimeout(){
		if(transactionTimeout == null){
			loadConfig("jta.properties");
		}
		
		return transactionTimeout;
	}
}
