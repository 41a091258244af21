package com.dalbelix.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DistributedLockTest extends RedisTestSupport {

	@Test
	public void acquireAndRelease() {
		DistributedLock lock = new DistributedLock();
		lock.setRedisTemplate(redisTemplate);
		String name = PREFIX + "lock";
		assertEquals(name, lock.acquireLock(name));
		assertNull(lock.acquireLock(name));
		lock.releaseLock("");
		lock.releaseLock(null);
		assertNull(lock.acquireLock(name));
		lock.releaseLock(name);
		assertEquals(name, lock.acquireLock(name));
		assertNull(lock.acquireLock(""));
		assertNull(lock.acquireLock(null));
	}
}
