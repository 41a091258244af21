/*
 * Commons-pool object factory that creates, checks and closes JRedisClient connections, all built
 * from one ConnectionSpec. A new client is pinged at once, so a server it can't reach fails the
 * pool's create call rather than handing out a dead connection.
 */
package com.dalbelix.common.redis.pool;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.log4j.Logger;
import org.jredis.RedisException;
import org.jredis.connector.ConnectionSpec;
import org.jredis.ri.alphazero.JRedisClient;

/**
 * Redis连接工厂，用以维护Redis连接
 * 
 */
@Deprecated
public class RedisConnectFactory  extends BasePoolableObjectFactory {
	private final static Logger log = Logger.getLogger(RedisConnectFactory.class);
	private ConnectionSpec connectionSpec = null;
	
	/**
	 * 构造方法，初始化连接信息
	 * 
	 * @param connectionSpec
	 */
	RedisConnectFactory(ConnectionSpec connectionSpec) {
		this.connectionSpec = connectionSpec;
	}
	
	/**
	 * 创建一个新的连接对象，并测试连接是否通畅
	 */
	public Object makeObject() throws Exception {
		JRedisClient jr = new JRedisClient(this.connectionSpec);
		jr.ping();
		log.debug("new a redis connection.");
		return jr;
	}
	
	/**
	 * 激活Redis连接对象
	 */
	@Override
	public void activateObject(Object obj) throws Exception {
		super.activateObject(obj);
	}
	
	/**
	 * 销毁Redis连接对象（实际上是关闭该连接）
	 */
	public void destroyObject(Object obj) throws Exception {
		// The cast assumes the pool only passes back objects that makeObject produced.
		JRedisClient jr = (JRedisClient) obj;
		jr.quit();
	}
	
	/**
	 * 该方法会在Redis连接被返回到连接池时被调用
	 */
	@Override
	public void passivateObject(Object obj) throws Exception {
		super.passivateObject(obj);
	}
	
	/**
	 * 用来校验已经创建的对象是否有效
	 */
	public boolean validateObject(Object obj) {	
		JRedisClient jr = (JRedisClient) obj;
		try {
			jr.ping();
			return true;
		} catch (RedisException re) {
			// Only RedisException turns into false; any other exception from the ping leaves the
			// method.
			return false;
		}
	}
}
