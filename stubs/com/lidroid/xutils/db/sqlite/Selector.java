// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.db.sqlite;

/** A query on the table of one bean class: WHERE conditions (bound values) and an ascending order. */
public class Selector {

    private final Class<?> entityType;
    private final WhereBuilder whereBuilder = WhereBuilder.create();
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder where) {
        whereBuilder.and(where);
        return this;
    }

    public Selector orderBy(String columnName) {
        orderBy = columnName;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause (without the keyword), or null when there is no condition. */
    public String getWhere() {
        return whereBuilder.isEmpty() ? null : whereBuilder.toString();
    }

    public String[] getBindArgs() {
        return whereBuilder.getBindArgs();
    }

    public String getOrderBy() {
        return orderBy;
    }
}
