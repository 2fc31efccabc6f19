/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.db.sqlite.Selector): "SELECT * FROM <table> WHERE ..."
 * for an entity class; toString() is the SQL, getArgs() its bound values.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

public class Selector {

	private final Class<?> entityType;
	private final WhereBuilder where = WhereBuilder.b();

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public Selector where(String columnName, String op, Object value) {
		where.and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder whereBuilder) {
		where.group("AND", whereBuilder);
		return this;
	}

	public Selector or(WhereBuilder whereBuilder) {
		where.group("OR", whereBuilder);
		return this;
	}

	/** Appends raw SQL to the WHERE part. */
	public Selector expr(String expr) {
		where.expr(expr);
		return this;
	}

	public String[] getArgs() {
		return where.getArgs();
	}

	@Override
	public String toString() {
		String w = where.toString();
		return "SELECT * FROM " + DbUtils.getTableName(entityType) + (w.length() == 0 ? "" : " WHERE " + w);
	}
}
