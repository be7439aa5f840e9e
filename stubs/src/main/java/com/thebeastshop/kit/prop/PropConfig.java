package com.thebeastshop.kit.prop;

import java.util.Properties;

/**
 * Stand-in for the maker's Apollo settings reader.
 */
public class PropConfig {

	public static String getApolloCluster(Properties props) {
		return props.getProperty("apollo.cluster");
	}
}
