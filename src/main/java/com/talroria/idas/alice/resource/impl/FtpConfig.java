/*
 * A serializable value object for one server entry. The address, port, login name, password and
 * remote path are fixed by the constructor and cannot change afterwards. Only the backup path can
 * be set later, and nothing here checks or normalizes any value.
 */
package com.talroria.idas.alice.resource.impl;

import java.io.Serializable;

/**
 * One FTP server entry (an FtpCsvConfig row): address, login and remote paths.
 */
public class FtpConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String ip;
	private final int port;
	private final String loginName;
	private final String password;
	private final String remotePath;
	/**
	 * The only mutable field, which is null unless setRemoteBackPath is called.
	 */
	private String remoteBackPath;

	public FtpConfig(String ip, int port, String loginName, String password, String remotePath) {
		this.ip = ip;
		this.port = port;
		this.loginName = loginName;
		this.password = password;
		this.remotePath = remotePath;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getLoginName() {
		return loginName;
	}

	public String getPassword() {
		return password;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public String getRemoteBackPath() {
		return remoteBackPath;
	}

	public void setRemoteBackPath(String remoteBackPath) {
		this.remoteBackPath = remoteBackPath;
	}
}
