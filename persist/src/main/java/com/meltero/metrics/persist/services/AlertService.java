/*
 * Spring service that reads and writes alert configs, their strategies, alert records and notify
 * rows through example-criteria mappers plus one custom mapper. Lookups for evaluation keep only
 * active rows, while the time counts use windows that exclude the start and include the end. Saves
 * insert when the id is null and otherwise update by primary key. saveAlert replaces a config and
 * all of its strategies by deleting and reinserting them in one transaction. removeAlertConfig
 * clears the config's records, notifies and strategies before deleting the config itself.
 */
package com.meltero.metrics.persist.services;

import com.meltero.metrics.models.alert.AlertConfig;
import com.meltero.metrics.models.alert.AlertConfigExample;
import com.meltero.metrics.models.alert.AlertNotify;
import com.meltero.metrics.models.alert.AlertNotifyExample;
import com.meltero.metrics.models.alert.AlertRecord;
import com.meltero.metrics.models.alert.AlertRecordExample;
import com.meltero.metrics.models.alert.AlertStrategy;
import com.meltero.metrics.models.alert.AlertStrategyExample;
import com.meltero.metrics.models.cond.AlertConfigCond;
import com.meltero.metrics.models.cond.AlertRecordCond;
import com.meltero.metrics.models.vo.AlertConfigVO;
import com.meltero.metrics.models.vo.AlertPageVO;
import com.meltero.metrics.models.vo.AlertRecordVO;
import com.meltero.metrics.models.vo.AlertStrategyVO;
import com.meltero.metrics.models.vo.AlertVO;
import com.meltero.metrics.persist.alert.mapper.AlertConfigMapper;
import com.meltero.metrics.persist.alert.mapper.AlertNotifyMapper;
import com.meltero.metrics.persist.alert.mapper.AlertRecordMapper;
import com.meltero.metrics.persist.alert.mapper.AlertStrategyMapper;
import com.meltero.metrics.persist.alert.mapper.custom.AlertCustomMapper;
import com.thebeastshop.common.utils.BeanUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AlertService {

	@Autowired
	private AlertConfigMapper alertConfigMapper;

	@Autowired
	private AlertStrategyMapper alertStrategyMapper;

	@Autowired
	private AlertRecordMapper alertRecordMapper;

	@Autowired
	private AlertNotifyMapper alertNotifyMapper;

	@Autowired
	private AlertCustomMapper alertCustomMapper;

	/**
	 * Keeps only configs whose active flag is true.
	 */
	public List<AlertConfig> getAllConfig() {
		AlertConfigExample configExample = new AlertConfigExample();
		configExample.createCriteria().andActiveEqualTo(true);
		return alertConfigMapper.selectByExample(configExample);
	}

	/**
	 * Filters on active, whereas getConfigInfo loads a config's strategies with no active filter.
	 */
	public List<AlertStrategy> getStrategyByConfigId(Integer configId) {
		AlertStrategyExample strategyExample = new AlertStrategyExample();
		strategyExample.createCriteria().andConfigIdEqualTo(configId).andActiveEqualTo(true);
		return alertStrategyMapper.selectByExample(strategyExample);
	}

	/**
	 * True only when the mapper reports exactly one inserted row.
	 */
	public boolean saveAlertRecord(AlertRecord record) {
		return alertRecordMapper.insertSelective(record) == 1;
	}

	public boolean saveAlertNotify(AlertNotify notify) {
		return alertNotifyMapper.insertSelective(notify) == 1;
	}

	public AlertRecord queryLastNotifyAlertReocrd(Integer strategyId) {
		return alertCustomMapper.queryLastNotifyRecord(strategyId);
	}

	/**
	 * The window is (beginTime, endTime], so back-to-back windows such as (10:00, 10:05] and
	 * (10:05, 10:10] count a record stamped 10:05 only once.
	 */
	public long countAlert(Integer strategyId, Date beginTime, Date endTime) {
		AlertRecordExample example = new AlertRecordExample();
		example.createCriteria().andStrategyIdEqualTo(strategyId).andAlertTimeGreaterThan(beginTime)
				.andAlertTimeLessThanOrEqualTo(endTime);
		return alertRecordMapper.countByExample(example);
	}

	/**
	 * Uses the same (beginTime, endTime] window as countAlert, applied to the notify rows' create
	 * time.
	 */
	public long countNotifyedTime(Integer strategyId, Date beginTime, Date endTime) {
		AlertNotifyExample example = new AlertNotifyExample();
		example.createCriteria().andStragetyIdEqualTo(strategyId).andCreateTimeGreaterThan(beginTime)
				.andCreateTimeLessThanOrEqualTo(endTime);
		return alertNotifyMapper.countByExample(example);
	}

	/**
	 * The record must carry its id; returns true only when exactly one row was updated.
	 */
	public boolean updateRecord(AlertRecord record) {
		return alertRecordMapper.updateByPrimaryKeySelective(record) == 1;
	}

	/**
	 * The total and the rows come from two separate queries on the same cond, and nothing here
	 * runs them in one transaction.
	 */
	public AlertPageVO<AlertRecordVO> queryRecords(AlertRecordCond cond) {
		AlertPageVO<AlertRecordVO> pageVO = new AlertPageVO<AlertRecordVO>();
		int count = alertCustomMapper.countRecords(cond);
		List<AlertRecordVO> list = alertCustomMapper.queryRecords(cond);
		pageVO.setTotal(count);
		pageVO.setData(list);
		return pageVO;
	}

	public AlertPageVO<AlertConfigVO> queryConfigs(AlertConfigCond cond) {
		AlertPageVO<AlertConfigVO> pageVO = new AlertPageVO<AlertConfigVO>();
		int count = alertCustomMapper.countConfigs(cond);
		List<AlertConfigVO> list = alertCustomMapper.queryConfigs(cond);
		pageVO.setTotal(count);
		pageVO.setData(list);
		return pageVO;
	}

	/**
	 * Returns null when no config has this id; otherwise its strategies are loaded whatever their
	 * active or deleted flags.
	 */
	public AlertVO getConfigInfo(Integer configId) {
		AlertConfig config = alertConfigMapper.selectByPrimaryKey(configId);
		if (config == null) {
			return null;
		}
		AlertStrategyExample example = new AlertStrategyExample();
		example.createCriteria().andConfigIdEqualTo(configId);
		List<AlertStrategy> strategyList = alertStrategyMapper.selectByExample(example);

		AlertConfigVO configVO = BeanUtil.buildFrom(config, AlertConfigVO.class);
		// The receiver is the email and the mobile joined by ";", so "ops" and "100" give
		// "ops;100"; a null email or mobile makes concat throw NullPointerException.
		configVO.setReceiver(config.getReceiverEmail().concat(";".concat(config.getReceiverMobile())));
		List<AlertStrategyVO> strategyVOList = BeanUtil.buildListFrom(strategyList, AlertStrategyVO.class);

		return new AlertVO(configVO, strategyVOList);
	}

	/**
	 * When the id is null, the row is inserted and config.getId() is copied back into configVO;
	 * otherwise the row is updated by its key.
	 */
	public AlertConfigVO saveAlertConfig(AlertConfigVO configVO) {
		AlertConfig config = BeanUtil.buildFrom(configVO, AlertConfig.class);
		if (config.getId() == null) {
			alertConfigMapper.insertSelective(config);
			configVO.setId(config.getId());
		} else {
			alertConfigMapper.updateByPrimaryKeySelective(config);
		}
		return configVO;
	}

	public void saveAlertStrategy(AlertStrategyVO alertStrategyVO) {
		// Fills defaults on the caller's VO itself before it is converted: baseNum 1,
		// leastInterval 1, sendLimit 0, and -1 for both maxSection and minSection.
		if (alertStrategyVO.getBaseNum() == null) {
			alertStrategyVO.setBaseNum(1);
		}
		if (alertStrategyVO.getLeastInterval() == null) {
			alertStrategyVO.setLeastInterval(1);
		}
		if (alertStrategyVO.getSendLimit() == null) {
			alertStrategyVO.setSendLimit(0);
		}
		if (alertStrategyVO.getMaxSection() == null) {
			alertStrategyVO.setMaxSection(-1);
		}
		if (alertStrategyVO.getMinSection() == null) {
			alertStrategyVO.setMinSection(-1);
		}
		AlertStrategy strategy = BeanUtil.buildFrom(alertStrategyVO, AlertStrategy.class);
		// A null id means a new strategy is inserted; otherwise it is updated by its key.
		if (strategy.getId() == null) {
			alertStrategyMapper.insertSelective(strategy);
		} else {
			alertStrategyMapper.updateByPrimaryKeySelective(strategy);
		}
	}

	/**
	 * Soft delete: active is set to false and deleted to true; the row stays.
	 */
	public void delAlertStrategy(Integer strategyId) {
		// Only id, active and deleted are set, so the selective update leaves the other columns
		// untouched.
		AlertStrategy strategy = new AlertStrategy();
		strategy.setId(strategyId);
		strategy.setActive(false);
		strategy.setDeleted(true);
		alertStrategyMapper.updateByPrimaryKeySelective(strategy);
	}

	/**
	 * Any exception inside the try is rethrown as a RuntimeException, which Spring's default rule
	 * rolls back, so a failed strategy insert also undoes the config delete and insert.
	 */
	@Transactional
	public void saveAlert(AlertVO alertVO) {
		AlertConfigVO configVO = alertVO.getConfig();
		try {
			// An existing config and all of its strategies are deleted rather than updated; its
			// records and notify rows are not touched here, unlike in removeAlertConfig.
			if (configVO.getId() != null) {
				alertConfigMapper.deleteByPrimaryKey(configVO.getId());
				AlertStrategyExample example = new AlertStrategyExample();
				example.createCriteria().andConfigIdEqualTo(configVO.getId());
				alertStrategyMapper.deleteByExample(example);
			}

			AlertConfig config = BeanUtil.buildFrom(configVO, AlertConfig.class);
			alertConfigMapper.insertSelective(config);

			List<AlertStrategyVO> strategyVOList = alertVO.getStrategys();
			// A null strategy list throws inside the try and is wrapped like any other failure.
			for (AlertStrategyVO strategyVO : strategyVOList) {
				// Each strategy is linked to the config's id from the fresh insert before
				// conversion.
				strategyVO.setConfigId(config.getId());
				AlertStrategy strategy = BeanUtil.buildFrom(strategyVO, AlertStrategy.class);
				alertStrategyMapper.insertSelective(strategy);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * The config and its undeleted strategies get the same active value in one transaction.
	 */
	@Transactional
	public void modifyStatus(Integer configId, Boolean active) {
		// 更新告警状态
		AlertConfig config = new AlertConfig();
		config.setId(configId);
		config.setActive(active);
		// Only id and active are set, so the selective update changes the active flag alone.
		alertConfigMapper.updateByPrimaryKeySelective(config);

		// 更新策略状态
		AlertStrategy strategy = new AlertStrategy();
		// Only active is set, on each undeleted strategy of this config.
		strategy.setActive(active);
		AlertStrategyExample example = new AlertStrategyExample();
		// Soft-deleted strategies are excluded, so turning a config back on does not reactivate
		// them.
		example.createCriteria().andConfigIdEqualTo(configId).andDeletedEqualTo(false);
		alertStrategyMapper.updateByExampleSelective(strategy, example);
	}

	/**
	 * Records, notifies and strategies are deleted before the config row, all in one transaction,
	 * so no child row is left pointing at a config id that no longer exists.
	 */
	@Transactional
	public void removeAlertConfig(Integer configId) {
		AlertRecordExample alertRecordExample = new AlertRecordExample();
		alertRecordExample.createCriteria().andConfigIdEqualTo(configId);
		alertRecordMapper.deleteByExample(alertRecordExample);

		AlertNotifyExample notifyExample = new AlertNotifyExample();
		notifyExample.createCriteria().andConfigIdEqualTo(configId);
		alertNotifyMapper.deleteByExample(notifyExample);

		AlertStrategyExample example = new AlertStrategyExample();
		example.createCriteria().andConfigIdEqualTo(configId);
		alertStrategyMapper.deleteByExample(example);

		alertConfigMapper.deleteByPrimaryKey(configId);

	}

}
