/*
 * Filter and page window for alert record queries, by config and strategy id, with offset and
 * limit.
 */
package com.meltero.metrics.models.cond;

public class AlertRecordCond {

	private Integer configId;
	private Integer strategyId;
	private Integer offset;
	private Integer limit;

	public AlertRecordCond(Integer configId, Integer strategyId, Integer offset, Integer limit) {
		this.configId = configId;
		this.strategyId = strategyId;
		this.offset = offset;
		this.limit = limit;
	}
}
