/*
 * Gives every DAO subclass one injected iBATIS SqlMapClientTemplate and transaction hooks that do
 * nothing, so calling them has no effect on the database.
 */
package com.dalbelix.common.dao;

import javax.annotation.Resource;

import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * DAO基类。
 * 
 * 所有DAO的基类。提供针对单一SqlMapClient场景下的DAO所需的通用方法。
 * 
 */
public abstract class AbstractDAO {
	/** iBATIS实例。 */
	@Resource
	protected SqlMapClientTemplate dbSdbSqlMap;

	public AbstractDAO() {
	}

	/**
	 * 开启事务。当前为空实现。
	 */
	public void startTransaction() {
	}

	/**
	 * 提交事务。当前为空实现。
	 */
	public void commit() {
	}
}
