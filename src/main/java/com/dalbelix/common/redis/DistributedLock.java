package com.dalbelix.common.redis;

public class DistributedLock {

	private RedisTemplate redisTemplate;

	/**
	 * Seconds a taken lock lives, so that a holder that dies before releaseLock doesn't keep it
	 * forever.
	 */
	private int expireSeconds = 60;

	public void setRedisTemplate(RedisTemplate redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	public void setExpireSeconds(int expireSeconds) {
		this.expireSeconds = expireSeconds;
	}

	public String acquireLock(String lock) {
		if (lock == null || lock.length() == 0) {
			return null;
		}

		// Only the caller whose INCR yields 1 holds the lock; later callers get null until
		// releaseLock deletes the key or it expires.
		long inc = redisTemplate.inc(lock);
		if (inc != 1l)
			return null;
		redisTemplate.expire(lock, expireSeconds);
		return lock;
	}

	public void releaseLock(String lock) {
		if (lock == null || lock.length() == 0) {
			return;
		}

		redisTemplate.delKey(lock);

	}

}
