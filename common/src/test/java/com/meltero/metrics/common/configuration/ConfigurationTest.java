/*
 * Checks the static Configuration reads once a Spring context built from ApolloConfig has loaded
 * the test properties: stored values, defaults used only for a missing key, an integer app id and
 * the environment choice.
 */
package com.meltero.metrics.common.configuration;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class ConfigurationTest {

	@BeforeClass
	public static void loadProperties() {
		// The context is closed at once, and the assertions below expect the values to stay
		// readable through the static methods afterwards.
		new AnnotationConfigApplicationContext(ApolloConfig.class).close();
	}

	@Test
	public void getReadsLoadedPropertiesAndFallsBackOnlyOnNull() {
		assertEquals("value", Configuration.get("metrics.test.key"));
		assertEquals("fallback", Configuration.get("metrics.test.missing", "fallback"));
		assertEquals("", Configuration.get("metrics.test.empty", "fallback"));
	}

	@Test
	public void getAppIdParsesClogAppId() {
		assertEquals(1001, Configuration.getAppId());
	}

	@Test
	public void getEnvironmentPrefersApolloClusterOverEnv() {
		System.setProperty("env", "dev");
		System.setProperty("apollo.cluster", "blue");
		assertEquals("blue", Configuration.getEnvironment());
		System.clearProperty("apollo.cluster");
		assertEquals("dev", Configuration.getEnvironment());
		System.clearProperty("env");
	}
}
