package com.thebeastshop.common.utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/**
 * Stand-in for the maker's bean copier: a new instance filled by Spring's BeanUtils.
 */
public class BeanUtil {

	public static <T> T buildFrom(Object source, Class<T> type) {
		T target = BeanUtils.instantiateClass(type);
		BeanUtils.copyProperties(source, target);
		return target;
	}

	public static <T> List<T> buildListFrom(List<?> sources, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Object source : sources) {
			list.add(buildFrom(source, type));
		}
		return list;
	}
}
