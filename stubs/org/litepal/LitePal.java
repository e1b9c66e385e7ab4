/*
 * Only initialize, where and updateAll are offered here, while LitePal's own class also has find,
 * findAll, count, deleteAll and more.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.ModelTables;

import java.util.Arrays;

/**
 * Stand-in for the LitePal library (not served for this build): a small store on Android's
 * SQLite, one table per model class. Conditions are a where clause as written followed by the
 * values of its placeholders, which are always passed as bound parameters.
 */
public class LitePal {

    public static void initialize(Context context) {
        ModelTables.init(context);
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    /**
     * Writes values to every row of modelClass's table that matches the conditions; returns the
     * rows changed.
     */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return ModelTables.open(modelClass).update(ModelTables.tableName(modelClass), values,
                clause(conditions), args(conditions));
    }

    static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }
}
