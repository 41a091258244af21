/*
 * Exercises RedisTemplate against the live server through the pool from RedisTestSupport. It
 * covers plain and serialized values, multi-key writes, lists, sets, hashes, key commands, and
 * failures surfacing as MyRedisException.
 */
package com.dalbelix.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.dalbelix.common.util.RedisUtil;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisTemplateTest extends RedisTestSupport {
	private static final String K1 = PREFIX + "k1", K2 = PREFIX + "k2", K3 = PREFIX + "k3";

	@Test
	public void values() {
		Date date = new Date(1234567890L);
		assertEquals("OK", redisTemplate.setPojo(K1, date));
		assertEquals(date, redisTemplate.getPojo(K1));
		assertNull(redisTemplate.getPojo(K2));

		redisTemplate.setExPojo(K2, 100, "ex");
		assertEquals("ex", redisTemplate.getPojo(K2));
		Jedis jedis = pool.getResource();
		long ttl = jedis.ttl(K2);
		pool.returnResource(jedis);
		// TTL counts down from 100, so any value from 1 to 100 shows that the expiry was set.
		assertTrue(ttl > 0 && ttl <= 100);

		assertEquals(Long.valueOf(1), redisTemplate.setnxPojo(K3, "first"));
		// SETNX replies 1 when it wrote and 0 when the key already existed, and the first value
		// stays.
		assertEquals(Long.valueOf(0), redisTemplate.setnxPojo(K3, "second"));
		assertEquals("first", redisTemplate.getPojo(K3));

		redisTemplate.inc(PREFIX + "counter");
		redisTemplate.inc(PREFIX + "counter");
		assertEquals("2", redisTemplate.get(PREFIX + "counter"));
	}

	@Test
	public void severalKeys() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("", "empty key");
		map.put(K1, "v1");
		map.put(K2, null);
		redisTemplate.mSetPojo(map);
		// These checks expect mSetPojo to skip an empty key and a null value rather than store
		// them.
		assertFalse(redisTemplate.exists(""));
		assertFalse(redisTemplate.exists(K2));
		assertEquals(Arrays.asList("v1", null), redisTemplate.mGetPojo(K1, K2));

		map.clear();
		map.put(K3, "v3");
		map.put(K1, "other");
		// MSETNX is all-or-nothing: K1 already exists, so it replies 0 and K3 is not written
		// either.
		assertEquals(Long.valueOf(0), redisTemplate.mSetnxPojo(map));
		assertFalse(redisTemplate.exists(K3));
		assertEquals("v1", redisTemplate.getPojo(K1));
	}

	@Test
	public void lists() throws Exception {
		redisTemplate.rpush(K1, "a");
		redisTemplate.rpush(K1, "b");
		// lpush returns the new length: the two rpush items plus z make 3, with z at the head.
		assertEquals(Long.valueOf(3), redisTemplate.lpush(K1, "z"));
		assertEquals(Long.valueOf(3), redisTemplate.llen(K1));
		assertEquals(Arrays.asList("z", "a", "b"), redisTemplate.lrangePojo(K1, 0, -1));
		assertEquals(Arrays.asList("a"), redisTemplate.lrangePojo(K1, 1, 1));
		assertEquals("b", RedisUtil.decode(redisTemplate.lrangeBytes(K1, 2, 2).get(0)));
		assertEquals("z", redisTemplate.lpopPojo(K1));
		assertEquals(Long.valueOf(2), redisTemplate.llen(K1));
		// A missing list is expected to give null here, not an empty list, unlike hkeys on a
		// missing hash.
		assertNull(redisTemplate.lrangePojo(K2, 0, -1));
	}

	@Test
	public void sets() {
		assertEquals(Long.valueOf(1), redisTemplate.sadd(K1, "m"));
		assertEquals(Long.valueOf(0), redisTemplate.sadd(K1, "m"));
		assertEquals("m", redisTemplate.spopPojo(K1));
		assertNull(redisTemplate.spopPojo(K1));
	}

	@Test
	public void hashes() {
		assertEquals(Long.valueOf(1), redisTemplate.hset(K1, "f", "one"));
		// HSET replies 1 for a new field and 0 when it overwrites an existing one.
		assertEquals(Long.valueOf(0), redisTemplate.hset(K1, "f", "two"));
		assertEquals(Arrays.asList("f"), redisTemplate.hkeys(K1));
		assertEquals(Collections.emptyList(), redisTemplate.hkeys(K2));
		assertEquals("two", redisTemplate.hget(K1, "f"));
	}

	@Test
	public void keys() {
		assertEquals(Long.valueOf(1), redisTemplate.inc(K1));
		assertEquals(Long.valueOf(2), redisTemplate.inc(K1));
		assertEquals(Long.valueOf(1), redisTemplate.decr(K1));
		assertEquals("OK", redisTemplate.rename(K1, K2));
		assertFalse(redisTemplate.exists(K1));
		assertTrue(redisTemplate.exists(K2));
		// The glob runs over the whole server, so only K2 may exist under PREFIX at this point.
		assertEquals(Collections.singleton(K2), redisTemplate.keys(PREFIX + "*"));
		assertEquals(Long.valueOf(1), redisTemplate.delKey(K2));
		assertEquals(Long.valueOf(0), redisTemplate.delKey(K2));
	}

	@Test
	public void errors() {
		try {
			new RedisTemplate().exists(K1);
			fail("no pool");
		} catch (MyRedisException expected) {
		}

		redisTemplate.setPojo(K1, "not a number");
		try {
			redisTemplate.inc(K1);
			fail("inc on a pojo");
		} catch (MyRedisException expected) {
		}

		RedisTemplate deadTemplate = new RedisTemplate();
		JedisPool deadPool = new JedisPool("localhost", 1);
		deadTemplate.setRedisPool(deadPool);
		try {
			deadTemplate.exists(K1);
			fail("nothing listens on port 1");
		} catch (MyRedisException e) {
			// The message shows that the failure happens while borrowing a connection from the
			// pool, before any command is sent.
			assertEquals("Can't retrieve resource from pool", e.getMessage());
		} finally {
			deadPool.destroy();
		}
	}

	@Test
	public void droppedConnectionIsNotReused() {
		assertFalse(redisTemplate.exists(K1));
		// After the server drops the pooled connection, the next call is expected to fail once.
		// The call after it should succeed, which shows the broken connection was discarded rather
		// than pooled again.
		dropConnections();
		try {
			redisTemplate.exists(K1);
			fail("the pooled connection was dropped");
		} catch (MyRedisException expected) {
		}
		assertFalse(redisTemplate.exists(K1));
	}
}
