/*
 * A commons-pool GenericObjectPool that keeps no state of its own; limits and test-on-borrow stay
 * at pool defaults until a caller sets them.
 */
package com.dalbelix.common.redis.pool;

import org.apache.commons.pool.impl.GenericObjectPool;
import org.jredis.connector.ConnectionSpec;

/**
 * Redis连接池，连接由RedisConnectFactory创建、校验和关闭
 */
@Deprecated
public class RedisConnectPool extends GenericObjectPool {

	/**
	 * @param connectionSpec
	 */
	public RedisConnectPool(ConnectionSpec connectionSpec) {
		super(new RedisConnectFactory(connectionSpec));
	}
}
