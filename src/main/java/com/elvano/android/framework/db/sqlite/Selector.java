/*
 * Collects the entity class, an optional WhereBuilder and one ordering for a query.
 */
package com.elvano.android.framework.db.sqlite;

/**
 * A query on one entity table: where, orderBy.
 */
public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder where) {
		// A second call replaces the earlier clause; unset getters return null.
		this.where = where;
		return this;
	}

	public Selector orderBy(String column, boolean desc) {
		// Each call replaces the previous ordering, e.g. orderBy("c_t", true) gives "c_t DESC".
		orderBy = column + (desc ? " DESC" : " ASC");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhere() {
		return where;
	}

	public String getOrderBy() {
		return orderBy;
	}
}
