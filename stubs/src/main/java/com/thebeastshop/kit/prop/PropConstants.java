package com.thebeastshop.kit.prop;

import java.util.Properties;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Stand-in for the maker's property holder: getProperties reads what Spring loaded.
 */
@SuppressWarnings("deprecation")
public class PropConstants extends PropertyPlaceholderConfigurer {

	private static Properties properties = new Properties();

	@Override
	protected void processProperties(ConfigurableListableBeanFactory beanFactory, Properties props) {
		properties = props;
		super.processProperties(beanFactory, props);
	}

	public static String getProperties(String key) {
		return properties.getProperty(key);
	}

	public static String getEnv(Properties props) {
		return props.getProperty("env");
	}
}
