/*
 * Talks to OpenTSDB over HTTP: it writes points, runs queries and fetches name suggestions. Every
 * call goes through send, which posts a JSON body when one is given and otherwise makes a plain
 * GET, and returns the response text for fastjson to parse.
 */
package com.meltero.metrics.persist.opentsdb.dao;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.meltero.metrics.common.Constants;
import com.meltero.metrics.common.configuration.Configuration;
import com.meltero.metrics.models.thrift.MetricEvent;
import com.meltero.metrics.persist.opentsdb.request.QueryBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class OpenTSDBDao {

	/**
	 * Read once at construction, so the address must be loaded before Spring creates this bean.
	 */
	private final String baseUrl = "http://"
			+ Configuration.get(Constants.OPENTSDB_CLUSTER_ADDRESS, Constants.OPENTSDB_CLUSTER_ADDRESS_DEFAULT);

	public int batchInsert(List<MetricEvent> metricEvents) throws IOException {
		// The summary flag makes the answer carry a success count, which is returned.
		return JSON.parseObject(send("/api/put?summary", JSON.toJSONString(metricEvents))).getIntValue("success");
	}

	public JSONArray query(QueryBuilder builder) throws IOException {
		return JSON.parseArray(send("/api/query", builder.build()));
	}

	public JSONArray suggest(String type, String q) throws IOException {
		return JSON.parseArray(send("/api/suggest?type=" + URLEncoder.encode(type, UTF_8) + "&q="
				+ URLEncoder.encode(q, UTF_8), null));
	}

	private String send(String path, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(UTF_8));
			}
		}
		// An error status makes getInputStream throw IOException, so a failed query reaches the
		// caller as one.
		return new String(connection.getInputStream().readAllBytes(), UTF_8);
	}
}
