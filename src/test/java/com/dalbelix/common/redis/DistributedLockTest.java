/*
 * Checks that acquireLock returns the lock name when it takes the lock and null while the lock is
 * held. The lock key should expire within 60 seconds, releasing an empty or null name should free
 * nothing, and empty or null names should never be acquired.
 */
package com.dalbelix.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class DistributedLockTest extends RedisTestSupport {

	@Test
	public void acquireAndRelease() {
		DistributedLock lock = new DistributedLock();
		lock.setRedisTemplate(redisTemplate);
		String name = PREFIX + "lock";
		assertEquals(name, lock.acquireLock(name));
		assertNull(lock.acquireLock(name));
		// The lock expires, should its holder never release it.
		Jedis jedis = pool.getResource();
		long ttl = jedis.ttl(name);
		pool.returnResource(jedis);
		assertTrue(ttl > 0 && ttl <= 60);
		lock.releaseLock("");
		lock.releaseLock(null);
		assertNull(lock.acquireLock(name));
		lock.releaseLock(name);
		assertEquals(name, lock.acquireLock(name));
		assertNull(lock.acquireLock(""));
		assertNull(lock.acquireLock(null));
	}
}
