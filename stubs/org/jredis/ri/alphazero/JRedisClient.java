/*
 * Stand-in for JRedis (not served by any registry reached here): only what this project calls,
 * handed on to a Jedis connection to the real server.
 */
package org.jredis.ri.alphazero;

import org.jredis.RedisException;
import org.jredis.connector.ConnectionSpec;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

/**
 * One connection to a Redis server; once quit it stays closed.
 */
public class JRedisClient {
	private final Jedis jedis;
	private boolean quit;

	public JRedisClient(ConnectionSpec connectionSpec) {
		this.jedis = new Jedis(connectionSpec.getHost(), connectionSpec.getPort());
	}

	public void ping() throws RedisException {
		if (quit) {
			throw new RedisException("connection closed by quit()", null);
		}
		try {
			jedis.ping();
		} catch (JedisException e) {
			throw new RedisException(e.getMessage(), e);
		}
	}

	public void quit() {
		quit = true;
		try {
			jedis.quit();
		} finally {
			jedis.disconnect();
		}
	}
}
