package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Select query builder (not served): SELECT [DISTINCT] * FROM. */
public final class Select {
    private boolean distinct;

    public Select distinct() {
        distinct = true;
        return this;
    }

    public From from(Class<? extends Model> type) {
        return new From(type, distinct ? "SELECT DISTINCT * FROM " : "SELECT * FROM ");
    }
}
