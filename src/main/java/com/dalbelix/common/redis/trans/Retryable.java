package com.dalbelix.common.redis.trans;

/**
 * The retry strategy flag
 */
public interface Retryable {

	/**
	 * If return true,it will retry.
	 * 
	 * @return
	 */
	boolean retry();
}
