/*
 * Shared string constants for the metrics code: the message topic and consumer group name,
 * configuration keys with fallback cluster addresses, and database connection settings.
 */
package com.meltero.metrics.common;

public class Constants {
	
	public static final String METRICS_TOPIC = "beast.metrics";
	/**
	 * 统一使用 metrics-writer 作为消费者组名
	 */
	public static final String KAFKA_CONSUMER_GROUP = "metrics-writer";
	
	/**
	 * 配置项的 key
	 */
	public static final String KAFKA_CLUSTER_ADDRESS = "clog.kafka.cluster.address";
	/**
	 * Each of these keys has a matching *_DEFAULT value below, which a caller can pass as the
	 * fallback to Configuration.get(key, defaultValue).
	 */
	public static final String OPENTSDB_CLUSTER_ADDRESS = "metrics.opentsdb.cluster.address";
	public static final String ZK_CLUSTER_ADDRESS = "clog.zk.cluster.address";

	/**
	 * 默认地址
	 */
	public static final String KAFKA_CLUSTER_ADDRESS_DEFAULT = "203.0.113.10:9092,203.0.113.10:9093,203.0.113.10:9094";
	public static final String OPENTSDB_CLUSTER_ADDRESS_DEFAULT = "tsdb.example";
	public static final String ZK_CLUSTER_ADDRESS_DEFAULT = "203.0.113.20:2181";

	/**
	 * metrics 数据库连接配置
	 */
	public static final String DB_JDBC_URL =
			"jdbc:mysql://db.example:3306/metrics?characterEncoding=utf8&cacheServerConfiguration=true&zeroDateTimeBehavior=convertToNull&autoReconnect=true&autoReconnectForPools=true&allowMultiQueries=true";
	public static final String DB_JDBC_USERNAME = "metrics";
	public static final String DB_JDBC_PASSWORD = "<DB_PASSWORD>";

	/**
	 * Driver class name for the MySQL JDBC URL above.
	 */
	public static final String DB_DRIVER_CLASS_NAME = "com.mysql.jdbc.Driver";
	
}
