/*
 * Stores annotated entity classes as SQLite rows using reflection. Every public operation first
 * calls createTable, which creates the class's table at most once per DbUtils instance. SQL is
 * then built from fields(), with the @Id field first and the @Column fields after it. query turns
 * a Selector into a SELECT and fills new instances through the no-argument constructor. save
 * chooses INSERT or REPLACE from the id. Failures are wrapped in DbException, and saveOrUpdateAll
 * puts all its saves in one transaction.
 */
package com.elvano.android.framework;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.elvano.android.framework.db.annotation.Column;
import com.elvano.android.framework.db.annotation.Id;
import com.elvano.android.framework.db.annotation.Table;
import com.elvano.android.framework.db.sqlite.Selector;
import com.elvano.android.framework.db.sqlite.WhereBuilder;
import com.elvano.android.framework.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entities in an SQLite database. An entity's table is named by @Table, its columns by @Id and
 * @Column on its fields; the table is created on first use. A zero int/long id means "not saved":
 * such an entity is inserted and given its row id; any other entity replaces the row with its id.
 */
public class DbUtils {
	private final SQLiteDatabase db;
	/**
	 * The classes whose CREATE TABLE has already run on this database. createTable reads and
	 * updates it under its lock.
	 */
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context, String dbName) {
		return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, true);
		// LIMIT 1 means at most one row is read. An empty result gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The matching rows, or null when there are none.
	 */
	public <T> List<T> findAll(Selector selector) throws DbException {
		List<T> list = query(selector, false);
		// No rows gives null rather than an empty list, so callers must check for null.
		return list.isEmpty() ? null : list;
	}

	public void saveOrUpdate(Object entity) throws DbException {
		try {
			save(entity);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		// If any save throws, setTransactionSuccessful is skipped and endTransaction rolls back
		// the whole list.
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				save(entity);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			db.endTransaction();
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			Class<?> type = entity.getClass();
			createTable(type);
			Field id = idField(type);
			// The id is bound as a parameter, and nothing happens if no row has it.
			db.execSQL("DELETE FROM " + tableName(type) + " WHERE " + column(id) + " = ?",
					new Object[] { id.get(entity) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, boolean first) throws DbException {
		List<T> list = new ArrayList<T>();
		try {
			Class<?> type = selector.getEntityType();
			createTable(type);
			StringBuilder sql = new StringBuilder("SELECT * FROM ").append(tableName(type));
			WhereBuilder where = selector.getWhere();
			// WHERE is added only when the builder's text is not empty, and its args are bound in
			// the same order as its question marks.
			if (where != null && where.toString().length() > 0) {
				sql.append(" WHERE ").append(where);
			}
			if (selector.getOrderBy() != null) {
				sql.append(" ORDER BY ").append(selector.getOrderBy());
			}
			if (first) {
				sql.append(" LIMIT 1");
			}
			// Entities need a no-argument constructor, which may be private because access is
			// forced here.
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			try (Cursor cursor = db.rawQuery(sql.toString(), where == null ? null : where.getArgs())) {
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Field f : fields(type)) {
						int i = cursor.getColumnIndex(column(f));
						// A column that is missing from the result or is NULL leaves the field at
						// its constructor value.
						if (i >= 0 && !cursor.isNull(i)) {
							f.set(entity, read(cursor, i, f.getType()));
						}
					}
					list.add((T) entity);
				}
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}

	private void save(Object entity) throws Exception {
		Class<?> type = entity.getClass();
		createTable(type);
		List<Field> fields = fields(type);
		Field id = fields.get(0);
		// Only an int or long id equal to 0 means insert. For example, id 0 inserts without the id
		// column; if SQLite assigns row 5, that 5 is written back. An entity with id 5 then
		// REPLACEs row 5, or creates it if absent. Non-numeric ids always REPLACE.
		boolean insert = isAutoId(id) && ((Number) id.get(entity)).longValue() == 0;
		StringBuilder cols = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		// An insert leaves out the id column, so AUTOINCREMENT picks the key.
		for (Field f : insert ? fields.subList(1, fields.size()) : fields) {
			cols.append(cols.length() == 0 ? "" : ", ").append(column(f));
			marks.append(marks.length() == 0 ? "?" : ", ?");
			values.add(f.get(entity));
		}
		SQLiteStatement statement = db.compileStatement((insert ? "INSERT" : "REPLACE") + " INTO "
				+ tableName(type) + " (" + cols + ") VALUES (" + marks + ")");
		try {
			for (int i = 0; i < values.size(); i++) {
				// booleans are bound as 1/0
				DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
			}
			// executeInsert returns the new row id for both INSERT and REPLACE. It is only used
			// for inserts.
			long rowId = statement.executeInsert();
			if (insert) {
				// The row id is boxed to the field's type. For an int id it is narrowed to int.
				id.set(entity, id.getType() == long.class ? (Object) rowId : (Object) (int) rowId);
			}
		} finally {
			statement.close();
		}
	}

	private synchronized void createTable(Class<?> type) {
		if (tables.contains(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type)).append(" (");
		List<Field> fields = fields(type);
		Field id = fields.get(0);
		sql.append(column(id)).append(' ').append(sqlType(id.getType()))
				.append(isAutoId(id) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
		for (Field f : fields.subList(1, fields.size())) {
			sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
		}
		db.execSQL(sql.append(')').toString());
		tables.add(type);
	}

	private static String tableName(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		// Without @Table, the class name is used with dots replaced, so a.b.Item becomes table
		// a_b_Item.
		return table != null ? table.name() : type.getName().replace('.', '_');
	}

	/** The id field first, then the @Column fields in declaration order. */
	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		list.add(idField(type));
		for (Field f : type.getDeclaredFields()) {
			if (f.isAnnotationPresent(Column.class)) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static Field idField(Class<?> type) {
		for (Field f : type.getDeclaredFields()) {
			if (f.isAnnotationPresent(Id.class)) {
				f.setAccessible(true);
				return f;
			}
		}
		throw new IllegalArgumentException(type.getName() + " has no @Id field");
	}

	private static String column(Field f) {
		Id id = f.getAnnotation(Id.class);
		// Uses the @Id column name, otherwise the @Column name. Only fields from fields() are
		// passed in, and each has one of the two.
		return id != null ? id.column() : f.getAnnotation(Column.class).column();
	}

	private static boolean isAutoId(Field id) {
		return id.getType() == int.class || id.getType() == long.class;
	}

	/** The field types the entities use: int, long, boolean (0/1) and String. */
	private static String sqlType(Class<?> t) {
		// Any type other than int, long or boolean is stored as TEXT.
		return t == int.class || t == long.class || t == boolean.class ? "INTEGER" : "TEXT";
	}

	private static Object read(Cursor cursor, int i, Class<?> t) {
		if (t == int.class) {
			return cursor.getInt(i);
		}
		if (t == long.class) {
			return cursor.getLong(i);
		}
		if (t == boolean.class) {
			return cursor.getInt(i) != 0;
		}
		// Any other field type is read as a String, so the field must accept one, or f.set throws.
		return cursor.getString(i);
	}
}
