/*
 * Static holder for a Spring ApplicationContext, so code outside the container can look up beans
 * by id.
 */
package com.dalbelix.common.util;

import org.springframework.context.ApplicationContext;

/**
 * spring上下文手动抓取bean的工具方法
 */
public class SpringUtil {

	private static ApplicationContext ctx;

	/**
	 * 根据bean的id来查找对象
	 * 
	 * @param id
	 * @return
	 */
	public static Object getBean(String id) {
		// Lookups before setApplicationContext fail with this message.
		if (ctx == null) {
			throw new RuntimeException("spring 上下文对象未初始化，无法完成bean的查找！");
		}
		return ctx.getBean(id);
	}

	public static ApplicationContext getApplicationContext() {
		return ctx;
	}

	public static void setApplicationContext(ApplicationContext context) {
		ctx = context;
	}
}
