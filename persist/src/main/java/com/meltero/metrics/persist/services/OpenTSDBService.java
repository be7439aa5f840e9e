/*
 * Spring service that forwards batch inserts, queries and suggest lookups to the injected DAO
 * unchanged, returning its results and propagating its IOException.
 */
package com.meltero.metrics.persist.services;

import com.alibaba.fastjson.JSONArray;
import com.meltero.metrics.models.thrift.MetricEvent;
import com.meltero.metrics.persist.opentsdb.dao.OpenTSDBDao;
import com.meltero.metrics.persist.opentsdb.request.QueryBuilder;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OpenTSDBService {

	@Autowired
	private OpenTSDBDao openTSDBDao;

	/**
	 * Returns the DAO's int result for the batch as is.
	 */
	public int batchInsert(List<MetricEvent> metricEvents) throws IOException {
		return openTSDBDao.batchInsert(metricEvents);
	}

	public JSONArray query(QueryBuilder builder) throws IOException {
		return openTSDBDao.query(builder);
	}

	/**
	 * Passes type and q through without checking either of them.
	 */
	public JSONArray suggest(String type, String q) throws IOException {
		return openTSDBDao.suggest(type, q);
	}


}
