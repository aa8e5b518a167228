/*
 * Builds the list of FTP connection settings from configuration. apply reads the value under the
 * given key, which is either one string array or a list of them, turns each array into an
 * FtpConfig and appends it to the list that getConfig returns.
 */
package com.talroria.idas.alice.resource.impl;

import com.talroria.idas.alice.config.base.BeanAppliable;
import com.talroria.idas.alice.config.base.Configurable;
import com.talroria.idas.alice.core.lang.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FtpCsvConfig implements BeanAppliable, Serializable{
	private static final long serialVersionUID = 1L;
	
	private List<FtpConfig> config;
	
	public FtpCsvConfig() {
		config = new ArrayList<FtpConfig>();
	}
	
	@Override
	public boolean apply(Configurable origin, Configurable config, String key) {
		// Repeated calls append and never replace. A missing key or a value of any other type adds
		// nothing, and true is returned in every case.
		Object obj = config.getConfigProperties().get(key);
		if (obj instanceof String[]) { 
			this.config.add(toFtpConfig(obj));
		} else if (obj instanceof List) {
			List<?> list = (List<?>) obj;
			for (Object item : list) {
				this.config.add(toFtpConfig(item));
			}
		}
		return true;
	}
	
	private FtpConfig toFtpConfig(Object obj) {
		// Index 0 is never read. Positions 1 to 5 are ip, port, login, password and remote path,
		// and position 6 is an optional backup path. An array with fewer than six entries throws
		// ArrayIndexOutOfBoundsException, a non-numeric port throws NumberFormatException, and a
		// list item that is not a String[] throws ClassCastException.
		String[] item = (String[]) obj;
		String ip = Strings.trim(item[1]);
		int port = Integer.parseInt(item[2]);
		String loginName = Strings.trim(item[3]);
		String password = Strings.trim(item[4]);
		String remotePath = Strings.trim(item[5]);
		FtpConfig ftpConfig = new FtpConfig(ip, port, loginName, password, remotePath);
		if (item.length > 6) {
			String remoteBackPath = Strings.trim(item[6]);
			ftpConfig.setRemoteBackPath(remoteBackPath); 			
		}
		return ftpConfig;
	}

	public List<FtpConfig> getConfig() {
		return config;
	}

	public void setConfig(List<FtpConfig> config) {
		this.config = config;
	}
	
}
