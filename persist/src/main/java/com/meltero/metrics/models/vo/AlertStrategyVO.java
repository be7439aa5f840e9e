/*
 * Alert strategy type carried inside AlertVO, adding no fields.
 */
package com.meltero.metrics.models.vo;

import com.meltero.metrics.models.alert.AlertStrategy;

public class AlertStrategyVO extends AlertStrategy {
}
