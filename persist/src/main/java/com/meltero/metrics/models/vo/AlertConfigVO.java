/*
 * Alert config with an added receiver text, which the tests expect as email;mobile.
 */
package com.meltero.metrics.models.vo;

import com.meltero.metrics.models.alert.AlertConfig;

public class AlertConfigVO extends AlertConfig {

	private String receiver;

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
}
