// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.DbUtils): a SQLite
// store of plain model objects on android.database.sqlite.SQLiteDatabase. Each model class has
// its own table (its full name with '.' and '$' as '_'), created on first save; the columns are
// its non-static, non-transient fields of type int/long/short/byte/boolean/float/double (or their
// boxes) and String, other fields are not stored. A field named "id" is the primary key: int/long
// give INTEGER PRIMARY KEY AUTOINCREMENT (an id of 0 on save is assigned by the store; saveAll, as in
// xUtils 2, never writes such an id, so rows keep the order of saving), String gives TEXT PRIMARY
// KEY. Values are always bound as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /**
     * One open store per database file, shared by every create(...) of that name, as in xUtils 2.
     * The database is opened directly rather than through SQLiteOpenHelper because callers open
     * the same file with different versions, and each call applies its own version as xUtils 2 did.
     */
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase database;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (creating if needed) the database dbName. When its stored version differs from
     * dbVersion: the listener is called if given, else all tables are dropped; then the version
     * is stored. A new database just takes dbVersion.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        DbUtils db;
        synchronized (INSTANCES) {
            String path = context.getDatabasePath(dbName).getPath();
            db = INSTANCES.get(path);
            if (db == null || !db.database.isOpen()) {
                db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
                INSTANCES.put(path, db);
            }
        }
        synchronized (db) {
            int oldVersion = db.database.getVersion();
            if (oldVersion != dbVersion) {
                if (oldVersion != 0) {
                    if (listener != null) {
                        listener.onUpgrade(db, oldVersion, dbVersion);
                    } else {
                        db.dropAllTables();
                    }
                }
                db.database.setVersion(dbVersion);
            }
        }
        return db;
    }

    /** All rows of the class's table; null when the table does not exist yet. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null);
    }

    /** The rows the selector picks; null when the table does not exist yet. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query((Class<T>) selector.getEntityType(), selector.getWhere());
    }

    /** Inserts each entity as a new row (a duplicate primary key fails). */
    public void saveAll(List<?> entities) throws DbException {
        saveList(entities, false);
    }

    /** Inserts the entity, or replaces the row of the same primary key. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            save(entity, true);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        saveList(entities, true);
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        Table table = Table.of(entityType);
        try {
            if (tableIsExist(entityType)) {
                database.delete(table.quotedName, whereBuilder == null ? null : whereBuilder.getSql(),
                        whereBuilder == null ? null : whereBuilder.getBindArgs());
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        try {
            database.execSQL("DROP TABLE IF EXISTS " + Table.of(entityType).quotedName);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] {Table.of(entityType).name});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void dropAllTables() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            database.execSQL("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
        }
    }

    private void saveList(List<?> entities, boolean replace) throws DbException {
        if (entities == null) {
            return;
        }
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                if (entity != null) {
                    save(entity, replace);
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            database.endTransaction();
        }
    }

    private void save(Object entity, boolean replace) throws DbException {
        Table table = Table.of(entity.getClass());
        database.execSQL(table.createSql);
        ContentValues values = new ContentValues();
        boolean newAutoId = false;
        try {
            for (Field field : table.columns) {
                Object value = field.get(entity);
                if (field == table.id && table.autoIncrement
                        && (!replace || value == null || ((Number) value).longValue() == 0)) {
                    newAutoId = true; // left out: SQLite assigns the next id
                    continue;
                }
                putValue(values, "\"" + field.getName() + "\"", value);
            }
            long rowId = replace && !newAutoId
                    ? database.replaceOrThrow(table.quotedName, null, values)
                    : database.insertOrThrow(table.quotedName, newAutoId ? "\"id\"" : null, values);
            if (newAutoId && replace) {
                Class<?> type = table.id.getType();
                table.id.set(entity, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    private <T> List<T> query(Class<T> entityType, WhereBuilder where) throws DbException {
        if (!tableIsExist(entityType)) {
            return null;
        }
        Table table = Table.of(entityType);
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            cursor = database.rawQuery("SELECT * FROM " + table.quotedName
                    + (where == null ? "" : " WHERE " + where.getSql()), where == null ? null : where.getBindArgs());
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : table.columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, readValue(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
            return result;
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getLong(index) != 0;
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        return cursor.getDouble(index);
    }

    /** What DbUtils knows of a model class: its table name, stored fields and primary key. */
    private static final class Table {
        final String name;
        final String quotedName;
        final List<Field> columns = new ArrayList<Field>();
        Field id;
        boolean autoIncrement;
        final String createSql;

        static Table of(Class<?> type) {
            synchronized (TABLES) {
                Table table = TABLES.get(type);
                if (table == null) {
                    table = new Table(type);
                    TABLES.put(type, table);
                }
                return table;
            }
        }

        private Table(Class<?> type) {
            name = type.getName().replace('.', '_').replace('$', '_');
            quotedName = "\"" + name + "\"";
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName).append(" (");
            List<String> seen = new ArrayList<String>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String sqlType = sqlType(field.getType());
                    int mod = field.getModifiers();
                    if (sqlType == null || Modifier.isStatic(mod) || Modifier.isTransient(mod)
                            || field.isSynthetic() || seen.contains(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    seen.add(field.getName());
                    columns.add(field);
                    if (columns.size() > 1) {
                        sql.append(", ");
                    }
                    sql.append('"').append(field.getName()).append("\" ").append(sqlType);
                    if ("id".equals(field.getName())) {
                        id = field;
                        Class<?> t = field.getType();
                        autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
                        sql.append(autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                    }
                }
            }
            createSql = sql.append(')').toString();
        }

        private static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            }
            if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
                return "REAL";
            }
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            return null;
        }
    }
}
