/*
 * Holds the charset names and Charset objects that code can share. Charset.forName runs when the
 * interface is initialized, and a JVM without GBK support throws UnsupportedCharsetException at
 * that point.
 */
package com.dalbelix.common;

import java.nio.charset.Charset;

/**
 * Fields in an interface are implicitly public static final, so implementers inherit them.
 */
public interface Constant {
	/** 字符串编码类型：GBK */
	public static final String CHARSET_NAME_GBK = "GBK";
	/** 字符串编码类型：GBK */
	public static final Charset GBK = Charset.forName(CHARSET_NAME_GBK);

	/** 字符串编码类型：UTF-8 */
	public static final String CHARSET_NAME_UTF8 = "UTF-8";
	/** 字符串编码类型：UTF-8 */
	public static final Charset UTF8 = Charset.forName(CHARSET_NAME_UTF8);

	/** 字符串编码类型：ISO-8859-1 */
	public static final String CHARSET_NAME_ISO = "ISO-8859-1";
	/** 字符串编码类型：ISO-8859-1 */
	public static final Charset ISO = Charset.forName(CHARSET_NAME_ISO);
}
