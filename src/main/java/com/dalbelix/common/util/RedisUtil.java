package com.dalbelix.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
	public static <T extends Serializable> byte[] encode(T v) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(v);
		oos.close();
		return bos.toByteArray();
	}

	/**
	 * 将字节数组反序列化为对象
	 * 
	 * @param bytes
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T decode(byte[] bytes) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		try {
			return (T) ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * 逐个反序列化，null元素（如MGET未找到的key）仍为null
	 * 
	 * @param list
	 * @return
	 */
	public static <T extends Serializable> List<T> decode(List<byte[]> list) throws IOException,
			ClassNotFoundException {
		List<T> result = new ArrayList<T>(list.size());
		for (byte[] bytes : list) {
			result.add(bytes == null ? null : RedisUtil.<T> decode(bytes));
		}
		return result;
	}
}
