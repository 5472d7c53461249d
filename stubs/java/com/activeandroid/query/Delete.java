package com.activeandroid.query;

import com.activeandroid.Model;

/** Stand-in for ActiveAndroid's Delete query builder (not served): DELETE FROM. */
public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, null);
    }
}
