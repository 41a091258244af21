package com.dalbelix.common.redis.trans;

import com.dalbelix.common.redis.MyRedisException;
import com.dalbelix.common.redis.RedisTemplate;

import java.util.List;

import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;

/**
 * A transactional implement class.
 */
public class RedisTransaction {

	private final static Logger logger = Logger.getLogger(RedisTransaction.class);
	private RedisTemplate template;

	public RedisTransaction(RedisTemplate template) {
		this.template = template;
	}

	/**
	 * 初始化事务状态对象
	 * @return
	 * @throws MyRedisException
	 */
	public RedisTransactionStatus init(String... keys) throws MyRedisException {
		// The Jedis connection is borrowed here and must be returned through commit, rollback or
		// destroy.
		Jedis jedis = template.getJedis();
		try {
			return new RedisTransactionStatus(jedis, keys);
		} catch (MyRedisException e) {
			// A failed watch gives the connection back, as broken, before the failure leaves.
			if (jedis != null)
				this.template.getRedisPool().returnBrokenResource(jedis);
			throw e;
		}
	}

	/**
	 * 释放事务状态相关资源
	 * @param ts
	 * @throws MyRedisException
	 */
	public void destroy(RedisTransactionStatus ts) throws MyRedisException {
		try{
			if (ts != null && ts.getRedis() != null) {
				// Redis keeps WATCHes on a connection until EXEC, DISCARD or UNWATCH, so they are
				// cleared before it goes back to the pool.
				ts.getRedis().unwatch();
			}
		}catch(Exception e){
			this.releaseBroken(ts, e);
			throw new MyRedisException(e);
		}finally {
			// The connection is returned even when unwatch fails.
			this.release(ts);
		}
	}
	/**
	 * 开始事务
	 * @param ts
	 * @throws MyRedisException
	 */
	public void begin(RedisTransactionStatus ts) throws MyRedisException {
		// setTransaction ignores a null value or a second call, so only the first non-null
		// transaction is kept.
		ts.setTransaction(this.template.mutil(ts.getRedis()));
	}

	/**
	 * 提交事务
	 * @param ts
	 * 
	 * @throws MyRedisException
	 */
	public List<Object> commit(RedisTransactionStatus ts) throws MyRedisException {
		List<Object> result = null;
		try {
			result = ts.getTransaction().exec();
		} catch (Exception e) {
			this.releaseBroken(ts, e);
			throw new MyRedisException(e);
		} finally {
			// EXEC already clears the watches, so releasing without unwatch is enough.
			this.release(ts);
		}
		return result;
	}

	/**
	 * 回滚事务
	 * @param ts
	 * 
	 * @throws MyRedisException
	 */
	public void rollback(RedisTransactionStatus ts) throws MyRedisException {
		try {
			// After a failed commit the connection is already back in the pool, and another
			// caller may hold it, so nothing is discarded on it.
			if (ts.getRedis() != null)
				ts.getTransaction().discard();
		} catch (Exception e) {
			this.releaseBroken(ts, e);
			throw new MyRedisException(e);
		} finally {
			this.release(ts);
		}
	}
	
	/**
	 * Hands the connection back to the pool as broken after a connection or protocol error, so
	 * that no later caller reads its stale replies; release then does nothing.
	 * @param ts
	 * @param e
	 */
	private void releaseBroken(RedisTransactionStatus ts, Exception e) {
		if (ts != null && this.template.returnBrokenJedis(ts.getRedis(), e) == null)
			ts.cleanRedis();
	}

	/**
	 * Release the resource
	 * @param ts
	 */
	private void release(RedisTransactionStatus ts){
		try {
			// release nulls the connection in the status, so a second release of the same status
			// does nothing.
			if (ts != null && ts.getRedis() != null) {
				this.template.getRedisPool().returnResource(ts.getRedis());
				ts.cleanRedis();
			}
		} catch (Exception e) {
			// Failures are only logged, so they never hide the exception from exec, discard or
			// unwatch.
			logger.warn("release(RedisTransactionStatus) - exception ignored", e);
		}
	}
}
