package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for LitePal's LitePalSupport (LitePal is not served for this build): a model stored as
 * one row of its class's table, the row id kept as the base object id.
 */
public class LitePalSupport {
    long baseObjId;

    /**
     * Inserts this object as a new row, or writes it over its row when it was saved or loaded
     * before. Returns false when the row was not written (e.g. a unique column already holds the
     * value).
     */
    public boolean save() {
        SQLiteDatabase db = ModelTables.open(getClass());
        ContentValues values = ModelTables.toValues(this);
        if (baseObjId > 0) {
            return db.update(ModelTables.tableName(getClass()), values, "id = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = db.insert(ModelTables.tableName(getClass()), null, values);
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
        return db.update(ModelTables.tableName(getClass()), ModelTables.toValues(this), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public long getBaseObjId() {
        return baseObjId;
    }
}
