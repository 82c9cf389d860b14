// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.db.sqlite.Selector):
// the rows of one model class's table, optionally filtered by a WhereBuilder condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {

    private final Class<?> entityType;
    private WhereBuilder where;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    /** Used by DbUtils. */
    public Class<?> getEntityType() {
        return entityType;
    }

    /** Used by DbUtils; null when all rows are selected. */
    public WhereBuilder getWhere() {
        return where;
    }
}
