/*
 * Only order, find and findLast are offered here, while LitePal's own fluent query also has
 * select, limit, offset and count.
 */
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.ModelTables;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the LitePal stand-in (LitePal is not served for this build): a query begun by
 * LitePal.where, optionally ordered, ended by find or findLast.
 */
public class Query {
    private final String[] conditions;
    private String orderBy;

    Query(String[] conditions) {
        this.conditions = conditions;
    }

    public Query order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> result = new ArrayList<>();
        Cursor cursor = query(modelClass, orderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(ModelTables.fromCursor(cursor, modelClass));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * The last matching row in the given order (in id order when none was given), or null.
     */
    public <T> T findLast(Class<T> modelClass) {
        Cursor cursor = query(modelClass, orderBy != null ? orderBy : "id");
        try {
            return cursor.moveToLast() ? ModelTables.fromCursor(cursor, modelClass) : null;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(Class<?> modelClass, String order) {
        return ModelTables.open(modelClass).query(ModelTables.tableName(modelClass), null,
                LitePal.clause(conditions), LitePal.args(conditions), null, null, order);
    }
}
