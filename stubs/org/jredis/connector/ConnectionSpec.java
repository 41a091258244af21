/*
 * Stand-in for JRedis (not served by any registry reached here): only what this project calls.
 */
package org.jredis.connector;

/**
 * Where a Redis server listens.
 */
public class ConnectionSpec {
	private final String host;
	private final int port;

	public ConnectionSpec(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
