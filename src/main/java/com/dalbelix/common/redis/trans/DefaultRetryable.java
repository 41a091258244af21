package com.dalbelix.common.redis.trans;

/**
 * Default Retryable.There will be up to 9 retries by default.
 */
public class DefaultRetryable implements Retryable {

	/**
	 * The first nine calls return true (9..1); the tenth and every later call return false.
	 */
	private int retryCount = 10;
	
	/* (non-Javadoc)
	 * @see com.dalbelix.common.redis.trans.Retryable#retry()
	 */
	@Override
	public synchronized boolean retry() {
		return --retryCount > 0;
	}

}
