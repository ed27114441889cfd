/*
 * Builds one multi-row insert. The constructor splits the template at "values" into a fixed head
 * and a row pattern. The set methods store SQL literals for the current row by 1-based index,
 * addBatch fills the row pattern with them and clears them, and getFinalSql joins the filled rows
 * after the head.
 */
package com.syvovan.dao.commonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把 "insert ... values(?,?,now())" 模板拼成一条多行 insert. 每行的 ? 按序号换成 SQL 字面量
 * (字符串加引号并转义, null 为 NULL), 模板自带的函数如 now() 保持不变.
 */
public class InsertSQL {

	/**
	 * Case-insensitive and whole-word; the trailing blanks belong to the head.
	 */
	private static final Pattern VALUES = Pattern.compile("(?i)\\bvalues\\s*");

	private String head;
	private String row;
	private Map<Integer, String> params = new TreeMap<Integer, String>();
	private List<String> rows = new ArrayList<String>();

	public InsertSQL(String sql) {
		Matcher m = VALUES.matcher(sql);
		// The template must contain "values", or m.end() throws IllegalStateException. For "insert
		// into t (a) values (?, now())", head is "insert into t (a) values " and row is "(?,
		// now())".
		m.find();
		head = sql.substring(0, m.end());
		row = sql.substring(m.end()).trim();
	}

	public void setInt(int index, int value) {
		params.put(index, String.valueOf(value));
	}

	public void setLong(int index, long value) {
		params.put(index, String.valueOf(value));
	}

	public void setString(int index, String value) {
		params.put(index, quote(value));
	}

	public void setObject(int index, Object value) {
		// Numbers go in bare through toString. Anything else, including booleans and dates, is
		// quoted as its toString text.
		if (value instanceof Number) {
			params.put(index, value.toString());
		} else {
			params.put(index, quote(value == null ? null : value.toString()));
		}
	}

	/**
	 * 把当前参数填入一行, 然后清空参数
	 */
	public void addBatch() {
		StringBuilder sb = new StringBuilder();
		int index = 1;
		for (char c : row.toCharArray()) {
			// Every '?' in the row pattern is replaced, even one inside a quoted constant. An
			// index that was never set appends the text null, e.g. row "(?,?)" with only setInt(1,
			// 5) gives "(5,null)".
			if (c == '?') {
				sb.append(params.get(index++));
			} else {
				sb.append(c);
			}
		}
		rows.add(sb.toString());
		params.clear();
	}

	public String getFinalSql() {
		// Rows are joined with commas, e.g. head + "(5,'a'),(6,'b')"; with no rows, only the head
		// is returned.
		return head + String.join(",", rows);
	}

	/**
	 * Backslash-escapes quote, backslash, double quote, NUL, newline, carriage return and Ctrl-Z,
	 * e.g. a'b becomes 'a\'b'. A null value becomes the bare NULL.
	 */
	private static String quote(String value) {
		if (value == null) {
			return "NULL";
		}
		StringBuilder sb = new StringBuilder("'");
		for (char c : value.toCharArray()) {
			switch (c) {
			case '\'': sb.append("\\'"); break;
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\0': sb.append("\\0"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\u001a': sb.append("\\Z"); break;
			default: sb.append(c);
			}
		}
		return sb.append("'").toString();
	}
}
