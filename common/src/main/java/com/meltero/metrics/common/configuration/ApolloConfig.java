/*
 * Spring configuration that registers one PropConstants bean whose location is the classpath
 * resource application.properties.
 */
package com.meltero.metrics.common.configuration;

import com.thebeastshop.kit.prop.PropConstants;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

@Configuration
public class ApolloConfig {

    @Bean
    public PropConstants getProp(){
        PropConstants prop = new PropConstants();
        ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        // The classpath prefix makes the resolver look up the file on the classpath; getResource
        // only builds a handle and does not check that the file exists.
        prop.setLocation(resolver.getResource("classpath:application.properties"));
        return prop;
    }

}
