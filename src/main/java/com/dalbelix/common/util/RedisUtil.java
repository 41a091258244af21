/*
 * Turns Serializable values into Java-serialized byte arrays for Redis and back, with a list form
 * that decodes each element in its original order.
 */
package com.dalbelix.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SerializationUtils;

/**
 * Redis值的编解码工具：值以Java序列化的字节存储
 */
public class RedisUtil {

	/**
	 * 将对象序列化为字节数组
	 * 
	 * @param v
	 * @return
	 */
	public static <T extends Serializable> byte[] encode(T v) {
		return SerializationUtils.serialize(v);
	}

	/**
	 * 将字节数组反序列化为对象
	 * 
	 * @param bytes
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T decode(byte[] bytes) {
		// The cast is unchecked, so asking for the wrong T only fails later with a
		// ClassCastException where the caller uses the value.
		return (T) SerializationUtils.deserialize(bytes);
	}

	/**
	 * 逐个反序列化，null元素（如MGET未找到的key）仍为null
	 * 
	 * @param list
	 * @return
	 */
	public static <T extends Serializable> List<T> decode(List<byte[]> list) {
		List<T> result = new ArrayList<T>(list.size());
		for (byte[] bytes : list) {
			result.add(bytes == null ? null : RedisUtil.<T> decode(bytes));
		}
		return result;
	}
}
