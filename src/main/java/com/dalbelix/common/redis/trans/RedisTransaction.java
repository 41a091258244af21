package com.dalbelix.common.redis.trans;

import com.dalbelix.common.redis.MyRedisException;
import com.dalbelix.common.redis.RedisTemplate;

import java.util.List;

import org.apache.log4j.Logger;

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
		RedisTransactionStatus ts = new RedisTransactionStatus(template.getJedis(), keys);
		return ts;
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
			ts.getTransaction().discard();
		} catch (Exception e) {
			throw new MyRedisException(e);
		} finally {
			this.release(ts);
		}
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
