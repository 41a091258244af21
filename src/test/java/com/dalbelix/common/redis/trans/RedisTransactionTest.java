/*
 * Tests the watch-based transaction template. execute should run prepare, then doInTrans with
 * queued writes, then commit, retrying through the given Retryable when the watched key changed.
 * Writes counts prepare calls so the tests can tell how many attempts ran. The assertions also
 * check that aborted or failed runs leave KEY and SET unwritten.
 */
package com.dalbelix.common.redis.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.dalbelix.common.redis.RedisTestSupport;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

public class RedisTransactionTest extends RedisTestSupport {
	private static final String KEY = PREFIX + "tk", SET = PREFIX + "ts";

	/**
	 * Writes KEY and SET in the transaction; prepare() changes the watched KEY on the first
	 * `conflicts` attempts, and doInTrans throws after its writes when `fail` is set, or has the
	 * server drop the connection when `drop` is.
	 */
	private class Writes extends RedisTransacitonTemplate {
		int attempts, conflicts;
		Boolean ready = true;
		boolean fail, drop;

		Writes() {
			super(new RedisTransaction(redisTemplate));
		}

		@Override
		protected boolean prepare() {
			if (attempts++ < conflicts) {
				// Changing the watched key here, after execute has started watching it, is what
				// makes the commit abort.
				redisTemplate.inc(KEY);
			}
			return ready;
		}

		@Override
		protected void doInTrans(RedisTransactionStatus status) {
			// Passing status queues the write in the transaction rather than running it at once,
			// so its reply comes back from execute.
			redisTemplate.setPojo(KEY, "v", status);
			redisTemplate.sadd(SET, "m", status);
			if (fail) {
				throw new IllegalStateException("after the writes");
			}
			if (drop) {
				dropConnections();
			}
		}
	}

	@Test
	public void commits() {
		List<Object> replies = new Writes().execute(new DefaultRetryable(), KEY);
		assertEquals("OK", new String((byte[]) replies.get(0)));
		assertEquals(1L, replies.get(1));
		assertEquals("v", redisTemplate.getPojo(KEY));
		assertEquals("m", redisTemplate.spopPojo(SET));
	}

	@Test
	public void writesNothingWhenPrepareOrDoInTransFails() {
		Writes notReady = new Writes();
		notReady.ready = false;
		// A null Retryable is accepted, and a false prepare ends the run with null before anything
		// is written.
		assertNull(notReady.execute(null, KEY));
		Writes throwing = new Writes();
		// prepare() throws when unboxing a null
		throwing.ready = null;
		assertNull(throwing.execute(null, KEY));
		Writes failing = new Writes();
		failing.fail = true;
		try {
			failing.execute(new DefaultRetryable(), KEY);
			fail("doInTrans failed");
		} catch (IllegalStateException expected) {
		}
		// An exception from doInTrans is rethrown without a retry, after a single prepare.
		assertEquals(1, failing.attempts);
		assertFalse(redisTemplate.exists(KEY));
		assertFalse(redisTemplate.exists(SET));
	}

	@Test
	public void retriesWhenAWatchedKeyChanges() {
		Writes always = new Writes();
		always.conflicts = Integer.MAX_VALUE;
		assertNull(always.execute(new DefaultRetryable(), KEY));
		// With a key that changes on every attempt, DefaultRetryable stops after 10 attempts, and
		// each attempt's inc leaves KEY at 10.
		assertEquals(10, always.attempts);
		assertEquals("10", redisTemplate.get(KEY));

		Writes once = new Writes();
		once.conflicts = 1;
		// One conflict costs one retry: attempt 1 aborts and attempt 2 commits both writes.
		assertEquals(2, once.execute(new DefaultRetryable(), KEY).size());
		assertEquals(2, once.attempts);
		assertEquals("v", redisTemplate.getPojo(KEY));

		Writes noRetry = new Writes();
		noRetry.conflicts = 1;
		redisTemplate.delKey(KEY);
		// Without a Retryable the first abort is final: prepare ran once, and KEY holds only that
		// inc.
		assertNull(noRetry.execute(null, KEY));
		assertEquals(1, noRetry.attempts);
		assertEquals("1", redisTemplate.get(KEY));
	}

	@Test
	public void failedCommitYieldsNull() {
		Writes dropped = new Writes();
		dropped.drop = true;
		assertNull(dropped.execute(null, KEY));
		// The dropped connection is not handed to the next caller.
		assertFalse(redisTemplate.exists(KEY));
	}

	@Test
	public void watchByHand() {
		// watch hands back the borrowed connection, and mutil and unWatch must get that same
		// connection.
		Jedis jedis = redisTemplate.watch(KEY);
		Transaction transaction = redisTemplate.mutil(jedis);
		transaction.set(KEY, "1");
		assertEquals(Arrays.<Object> asList("OK"), transaction.exec());
		assertEquals("OK", redisTemplate.unWatch(jedis));

		jedis = redisTemplate.watch(KEY);
		redisTemplate.inc(KEY);
		transaction = redisTemplate.mutil(jedis);
		transaction.set(KEY, "10");
		// The inc made after the watch aborts EXEC, which returns null, and KEY keeps the value 2:
		// the committed 1 plus one inc.
		assertNull(transaction.exec());
		assertEquals("OK", redisTemplate.unWatch(jedis));
		assertEquals("2", redisTemplate.get(KEY));

		// Both connections are back in the pool.
		Jedis first = pool.getResource(), second = pool.getResource();
		pool.returnResource(first);
		pool.returnResource(second);
	}
}
