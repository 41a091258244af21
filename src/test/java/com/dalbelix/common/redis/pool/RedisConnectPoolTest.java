/*
 * Tests the deprecated JRedis pool against a live server. It counts connections through the
 * connected_clients field of a separate Jedis connection's INFO reply: a borrow should open one
 * and clear should close it. A failed connect should leave nothing pooled, and a destroyed client
 * should no longer validate.
 */
package com.dalbelix.common.redis.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.jredis.connector.ConnectionSpec;
import org.jredis.ri.alphazero.JRedisClient;
import org.junit.Test;

import redis.clients.jedis.Jedis;

@SuppressWarnings("deprecation")
public class RedisConnectPoolTest {
	private final ConnectionSpec spec = new ConnectionSpec("localhost", 6379);

	private int connectedClients(Jedis jedis) {
		String info = jedis.info();
		// Takes the digits between the field name and the carriage return that ends its line.
		int start = info.indexOf("connected_clients:") + "connected_clients:".length();
		return Integer.parseInt(info.substring(start, info.indexOf('\r', start)));
	}

	@Test
	public void borrowReturnAndClear() throws Exception {
		Jedis jedis = new Jedis("localhost", 6379);
		// The baseline already counts this Jedis connection and any other clients, so later counts
		// are compared with it rather than with fixed numbers.
		int before = connectedClients(jedis);
		RedisConnectPool pool = new RedisConnectPool(spec);
		pool.setTestOnBorrow(true);
		Object client = pool.borrowObject();
		assertTrue(client instanceof JRedisClient);
		assertEquals(before + 1, connectedClients(jedis));
		pool.returnObject(client);
		assertEquals(1, pool.getNumIdle());
		pool.clear();
		assertEquals(0, pool.getNumIdle());
		// The server drops a connection once it has answered its QUIT.
		for (int i = 0; i < 50 && connectedClients(jedis) > before; i++) {
			Thread.sleep(20);
		}
		assertEquals(before, connectedClients(jedis));
		jedis.disconnect();
	}

	@Test
	public void deadServerEntersNoConnection() {
		RedisConnectPool pool = new RedisConnectPool(new ConnectionSpec("localhost", 1));
		try {
			pool.borrowObject();
			fail("nothing listens on port 1");
		} catch (Exception expected) {
		}
		assertEquals(0, pool.getNumIdle() + pool.getNumActive());
	}

	@Test
	public void closedClientIsInvalid() throws Exception {
		RedisConnectFactory factory = new RedisConnectFactory(spec);
		Object client = factory.makeObject();
		assertTrue(factory.validateObject(client));
		factory.destroyObject(client);
		assertFalse(factory.validateObject(client));
	}
}
