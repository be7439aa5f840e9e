/*
 * MyBatis mapper methods for alert data, bound through the mapper scan. Each count and query pair
 * takes the same condition object, so a page total and its rows come from one filter.
 */
package com.meltero.metrics.persist.alert.mapper.custom;

import com.meltero.metrics.models.alert.AlertRecord;
import com.meltero.metrics.models.cond.AlertConfigCond;
import com.meltero.metrics.models.cond.AlertRecordCond;
import com.meltero.metrics.models.vo.AlertConfigVO;
import com.meltero.metrics.models.vo.AlertRecordVO;

import java.util.List;

public interface AlertCustomMapper {

	AlertRecord queryLastNotifyRecord(Integer strategyId);

	int countRecords(AlertRecordCond cond);

	List<AlertRecordVO> queryRecords(AlertRecordCond cond);

	int countConfigs(AlertConfigCond cond);

	List<AlertConfigVO> queryConfigs(AlertConfigCond cond);
}
