package com.dalbelix.common.redis;

import com.dalbelix.common.redis.trans.RedisTransactionStatus;
import com.dalbelix.common.util.RedisUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jredis.KeyValueSet;
import org.jredis.ri.alphazero.BulkSetMapping;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.util.SafeEncoder;

/**
 * Each call borrows one pooled connection and returns it in finally, or as broken after a
 * connection or protocol error. Any Redis failure surfaces as MyRedisException.
 */
public class RedisTemplate {

	private static final Logger log = Logger.getLogger(RedisTemplate.class);

	private JedisPool redisPool;

	/**
	 * 删除缓存key
	 * 
	 * @param key
	 */
	public Long delKey(String key) {
		Jedis jedis = null;
		try {
			// With no pool configured, getJedis returns null. The del call then throws inside the
			// try, and that is wrapped as MyRedisException.
			jedis = this.getJedis();
			// This is the number of keys removed, so 0 when the key was absent.
			return jedis.del(key); // 有返回值
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException("Deleting key failed: " + e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public Boolean exists(String key) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			return jedis.exists(key);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public String rename(String oldkey, String newKey) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			return jedis.rename(oldkey, newKey);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public Long inc(String key) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			// A missing key counts as 0, so the first call returns 1. A non-integer value makes
			// Redis fail, and that is wrapped.
			return jedis.incr(key);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public Long decr(String key) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			return jedis.decr(key);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public Long expire(String key, int seconds) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			return jedis.expire(key, seconds);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	/**
	 * 
	 * @param pattern
	 *            'p0-*'
	 * @return
	 */
	public Set<String> keys(String pattern) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			// Glob syntax applies, e.g. 'p0-*' matches every key starting with p0-. Redis scans
			// the whole keyspace for this.
			return jedis.keys(pattern);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException("Deleting key failed: " + e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public <T extends Serializable> Long lpush(String key, T v) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			// The value bytes come from RedisUtil.encode, so read them back with the Pojo getters,
			// not get(String).
			return jedis.lpush(this.getKeyByte(key), RedisUtil.encode(v));
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public <T extends Serializable> Long rpush(String key, T v) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			return jedis.rpush(this.getKeyByte(key), RedisUtil.encode(v));
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public <T extends Serializable> Long sadd(String key, T v) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			return jedis.sadd(this.getKeyByte(key), RedisUtil.encode(v));
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public <T extends Serializable> T spopPojo(String key) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			byte[] result = jedis.spop(this.getKeyByte(key));
			// An empty byte array is treated like a missing member and yields null.
			if (result != null && result.length > 0) {
				return RedisUtil.decode(result);
			} else {
				return null;
			}
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	/**
	 * @param key
	 * @param start
	 *            from 0, redis is from 0
	 * @param end
	 *            to -1, means to end.
	 * @return
	 */
	public <T extends Serializable> List<T> lrangePojo(String key, int start, int end) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			List<byte[]> result = jedis.lrange(this.getKeyByte(key), start, end);
			// An empty or missing list yields null, not an empty list. For example, (0, -1) reads
			// the whole list and (0, 9) reads the first ten.
			if (result != null && result.size() > 0) {
				return RedisUtil.decode(result);
			} else {
				return null;
			}
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public <T extends Serializable> T lpopPojo(String key) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			byte[] result = jedis.lpop(this.getKeyByte(key));
			if (result != null && result.length > 0) {
				return RedisUtil.decode(result);
			} else {
				return null;
			}
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public <T extends Serializable> Long llen(String key) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			// The String key addresses the same Redis key as the byte[] key used by the pushes,
			// since Jedis encodes both as UTF-8. A missing key gives 0.
			return jedis.llen(key);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	/**
	 * Hash set
	 * 
	 * @param key
	 * @param field
	 * @param v
	 * @return
	 */
	public <T extends Serializable> Long hset(String key, String field, T v) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			// Returns 1 when the field is new and 0 when an existing field was overwritten.
			return jedis.hset(this.getKeyByte(key), this.getKeyByte(field), RedisUtil.encode(v));
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public List<String> hkeys(String key) {
		Jedis jedis = null;
		// A missing hash yields an empty list, never null.
		List<String> keys = new ArrayList<String>();
		try {
			jedis = this.getJedis();
			Set<byte[]> keySet = jedis.hkeys(this.getKeyByte(key));
			for (Iterator<byte[]> it = keySet.iterator(); it.hasNext();) {
				keys.add(SafeEncoder.encode(it.next()));
			}
			return keys;
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public <T extends Serializable> T hget(String key, String field) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			byte[] result = jedis.hget(this.getKeyByte(key), this.getKeyByte(field));
			if (result != null && result.length > 0) {
				return RedisUtil.decode(result);
			} else {
				return null;
			}
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	/**
	 * base set method
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public <T extends Serializable> String setPojo(String key, T value) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			return jedis.set(this.getKeyByte(key), RedisUtil.encode(value));
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	/**
	 * base set method
	 * 
	 * @param key
	 * @param value
	 * @return
	 */
	public <T extends Serializable> String setExPojo(String key, int seconds, T value) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			// seconds is the time to live and must be positive, or Redis rejects the command.
			return jedis.setex(this.getKeyByte(key), seconds, RedisUtil.encode(value));
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

    
  
	public <T extends Serializable> Long setnxPojo(String key, T value) {
		Jedis jedis = null;
		try {
          	jedis = this.getJedis();
			// Returns 1 if the key was set and 0 if it already existed; an existing value is left
			// untouched.
			return jedis.setnx(this.getKeyByte(key), RedisUtil.encode(value));
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		} 
	}

	/**
	 * Inserts multiple key/value-object pairs in the (remote) data store in
	 * an atomic operation. Entries with an empty key or a null value are
	 * skipped.
	 * 
	 * @param keyValueMap
	 *            the multiple key/value-object pairs to be stored.
	 */
	public <T extends Serializable> void mSetPojo(Map<String, T> keyValueMap) {
		// Building the mapping sits outside the try, so a failure here, e.g. a null map, is not
		// wrapped. If every entry is skipped, MSET is sent with no pairs.
		KeyValueSet.Objects<T> objects = BulkSetMapping.newObjectKVSet();
		for (Map.Entry<String, T> entry : keyValueMap.entrySet()) {
			if (StringUtils.isNotEmpty(entry.getKey()) && entry.getValue() != null) {
				objects.add(entry.getKey(), entry.getValue());
			}
		}

		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			jedis.mset(objects.getMappings());
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}
  
  	public <T extends Serializable> Long mSetnxPojo(Map<String, T> keyValueMap) {
		KeyValueSet.Objects<T> objects = BulkSetMapping.newObjectKVSet();
		for (Map.Entry<String, T> entry : keyValueMap.entrySet()) {
			if (StringUtils.isNotEmpty(entry.getKey()) && entry.getValue() != null) {
				objects.add(entry.getKey(), entry.getValue());
			}
		}

		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			// Returns 1 only when none of the keys existed. Otherwise nothing is written and 0 is
			// returned.
			return jedis.msetnx(objects.getMappings());
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	/**
	 * base retrieve method
	 * 
	 * @param key
	 * @return
	 */
	public <T extends Serializable> T getPojo(String key) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			byte[] value = jedis.get(this.getKeyByte(key));
			// Only null is filtered here; unlike the other Pojo getters, an empty value still goes
			// to decode.
			if (null == value) {
				return null;
			}
			return RedisUtil.decode(value);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	/**
	 * base retrieve method
	 * 
	 * @param key
	 * @return the string value, or null if the key does not exist
	 */
	public String get(String key) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			return jedis.get(key);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public <T extends Serializable> List<T> mGetPojo(String... keys) {
		byte[][] bkeys = new byte[keys.length][];
		for (int i = 0; i < bkeys.length; i++) {
			bkeys[i] = SafeEncoder.encode(keys[i]);
		}

		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			// There is one element per key, in argument order; missing keys come back as null
			// elements.
			List<byte[]> result = jedis.mget(bkeys);
			if (result == null || result.size() == 0) {
				return null;
			}
			return RedisUtil.decode(result);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	/**
	 * @param key
	 * @param start
	 *            from 0, redis is from 0
	 * @param end
	 *            to -1, means to end.
	 * @return
	 */
	public List<byte[]> lrangeBytes(String key, int start, int end) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			return jedis.lrange(this.getKeyByte(key), start, end);
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public Jedis watch(String... keys) {
		Jedis jedis = null;
		try {
			jedis = this.getJedis();
			// On success the connection stays borrowed. The caller must hand it to unWatch, which
			// returns it to the pool.
			jedis.watch(keys);
			return jedis;
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			// A failed watch gives the connection back before the failure leaves.
			if (null != jedis)
				this.returnJedis(jedis);
			throw new MyRedisException(e.getMessage(), e);
		}
	}

	public String unWatch(Jedis jedis) {
		if (jedis == null)
			return null;
		try {
			return jedis.unwatch();
		} catch (Exception e) {
			jedis = this.returnBrokenJedis(jedis, e);
			throw new MyRedisException(e.getMessage(), e);
		} finally {
			if (null != jedis)
				this.returnJedis(jedis);
		}
	}

	public Transaction mutil(Jedis jedis) {
		if (jedis == null)
			return null;
		// The Transaction is bound to this borrowed connection, and nothing here returns that
		// connection.
		return jedis.multi();
	}

	public <T extends Serializable> Long sadd(String key, T v, RedisTransactionStatus ts) {
		try {
			// The command is queued on the caller's transaction. No connection is borrowed or
			// returned here; ts owns it. Its count is known only after EXEC, as a Long in the
			// list that execute() returns, so null is returned here.
			ts.getTransaction().sadd(this.getKeyByte(key), RedisUtil.encode(v));
			return null;
		} catch (Exception e) {
			throw new MyRedisException(e.getMessage(), e);
		}
	}

	public <T extends Serializable> String setPojo(String key, T v, RedisTransactionStatus ts) {
		try {
			// Queued like sadd: the reply, the bytes of "OK", comes back in the list that
			// execute() returns.
			ts.getTransaction().set(this.getKeyByte(key), RedisUtil.encode(v));
			return null;
		} catch (Exception e) {
			throw new MyRedisException(e.getMessage(), e);
		}
	}

	private byte[] getKeyByte(String key) {
		// Jedis String commands encode keys as UTF-8 too, so byte[] and String overloads reach the
		// same key.
		return SafeEncoder.encode(key);
	}

	/**
	 * Takes a connection from the pool.
	 * <p>
	 * Any exception thrown by {@link JedisPool#getResource()} is logged and
	 * wrapped in {@link MyRedisException}.
	 * </p>
	 * 
	 * @return a pooled connection, or null if no pool is configured
	 */
	public Jedis getJedis() throws MyRedisException {
		// With no pool, null is returned. Every caller then fails inside its try and reports
		// MyRedisException.
		if (null != redisPool) {
			try {
				return redisPool.getResource();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new MyRedisException("Can't retrieve resource from pool", e);
			}
		}
		return null;
	}

	/**
	 * Returning a resource without exception
	 * 
	 * @param jedis
	 */
	@SuppressWarnings("deprecation")
	private void returnJedis(Jedis jedis) {
		if (null != redisPool) {
			try {
				// A failed return is only logged, so it cannot replace the result or the original
				// exception thrown from a caller's finally.
				redisPool.returnResource(jedis);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Hands a connection that failed with a connection or protocol error back to the pool as
	 * broken, so that no later caller gets it and reads its stale replies.
	 * 
	 * @return null if it was handed back, so the caller's finally skips it; else the connection
	 */
	public Jedis returnBrokenJedis(Jedis jedis, Exception e) {
		if (null != jedis && null != redisPool && e instanceof JedisConnectionException) {
			try {
				redisPool.returnBrokenResource(jedis);
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
			return null;
		}
		return jedis;
	}

	public JedisPool getRedisPool() {
		return redisPool;
	}

	public void setRedisPool(JedisPool redisPool) {
		this.redisPool = redisPool;
	}
}
