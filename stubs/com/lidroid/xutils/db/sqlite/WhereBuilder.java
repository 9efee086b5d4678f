// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A WHERE clause built from (column, operator, value) conditions. Values become bind arguments:
 * "=" / "!=" with null give IS NULL / IS NOT NULL, "between" takes two values (an array or an
 * Iterable), "in" / "not in" any number of them; booleans bind as 1/0 and dates as epoch millis.
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    static WhereBuilder create() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder wb = new WhereBuilder();
        wb.append(null, columnName, op, value);
        return wb;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append(sql.length() == 0 ? null : "AND", columnName, op, value);
        return this;
    }

    void and(WhereBuilder other) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('(').append(other.sql).append(')');
        args.addAll(other.args);
    }

    boolean isEmpty() {
        return sql.length() == 0;
    }

    /** The clause, with a ? for each bind argument. */
    @Override
    public String toString() {
        return sql.toString();
    }

    public String[] getBindArgs() {
        return args.toArray(new String[args.size()]);
    }

    private void append(String conj, String columnName, String op, Object value) {
        if (conj != null) {
            sql.append(' ').append(conj).append(' ');
        }
        String o = op.trim();
        String lower = o.toLowerCase();
        sql.append(columnName);
        if (value == null && ("=".equals(o) || "==".equals(o) || "is".equals(lower))) {
            sql.append(" IS NULL");
        } else if (value == null && ("!=".equals(o) || "<>".equals(o) || "is not".equals(lower))) {
            sql.append(" IS NOT NULL");
        } else if ("between".equals(lower)) {
            List<Object> values = toList(value);
            sql.append(" BETWEEN ? AND ?");
            args.add(toBindArg(values.get(0)));
            args.add(toBindArg(values.get(1)));
        } else if ("in".equals(lower) || "not in".equals(lower)) {
            sql.append(' ').append(o.toUpperCase()).append(" (");
            List<Object> values = toList(value);
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
                args.add(toBindArg(values.get(i)));
            }
            sql.append(')');
        } else {
            sql.append(' ').append(o).append(" ?");
            args.add(toBindArg(value));
        }
    }

    private static List<Object> toList(Object value) {
        List<Object> list = new ArrayList<Object>();
        if (value instanceof Iterable) {
            for (Object o : (Iterable<?>) value) {
                list.add(o);
            }
        } else if (value != null && value.getClass().isArray()) {
            int n = java.lang.reflect.Array.getLength(value);
            for (int i = 0; i < n; i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /** The text SQLite receives for a value; numeric column affinity turns digits back into numbers. */
    public static String toBindArg(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value.toString();
    }
}
