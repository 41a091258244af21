/*
 * Stand-in for JRedis (not served by any registry reached here): only what this project calls.
 */
package org.jredis;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;

import redis.clients.util.SafeEncoder;

/**
 * Key/value pairs for MSET and MSETNX.
 */
public interface KeyValueSet {

	/**
	 * @return key, value, key, value... as MSET and MSETNX take them
	 */
	byte[][] getMappings();

	/**
	 * Pairs whose keys are UTF-8 and whose values are Java-serialized.
	 */
	public static class Objects<T extends Serializable> implements KeyValueSet {
		private final List<byte[]> mappings = new ArrayList<byte[]>();

		public Objects<T> add(String key, T value) {
			mappings.add(SafeEncoder.encode(key));
			mappings.add(SerializationUtils.serialize(value));
			return this;
		}

		public byte[][] getMappings() {
			return mappings.toArray(new byte[mappings.size()][]);
		}
	}
}
