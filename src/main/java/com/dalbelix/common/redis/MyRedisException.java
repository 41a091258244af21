/*
 * Its four constructors hand the message and cause unchanged to RuntimeException, so callers need
 * no throws clause.
 */
package com.dalbelix.common.redis;

/**
 * Unchecked exception wrapping failures of Redis operations.
 */
public class MyRedisException extends RuntimeException {
	/**
	 * Fixed version id for Java serialization of this exception.
	 */
	private static final long serialVersionUID = 1L;

	public MyRedisException() {
		super();
	}

	public MyRedisException(String message) {
		super(message);
	}

	public MyRedisException(Throwable cause) {
		super(cause);
	}

	public MyRedisException(String message, Throwable cause) {
		super(message, cause);
	}
}
