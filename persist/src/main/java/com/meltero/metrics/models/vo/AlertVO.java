/*
 * A config with its strategy list, saved and read as one; the tests expect a null list to fail
 * saveAlert.
 */
package com.meltero.metrics.models.vo;

import java.util.List;

public class AlertVO {

	private AlertConfigVO config;
	private List<AlertStrategyVO> strategys;

	public AlertVO(AlertConfigVO config, List<AlertStrategyVO> strategys) {
		this.config = config;
		this.strategys = strategys;
	}

	public AlertConfigVO getConfig() {
		return config;
	}

	public List<AlertStrategyVO> getStrategys() {
		return strategys;
	}
}
