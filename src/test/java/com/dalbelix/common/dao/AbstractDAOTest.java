/*
 * Checks that SpringUtil throws a RuntimeException while no application context is set. Once the
 * test context is set, it should hand out an ItemDAO whose insert and query reach the database
 * through its SQL map.
 */
package com.dalbelix.common.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.dalbelix.common.util.SpringUtil;

public class AbstractDAOTest {

	@Test
	public void daoFoundThroughSpringUtil() {
		SpringUtil.setApplicationContext(null);
		try {
			SpringUtil.getBean("itemDAO");
			fail("no context set");
		} catch (RuntimeException expected) {
		}

		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
				"com/dalbelix/common/dao/context.xml");
		try {
			SpringUtil.setApplicationContext(context);
			assertSame(context, SpringUtil.getApplicationContext());
			ItemDAO dao = (ItemDAO) SpringUtil.getBean("itemDAO");
			dao.insert(7, "seven");
			assertEquals("seven", dao.name(7));
		} finally {
			// The static context is cleared before the context is closed, so later tests never
			// find a closed context still set.
			SpringUtil.setApplicationContext(null);
			context.close();
		}
	}
}
