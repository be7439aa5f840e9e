/*
 * Names of two fixed tags: environment and cluster.
 */
package com.meltero.metrics.common;

public class TagConstants {

	public final static String FIXED_TAG_EVN = "fixed-env";
	public final static String FIXED_TAG_CLUSTER = "fixed-cluster";

}
