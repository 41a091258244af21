package com.dalbelix.common.redis;

public class DistributedLock {

	private RedisTemplate redisTemplate;

	public void setRedisTemplate(RedisTemplate redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	public String acquireLock(String lock) {
		if (lock == null || lock.length() == 0) {
			return null;
		}

		// Only the caller whose INCR yields 1 holds the lock; later callers get null until
		// releaseLock deletes the key.
		long inc = redisTemplate.inc(lock);
		if (inc != 1l)
			return null;
		return lock;
	}

	public void releaseLock(String lock) {
		if (lock == null || lock.length() == 0) {
			return;
		}

		redisTemplate.delKey(lock);

	}

}
