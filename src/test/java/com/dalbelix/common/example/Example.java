/*
 * Runs once against a live server. It builds a RedisTemplate on a JedisPool, then prints a stored
 * Date, a two-element list, a hash entry and three lock attempts, and destroys the pool at the
 * end.
 */
package com.dalbelix.common.example;

import java.util.Date;

import com.dalbelix.common.redis.DistributedLock;
import com.dalbelix.common.redis.RedisTemplate;

import redis.clients.jedis.JedisPool;

/**
 * Writes and reads back a pojo, a list and a hash, and takes and releases a lock, on the Redis
 * server on localhost:6379.
 */
public class Example {

	public static void main(String[] args) {
		JedisPool pool = new JedisPool("localhost", 6379);
		RedisTemplate redisTemplate = new RedisTemplate();
		redisTemplate.setRedisPool(pool);

		redisTemplate.setPojo("example:pojo", new Date(0));
		System.out.println("pojo: " + redisTemplate.getPojo("example:pojo"));

		// Deleting the list first keeps items from earlier runs out of the printed range.
		redisTemplate.delKey("example:list");
		redisTemplate.rpush("example:list", "first");
		redisTemplate.rpush("example:list", "second");
		System.out.println("list: " + redisTemplate.lrangePojo("example:list", 0, -1));

		redisTemplate.hset("example:hash", "field", 42);
		System.out.println("hash: " + redisTemplate.hkeys("example:hash") + " -> "
				+ redisTemplate.hget("example:hash", "field"));

		DistributedLock lock = new DistributedLock();
		lock.setRedisTemplate(redisTemplate);
		System.out.println("lock taken: " + lock.acquireLock("example:lock"));
		// While the lock is still held, this attempt is expected to print null, as
		// DistributedLockTest asserts.
		System.out.println("lock taken again: " + lock.acquireLock("example:lock"));
		lock.releaseLock("example:lock");
		System.out.println("lock taken after release: " + lock.acquireLock("example:lock"));
		lock.releaseLock("example:lock");

		pool.destroy();
	}
}
