/*
 * Builds a WHERE text and a matching array of bound string arguments.
 */
package com.elvano.android.framework.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause of "column op ?" terms joined by AND; values are bound, booleans as 1/0.
 */
public class WhereBuilder {
	private final StringBuilder clause = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public WhereBuilder and(String column, String op, Object value) {
		if (clause.length() > 0) {
			clause.append(" AND ");
		}
		clause.append(column).append(' ').append(op).append(" ?");
		// Values become strings: true is "1", 5 is "5", null is "null". For example,
		// and("s_id","=",5).and("is_legal","=",true) gives "s_id = ? AND is_legal = ?" with args
		// ["5","1"].
		args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
		return this;
	}

	public String[] getArgs() {
		// A fresh array in placeholder order on each call.
		return args.toArray(new String[0]);
	}

	@Override
	public String toString() {
		return clause.toString();
	}
}
