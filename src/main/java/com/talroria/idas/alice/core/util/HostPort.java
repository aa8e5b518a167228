package com.talroria.idas.alice.core.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 	host:port
 *
 */
public class HostPort {

	private String host;

	private int port;

	public HostPort(String hostPort) {
		this(hostPort, 80);
	}

	public HostPort(String hostPort, int defaultPort) {
		this(hostPort, "127.0.0.1", defaultPort);
	}

	public HostPort(String hostPort, String defaultHost, int defaultPort) {
		if (StringUtils.isEmpty(hostPort)) {
			this.host = defaultHost;
			this.port = defaultPort;
		} else {
			// For "db:5432" this gives host "db" and port 5432; "db" or "db:x" keeps the default
			// port, because getInt falls back when the index is absent or unparsable.
			String[] hp = hostPort.split(":");
			this.host = ParamsUtils.getStr(hp, 0, defaultHost);
			this.port = ParamsUtils.getInt(hp, 1, defaultPort);
		}
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

}
