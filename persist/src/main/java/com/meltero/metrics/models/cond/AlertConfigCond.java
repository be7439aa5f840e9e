/*
 * Filter and page window for alert config queries: active flag, offset and limit.
 */
package com.meltero.metrics.models.cond;

public class AlertConfigCond {

	private Boolean active;
	private Integer offset;
	private Integer limit;

	public AlertConfigCond(Boolean active, Integer offset, Integer limit) {
		this.active = active;
		this.offset = offset;
		this.limit = limit;
	}
}
