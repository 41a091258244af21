/*
 * Holds one pooled Jedis connection and the transaction opened on it. The constructor issues WATCH
 * on the keys and fails unless the reply is OK. Methods are synchronized so the cleared connection
 * is seen by other threads.
 */
package com.dalbelix.common.redis.trans;

import com.dalbelix.common.redis.MyRedisException;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;

/**
 * Transaction status object
 */
public class RedisTransactionStatus {

	private Transaction transaction;
	private Jedis redis;

	protected RedisTransactionStatus(Jedis jedis, String... keys) throws MyRedisException {
		this.redis = jedis;
		String ok = null;
		try {
			// The field is set before the call, so after a failure the caller still holds the
			// connection to return.
			ok = jedis.watch(keys);
		} catch (Exception e) {
			throw new MyRedisException("init redis transaction failed",e);
		}
		// Literal-first comparison makes a null reply count as failure.
		if (!"OK".equalsIgnoreCase(ok)) {
			throw new MyRedisException("init redis transaction failed:"+ok);
		}
	}

	protected synchronized Jedis getRedis() {
		return this.redis;
	}
	
	protected synchronized void cleanRedis() {
		this.redis = null;
	}

	// The transaction can only be set once, and only to a non-null value
	protected synchronized void setTransaction(Transaction transaction) {
		if(transaction!=null && this.transaction==null){
			this.transaction = transaction;
			return;
		}
	}

	public synchronized Transaction getTransaction() {
		return transaction;
	}
}
