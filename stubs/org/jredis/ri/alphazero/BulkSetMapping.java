/*
 * Stand-in for JRedis (not served by any registry reached here): only what this project calls.
 */
package org.jredis.ri.alphazero;

import java.io.Serializable;

import org.jredis.KeyValueSet;

public class BulkSetMapping {

	public static <T extends Serializable> KeyValueSet.Objects<T> newObjectKVSet() {
		return new KeyValueSet.Objects<T>();
	}
}
