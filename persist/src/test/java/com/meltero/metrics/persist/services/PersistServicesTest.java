/*
 * Integration tests for the alert and OpenTSDB services, using the database configured through
 * PersistConfig and a local in-memory OpenTSDB server. Rows pile up across runs, so assertions go
 * by the ids each test creates or compare against live counts.
 */
package com.meltero.metrics.persist.services;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.meltero.metrics.models.alert.*;
import com.meltero.metrics.models.cond.*;
import com.meltero.metrics.models.thrift.MetricEvent;
import com.meltero.metrics.models.vo.*;
import com.meltero.metrics.persist.PersistConfig;
import com.meltero.metrics.persist.opentsdb.request.FilterType;
import com.meltero.metrics.persist.opentsdb.request.QueryBuilder;

import java.io.IOException;
import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import stubs.opentsdb.OpenTSDBServer;

public class PersistServicesTest {

	private static AlertService service;
	private static OpenTSDBService openTSDBService;

	@BeforeClass
	public static void createContext() throws IOException {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(PersistConfig.class);
		service = context.getBean(AlertService.class);
		openTSDBService = context.getBean(OpenTSDBService.class);
		// Starting the server after the context is enough, because the DAO connects only when a
		// call is made; the port must match the configured address.
		OpenTSDBServer.start(4242);
	}

	/**
	 * Saves an active config with fixed receivers plus one active strategy, and returns the new
	 * id.
	 */
	private static Integer config() {
		AlertConfigVO config = new AlertConfigVO();
		config.setReceiverEmail("ops@example.com");
		config.setReceiverMobile("138");
		config.setActive(true);
		Integer configId = service.saveAlertConfig(config).getId();
		strategy(configId, true);
		return configId;
	}

	private static void strategy(Integer configId, Boolean active) {
		AlertStrategyVO strategy = new AlertStrategyVO();
		strategy.setConfigId(configId);
		strategy.setActive(active);
		service.saveAlertStrategy(strategy);
	}

	/**
	 * Stores a record and a notify at the given second, in milliseconds, with the config id as
	 * strategy id; callers compare by record id, so the save must fill it in.
	 */
	private static AlertRecord alert(Integer configId, long second) {
		AlertRecord record = new AlertRecord();
		record.setConfigId(configId);
		record.setStrategyId(configId);
		record.setAlertTime(new Date(second * 1000));
		assertTrue(service.saveAlertRecord(record));
		AlertNotify notify = new AlertNotify();
		notify.setConfigId(configId);
		notify.setStragetyId(configId);
		notify.setCreateTime(record.getAlertTime());
		assertTrue(service.saveAlertNotify(notify));
		return record;
	}

	@Test
	public void activeRulesConfigUpdateAndStrategyDefaults() {
		Integer configId = config(), inactiveId = config();
		// Deactivating drops the config from getAllConfig and, per the check below, marks its
		// strategy inactive too.
		service.modifyStatus(inactiveId, false);
		assertTrue(service.getAllConfig().stream().anyMatch(config -> config.getId().equals(configId)));
		assertTrue(service.getAllConfig().stream().noneMatch(config -> config.getId().equals(inactiveId)));
		assertFalse(service.getConfigInfo(inactiveId).getStrategys().get(0).getActive());

		// An update that sets only id and mobile is expected to keep the stored email and active
		// flag.
		AlertConfigVO update = new AlertConfigVO();
		update.setId(configId);
		update.setReceiverMobile("139");
		service.saveAlertConfig(update);
		AlertConfigVO updated = service.getConfigInfo(configId).getConfig();
		assertEquals("ops@example.com;139", updated.getReceiver());
		assertTrue(updated.getActive());
		assertNull(service.getConfigInfo(-1));

		strategy(configId, false);
		// Only active strategies are listed, so this is the one from config() and the new inactive
		// one is left out; the list is empty after the delete until modifyStatus reactivates it.
		AlertStrategy saved = service.getStrategyByConfigId(configId).get(0);
		// Fields never set on a saved strategy come back as 1, 1, 0, -1 and -1.
		assertEquals(Arrays.asList(1, 1, 0, -1, -1), Arrays.asList(saved.getBaseNum(), saved.getLeastInterval(),
				saved.getSendLimit(), saved.getMaxSection(), saved.getMinSection()));
		service.delAlertStrategy(saved.getId());
		assertTrue(service.getStrategyByConfigId(configId).isEmpty());
		service.modifyStatus(configId, true);
		assertEquals(1, service.getStrategyByConfigId(configId).size());
	}

	@Test
	public void alertsNotifiesCountsAndPages() {
		Integer configId = config();
		AlertRecord first = alert(configId, 1000), second = alert(configId, 2000);
		alert(configId, 3000);
		first.setNotified(true);
		second.setNotified(true);
		assertTrue(service.updateRecord(first) && service.updateRecord(second));
		assertEquals(second.getId(), service.queryLastNotifyAlertReocrd(configId).getId());
		// Alerts lie at 1000 s, 2000 s and 3000 s, and the range from 1000 s to 3000 s is expected
		// to count 2.
		assertEquals(2, service.countAlert(configId, first.getAlertTime(), new Date(3000_000)));
		// Both notified alerts sit exactly on the bounds, yet 1 is expected, so one bound is
		// excluded.
		assertEquals(1, service.countNotifyedTime(configId, first.getAlertTime(), second.getAlertTime()));

		AlertPageVO<AlertRecordVO> records = service.queryRecords(new AlertRecordCond(configId, null, 0, 2));
		assertEquals(3, records.getTotal());
		// Limit 2 caps the rows while total still counts all 3, and the 2000 s record is expected
		// second.
		assertEquals(second.getId(), records.getData().get(1).getId());
		AlertPageVO<AlertConfigVO> configs = service.queryConfigs(new AlertConfigCond(true, 0, 1));
		assertEquals(service.getAllConfig().size(), configs.getTotal());
		assertEquals(1, configs.getData().size());
	}

	@Test
	public void saveAlertReplacesRollsBackAndRemove() {
		Integer configId = config();
		AlertConfigVO config = service.getConfigInfo(configId).getConfig();
		service.saveAlert(new AlertVO(config, Arrays.asList(new AlertStrategyVO(), new AlertStrategyVO())));
		assertNull(service.getConfigInfo(configId));
		// The replacement has a new id, and the first row of an unfiltered page is taken to be it.
		AlertConfigVO replaced = service.queryConfigs(new AlertConfigCond(null, 0, 1)).getData().get(0);
		assertEquals(2, service.getConfigInfo(replaced.getId()).getStrategys().size());

		replaced.setReceiverEmail("new@example.com");
		// A null strategy list makes saveAlert throw, and the rollback must undo the email change.
		assertThrows(RuntimeException.class, () -> service.saveAlert(new AlertVO(replaced, null)));
		AlertVO kept = service.getConfigInfo(replaced.getId());
		assertEquals("ops@example.com;138", kept.getConfig().getReceiver());
		assertEquals(2, kept.getStrategys().size());

		alert(replaced.getId(), 1000);
		service.removeAlertConfig(replaced.getId());
		assertNull(service.getConfigInfo(replaced.getId()));
		assertTrue(service.getStrategyByConfigId(replaced.getId()).isEmpty());
		assertEquals(0, service.queryRecords(new AlertRecordCond(replaced.getId(), null, null, null)).getTotal());
		assertEquals(0, service.countNotifyedTime(replaced.getId(), new Date(0), new Date()));
	}

	@Test
	public void metricsAreWrittenQueriedAndSuggested() throws IOException {
		assertEquals(3, openTSDBService.batchInsert(Arrays.asList(new MetricEvent("test.cpu", 100, 1, Map.of("host", "web1", "dc", "a")),
				new MetricEvent("test.cpu", 100, 3, Map.of("host", "web2", "dc", "a")),
				new MetricEvent("test.cpu", 100, 5, Map.of("host", "db1", "dc", "b")))));
		// The wildcard drops db1; web1 and web2 share dc a, so grouping by dc gives one series
		// that sums 1 and 3 to 4 at timestamp 100.
		assertEquals(JSON.parseArray("[{'metric':'test.cpu','tags':{'dc':'a'},'dps':{'100':4.0}}]"),
				openTSDBService.query(new QueryBuilder(50, 150).metric("test.cpu", "sum")
						.filter(FilterType.wildcard, "host", "web*", false).filter(FilterType.literal_or, "dc", "a|b", true)));
		assertEquals(Arrays.asList("web1", "web2"), openTSDBService.suggest("tagv", "web"));
		// An unknown metric gets a 400 from the server, which the DAO surfaces as IOException.
		assertThrows(IOException.class, () -> openTSDBService.query(new QueryBuilder(0, 1).metric("test.unknown", "sum")));
	}
}
