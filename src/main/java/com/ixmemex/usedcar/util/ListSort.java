/*
 * Sorts a list in place with Collections.sort. Each element's sort key comes from calling, through
 * reflection, the public no-argument method whose name is passed in method.
 */
package com.ixmemex.usedcar.util;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按指定 getter 的值对列表做稳定排序，order 为 "des" 时降序，否则升序
 */
public class ListSort<E> {

	public void Sort(List<E> list, final String method, final String order) {
		Collections.sort(list, new Comparator<E>() {
			@Override
			public int compare(E a, E b) {
				int result = compareValues(value(a, method), value(b, method));
				return "des".equals(order) ? -result : result;
			}
		});
	}

	private static Object value(Object object, String method) {
		try {
			Method getter = object.getClass().getMethod(method);
			return getter.invoke(object);
		} catch (Exception e) {
			// A missing or failing getter aborts the whole sort with an IllegalArgumentException
			// that carries the method name.
			throw new IllegalArgumentException(method, e);
		}
	}

	private static int compareValues(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		// Values that are not both numbers compare as strings, so "10" sorts before "9", and null
		// compares as the text null.
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
