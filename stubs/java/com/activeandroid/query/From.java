/*
 * Only where/and, groupBy, orderBy and the fixed LIMIT 1 of executeSingle exist here;
 * ActiveAndroid's From also offers joins, having, limit and offset. Every query goes through
 * Model.tableName first, so it creates the class's table if it is missing.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's From clause (not served): collects where/and clauses with their
 * values (always bound as parameters), group and order, then runs the Select or Delete.
 */
public final class From {
    private final Class<? extends Model> type;
    private final String select;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String groupBy = "";
    private String orderBy = "";

    From(Class<? extends Model> type, String select) {
        this.type = type;
        this.select = select;
    }

    public From where(String clause, Object... values) {
        return and(clause, values);
    }

    public From and(String clause, Object... values) {
        where.append(where.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        for (Object value : values) {
            args.add(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value));
        }
        return this;
    }

    public From groupBy(String columns) {
        groupBy = " GROUP BY " + columns;
        return this;
    }

    public From orderBy(String columns) {
        orderBy = " ORDER BY " + columns;
        return this;
    }

    /** Rows of a Select; a Delete removes the rows and returns an empty list. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) query("");
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T executeSingle() {
        List<Model> items = query(" LIMIT 1");
        return items.isEmpty() ? null : (T) items.get(0);
    }

    public int count() {
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery("SELECT COUNT(*) FROM "
                + Model.tableName(type) + where, args.toArray(new String[0]));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<Model> query(String limit) {
        List<Model> items = new ArrayList<>();
        String table = Model.tableName(type);
        if (select == null) {
            ActiveAndroid.getDatabase().execSQL("DELETE FROM " + table + where, args.toArray());
            return items;
        }
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(select + table + where + groupBy + orderBy + limit,
                args.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                items.add(Model.load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
