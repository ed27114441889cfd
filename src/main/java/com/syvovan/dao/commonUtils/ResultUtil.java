/*
 * Maps a JDBC result set to objects. Setters are matched to column labels once; then each row gets
 * a new instance with every matched column set, each value read with the getter that fits the
 * setter's parameter type.
 */
package com.syvovan.dao.commonUtils;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * 每行结果新建一个对象, 每列交给名为 set<列名> 的方法, 并按方法参数类型取值
 */
public class ResultUtil {

	public static <T> List<T> assemble(ResultSet rs, Class<T> clazz) throws Exception {
		List<T> result = new ArrayList<T>();
		ResultSetMetaData md = rs.getMetaData();
		// One slot per column plus an unused slot 0, so slot i matches 1-based column i.
		Method[] setters = new Method[md.getColumnCount() + 1];
		for (int i = 1; i <= md.getColumnCount(); i++) {
			String name = "set" + md.getColumnLabel(i);
			for (Method m : clazz.getMethods()) {
				// Matching is case-insensitive, so column send_date finds setSend_date. If several
				// one-argument methods match, the last one seen is kept, and columns without a
				// setter are skipped.
				if (m.getName().equalsIgnoreCase(name) && m.getParameterTypes().length == 1) {
					setters[i] = m;
				}
			}
		}
		while (rs.next()) {
			// The class needs an accessible no-argument constructor.
			T each = clazz.getDeclaredConstructor().newInstance();
			for (int i = 1; i < setters.length; i++) {
				if (setters[i] != null) {
					setters[i].invoke(each, getValue(rs, i, setters[i].getParameterTypes()[0]));
				}
			}
			result.add(each);
		}
		return result;
	}

	private static Object getValue(ResultSet rs, int i, Class<?> type) throws Exception {
		if (type == int.class || type == Integer.class) {
			// getInt and the other primitive getters return 0 for SQL NULL, so a null column
			// reaches even an Integer setter as 0.
			return rs.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return rs.getLong(i);
		} else if (type == double.class || type == Double.class) {
			return rs.getDouble(i);
		} else if (type == String.class) {
			return rs.getString(i);
		}
		// Other types use getObject, and a value the setter can't take makes invoke throw.
		return rs.getObject(i);
	}
}
