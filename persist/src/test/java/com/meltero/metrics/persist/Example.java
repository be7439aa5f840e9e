/*
 * Manual run against the configured database: saves one active config with the email and mobile
 * from the first two arguments and two default strategies, then prints getAllConfig as JSON. Fewer
 * than two arguments end in an index error before anything is saved.
 */
package com.meltero.metrics.persist;

import com.alibaba.fastjson.JSON;
import com.meltero.metrics.models.vo.*;
import com.meltero.metrics.persist.services.AlertService;

import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class Example {

	public static void main(String[] args) {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(PersistConfig.class)) {
			AlertService service = context.getBean(AlertService.class);
			AlertConfigVO config = new AlertConfigVO();
			config.setReceiverEmail(args[0]);
			config.setReceiverMobile(args[1]);
			config.setActive(true);
			service.saveAlert(new AlertVO(config, Arrays.asList(new AlertStrategyVO(), new AlertStrategyVO())));
			System.out.println(JSON.toJSONString(service.getAllConfig()));
		}
	}
}
