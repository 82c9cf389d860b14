// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.db.sqlite.WhereBuilder):
// a WHERE condition "column op ?" whose value is bound as a parameter, never written into the SQL.
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class WhereBuilder {

    private static final Pattern COLUMN = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE");

    private final String sql;
    private final String[] args;

    private WhereBuilder(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    /**
     * column op value. A null value with "=" or "!=" / "<>" means IS NULL / IS NOT NULL; a boolean
     * is compared as 1 / 0, the way DbUtils stores it.
     */
    public static WhereBuilder b(String columnName, String op, Object value) {
        if (columnName == null || !COLUMN.matcher(columnName).matches()) {
            throw new IllegalArgumentException("bad column name: " + columnName);
        }
        String operator = op == null ? "" : op.trim().toUpperCase(Locale.ROOT);
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        String column = "\"" + columnName + "\"";
        if (value == null) {
            if ("=".equals(operator)) {
                return new WhereBuilder(column + " IS NULL", new String[0]);
            }
            if ("!=".equals(operator) || "<>".equals(operator)) {
                return new WhereBuilder(column + " IS NOT NULL", new String[0]);
            }
            throw new IllegalArgumentException("null value with operator " + op);
        }
        String arg = value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : String.valueOf(value);
        return new WhereBuilder(column + " " + operator + " ?", new String[] {arg});
    }

    /** The condition with "?" in place of the value (used by DbUtils). */
    public String getSql() {
        return sql;
    }

    /** The values for the "?" of getSql(), in order (used by DbUtils). */
    public String[] getBindArgs() {
        return args.clone();
    }
}
