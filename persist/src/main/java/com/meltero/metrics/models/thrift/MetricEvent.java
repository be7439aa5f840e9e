package com.meltero.metrics.models.thrift;

import java.util.Map;

/**
 * One metric point; its public fields are the JSON that OpenTSDB takes.
 */
public class MetricEvent {

	public final String metric;
	public final long timestamp;
	public final double value;
	public final Map<String, String> tags;

	public MetricEvent(String metric, long timestamp, double value, Map<String, String> tags) {
		this.metric = metric;
		this.timestamp = timestamp;
		this.value = value;
		this.tags = tags;
	}
}
