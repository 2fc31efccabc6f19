/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.WhereBuilder): builds a WHERE clause; values
 * become '?' placeholders bound through getArgs().
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append(null, columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append("OR", columnName, op, value);
	}

	/** Appends raw SQL as it is. */
	public WhereBuilder expr(String expr) {
		sql.append(' ').append(expr);
		return this;
	}

	/** Appends "conj (other)" together with the other builder's arguments. */
	WhereBuilder group(String conj, WhereBuilder other) {
		sql.append(sql.length() == 0 ? "" : " " + conj + " ").append('(').append(other.sql.toString().trim()).append(')');
		args.addAll(other.args);
		return this;
	}

	private WhereBuilder append(String conj, String columnName, String op, Object value) {
		if (conj != null && sql.length() > 0) {
			sql.append(' ').append(conj);
		}
		sql.append(' ').append(columnName);
		op = "!=".equals(op) ? "<>" : op;
		if (value == null) {
			sql.append("=".equals(op) ? " IS NULL" : "<>".equals(op) ? " IS NOT NULL" : " " + op + " NULL");
		} else {
			// In this stub an IN or BETWEEN operator gets a single placeholder holding
			// String.valueOf of the whole value, whereas xUtils 2 expands an array or collection
			// into a parenthesised list or a range.
			sql.append(' ').append(op).append(" ?");
			args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		}
		return this;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	@Override
	public String toString() {
		return sql.toString().trim();
	}
}
