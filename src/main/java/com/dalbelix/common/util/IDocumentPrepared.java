/*
 * Contract for turning a source string into prepared document text.
 */
package com.dalbelix.common.util;

/**
 * IDocumentPrepared用以准备文档数据
 */
public interface IDocumentPrepared {
	
	public String prepare(String source);
}
