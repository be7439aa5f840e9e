/*
 * Alert record type returned by paged record queries, adding no fields.
 */
package com.meltero.metrics.models.vo;

import com.meltero.metrics.models.alert.AlertRecord;

public class AlertRecordVO extends AlertRecord {
}
