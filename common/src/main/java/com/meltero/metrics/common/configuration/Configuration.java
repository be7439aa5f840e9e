/*
 * Reads configuration properties by key, optionally with a default when absent, and derives a
 * cached app id and the environment name from properties.
 */
package com.meltero.metrics.common.configuration;

import com.meltero.metrics.common.utils.Strings;
import com.thebeastshop.kit.prop.PropConfig;
import com.thebeastshop.kit.prop.PropConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {

	private static final Logger logger = LoggerFactory.getLogger(Configuration.class);
	/**
	 * Zero means not loaded yet; getAppId caches the parsed id here and retries the lookup while
	 * it stays zero.
	 */
	private static int appId = 0;

	public static String get(String key) {
		return PropConstants.getProperties(key);
	}

	public static String get(String key, String defaultValue) {
		String val = PropConstants.getProperties(key);
		return val == null ? defaultValue : val;
	}

	public static int getAppId() {
		if (appId == 0) {
			String clogAppId = PropConstants.getProperties("clog.app.id");
			if (!Strings.isNullOrEmpty(clogAppId)) {
				appId = Integer.parseInt(clogAppId);
			} else {
				logger.error("clog.app.id 未配置");
			}
		}
		return appId;
	}

	public static String getEnvironment() {
		String env = PropConfig.getApolloCluster(System.getProperties());
		// A null or empty Apollo cluster falls back to the environment group.
		if (Strings.isNullOrEmpty(env)) {
			env = getEnvironmentGroup();
		}
		return env;
	}

	public static String getEnvironmentGroup() {
		return PropConstants.getEnv(System.getProperties());
	}
}
