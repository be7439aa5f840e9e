/*
 * One page of results: the rows in data and, in total, the count of all matching rows.
 */
package com.meltero.metrics.models.vo;

import java.util.List;

public class AlertPageVO<T> {

	private int total;
	private List<T> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
