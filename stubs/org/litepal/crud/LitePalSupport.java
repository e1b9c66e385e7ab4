package org.litepal.crud;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for LitePal's LitePalSupport (LitePal is not served for this build): a model stored as
 * one row of its class's table, the row id kept as the base object id.
 */
public class LitePalSupport {
    long baseObjId;

    /**
     * Inserts this object as a new row. Returns false when the row was not written (e.g. a unique
     * column already holds the value).
     */
    public boolean save() {
        long id = ModelTables.open(getClass()).insert(ModelTables.tableName(getClass()), null,
                ModelTables.toValues(this));
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        return true;
    }

    /**
     * Writes all of this object's fields to the row with the given id; returns the rows changed.
     */
    public int update(long id) {
        SQLiteDatabase db = ModelTables.open(getClass());
        // Writes every column, zeros and nulls included, whereas LitePal's update skips fields
        // holding default values unless setToDefault names them.
        return db.update(ModelTables.tableName(getClass()), ModelTables.toValues(this), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public long getBaseObjId() {
        return baseObjId;
    }
}
