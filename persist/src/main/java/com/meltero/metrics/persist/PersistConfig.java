/*
 * Wires the persistence layer: it imports Apollo property loading, scans this package for services
 * and the alert mapper package for MyBatis mappers, and enables annotation-driven transactions.
 * The one DataSource feeds both the session factory and the transaction manager, so mapper calls
 * inside a transactional service method share its connection and roll back together.
 */
package com.meltero.metrics.persist;

import com.meltero.metrics.common.Constants;
import com.meltero.metrics.common.configuration.ApolloConfig;
import com.meltero.metrics.common.configuration.Configuration;

import javax.sql.DataSource;

import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@org.springframework.context.annotation.Configuration
@Import(ApolloConfig.class)
@ComponentScan("com.meltero.metrics.persist")
@MapperScan("com.meltero.metrics.persist.alert.mapper")
@EnableTransactionManagement
public class PersistConfig {

	@Bean
	public DataSource dataSource() {
		// Each setting takes the loaded property and falls back to Constants only when the key is
		// absent; this data source opens a new connection per request, without pooling.
		DriverManagerDataSource dataSource = new DriverManagerDataSource(
				Configuration.get("metrics.db.url", Constants.DB_JDBC_URL),
				Configuration.get("metrics.db.username", Constants.DB_JDBC_USERNAME),
				Configuration.get("metrics.db.password", Constants.DB_JDBC_PASSWORD));
		dataSource.setDriverClassName(Constants.DB_DRIVER_CLASS_NAME);
		return dataSource;
	}

	@Bean
	public SqlSessionFactoryBean sqlSessionFactory(DataSource dataSource) {
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		org.apache.ibatis.session.Configuration configuration = new org.apache.ibatis.session.Configuration();
		// Maps snake_case columns onto camelCase properties.
		configuration.setMapUnderscoreToCamelCase(true);
		factory.setConfiguration(configuration);
		return factory;
	}

	@Bean
	public DataSourceTransactionManager transactionManager(DataSource dataSource) {
		return new DataSourceTransactionManager(dataSource);
	}
}
