/*
 * A test DAO that writes and reads items through the inherited dbSdbSqlMap, using the statement
 * ids insertItem and itemName, which the SQL map configuration must define.
 */
package com.dalbelix.common.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * A caller's DAO: its SqlMapClientTemplate comes from AbstractDAO.
 */
public class ItemDAO extends AbstractDAO {

	public void insert(int id, String name) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("id", id);
		item.put("name", name);
		dbSdbSqlMap.insert("insertItem", item);
	}

	public String name(int id) {
		return (String) dbSdbSqlMap.queryForObject("itemName", id);
	}
}
