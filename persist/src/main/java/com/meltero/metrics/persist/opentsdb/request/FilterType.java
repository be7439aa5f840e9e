/*
 * Enumerates two filter kinds; name() yields literal_or or wildcard exactly as spelled.
 */
package com.meltero.metrics.persist.opentsdb.request;

public enum FilterType {
	// 枚举指定过滤类型
	literal_or, wildcard;
}
