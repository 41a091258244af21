/*
 * Subclasses borrow raw Jedis connections from the protected pool and must return them, since only
 * two exist.
 */
package com.dalbelix.common.redis;

import java.io.IOException;
import java.net.Socket;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.junit.After;
import org.junit.Before;

import redis.clients.jedis.JedisPool;

/**
 * A RedisTemplate on a pool of at most two connections to the Redis server on localhost:6379;
 * every test key starts with PREFIX and is deleted afterwards.
 */
public abstract class RedisTestSupport {
	protected static final String PREFIX = "dalbelix-test:";
	protected JedisPool pool;
	protected RedisTemplate redisTemplate;

	@Before
	public void openPool() {
		GenericObjectPool.Config config = new GenericObjectPool.Config();
		// A connection that is not given back makes the next borrow fail after maxWait.
		config.maxActive = 2;
		// maxWait is in milliseconds, so a stuck borrow waits three seconds.
		config.maxWait = 3000;
		pool = new JedisPool(config, "localhost", 6379);
		redisTemplate = new RedisTemplate();
		redisTemplate.setRedisPool(pool);
	}

	/** Makes the server drop every other client connection, as a restart would. */
	protected void dropConnections() {
		try (Socket socket = new Socket("localhost", 6379)) {
			// CLIENT KILL with SKIPME yes closes every normal client except this socket itself, so
			// pooled connections die while this one can still be read.
			socket.getOutputStream().write("CLIENT KILL TYPE normal SKIPME yes\r\n".getBytes());
			// Reading one byte waits for the server's reply, so the kill is done before the method
			// returns.
			socket.getInputStream().read();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@After
	public void closePool() {
		for (String key : redisTemplate.keys(PREFIX + "*")) {
			redisTemplate.delKey(key);
		}
		pool.destroy();
	}
}
