/*
 * Tables are created lazily by tableName on each class's first use after ActiveAndroid.initialize
 * clears the record, whereas ActiveAndroid creates them when it initializes. There is no entity
 * cache, so every load builds a new object for a row. Fields of any other type, such as Model
 * references (which ActiveAndroid stores as foreign keys), are saved as text here and never set by
 * load.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for ActiveAndroid's Model (not served): a row of the table named by the subclass's
 * {@link Table}, with one column per {@link Column} field and an "id" primary key. The table is
 * created the first time its class is used.
 */
public abstract class Model {
    private static final Set<Class<?>> created = new HashSet<>();

    private Long mId;

    public Long getId() {
        return mId;
    }

    /** Inserts the row, or updates it when it already has an id; returns the id. */
    public Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = field.getAnnotation(Column.class).name();
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof java.util.Date) {
                    values.put(name, ((java.util.Date) value).getTime());
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = tableName(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insert(table, null, values);
        } else {
            db.update(table, values, "id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    static synchronized void clearTables() {
        created.clear();
    }

    /** The table of the class, created in the database if this is its first use. */
    public static synchronized String tableName(Class<? extends Model> type) {
        String table = type.getAnnotation(Table.class).name();
        if (created.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Class<?> t = field.getType();
                String sqlType = t == String.class ? "TEXT"
                        : t == float.class || t == double.class || t == Float.class || t == Double.class ? "REAL"
                        : "INTEGER";
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ').append(sqlType);
            }
            ActiveAndroid.getDatabase().execSQL(sql.append(')').toString());
        }
        return table;
    }

    /** Builds an object of the class from the cursor's current row. */
    public static <T extends Model> T load(Class<T> type, Cursor cursor) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T item = constructor.newInstance();
            ((Model) item).mId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            for (Field field : columns(type)) {
                int i = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                Class<?> t = field.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        field.set(item, null);
                    }
                } else if (t == String.class) {
                    field.set(item, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    field.set(item, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    field.set(item, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    field.set(item, cursor.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    field.set(item, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    field.set(item, cursor.getFloat(i));
                } else if (t == java.util.Date.class) {
                    field.set(item, new java.util.Date(cursor.getLong(i)));
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
