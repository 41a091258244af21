/*
 * Stand-in for JRedis (not served by any registry reached here): only what this project calls.
 */
package org.jredis;

/**
 * A failed Redis command or connection.
 */
public class RedisException extends Exception {
	private static final long serialVersionUID = 1L;

	public RedisException(String message, Throwable cause) {
		super(message, cause);
	}
}
