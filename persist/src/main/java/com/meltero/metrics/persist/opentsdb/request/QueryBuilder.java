package com.meltero.metrics.persist.opentsdb.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Builds the JSON body of an OpenTSDB query: sub-queries by metric, each with its filters.
 */
public class QueryBuilder {

	/**
	 * The same array sits inside the root object, so sub-queries added later still appear in
	 * build().
	 */
	private final JSONArray queries = new JSONArray();
	private final JSONObject query;

	public QueryBuilder(long start, long end) {
		query = new JSONObject().fluentPut("start", start).fluentPut("end", end).fluentPut("queries", queries);
	}

	public QueryBuilder metric(String metric, String aggregator) {
		queries.add(new JSONObject().fluentPut("metric", metric).fluentPut("aggregator", aggregator)
				.fluentPut("filters", new JSONArray()));
		return this;
	}

	/**
	 * Adds to the last metric() sub-query, so metric() must be called first; a filter cannot be
	 * attached to an earlier metric.
	 */
	public QueryBuilder filter(FilterType type, String tagk, String filter, boolean groupBy) {
		queries.getJSONObject(queries.size() - 1).getJSONArray("filters").add(new JSONObject()
				.fluentPut("type", type.name()).fluentPut("tagk", tagk).fluentPut("filter", filter).fluentPut("groupBy", groupBy));
		return this;
	}

	/**
	 * Serializes the current state on each call, for example start 50, end 150 and the queries
	 * array.
	 */
	public String build() {
		return query.toJSONString();
	}
}
