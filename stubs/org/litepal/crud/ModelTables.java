package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the LitePal stand-in (LitePal is not served for this build): the SQLite file behind it,
 * one table per model class (an id column plus a column per declared non-static field), and the
 * mapping between model objects and rows.
 */
public final class ModelTables {
    private static SQLiteOpenHelper helper;
    private static final Set<String> createdTables = new HashSet<>();

    private ModelTables() {
    }

    /**
     * Binds the store to the given application's database file.
     */
    public static synchronized void init(Context context) {
        // The file name and version 1 are fixed here, and the create and upgrade hooks are empty,
        // so nothing is ever altered; LitePal reads name, version and mapped classes from
        // litepal.xml and upgrades tables when the version rises.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        createdTables.clear();
    }

    /**
     * The database, with the table of modelClass created if it is not there yet.
     */
    public static synchronized SQLiteDatabase open(Class<?> modelClass) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(modelClass);
        // Each table is made on the first open of its class and only if missing, so a changed
        // model class never alters an existing table, unlike LitePal's schema upgrade.
        if (!createdTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(sqlType(field.getType()));
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.unique()) {
                    sql.append(" UNIQUE");
                }
            }
            sql.append(')');
            db.execSQL(sql.toString());
            createdTables.add(table);
        }
        return db;
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    public static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                Object value = field.get(model);
                if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /**
     * A new model object filled from the cursor's current row.
     */
    public static <T> T fromCursor(Cursor cursor, Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            ((LitePalSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            for (Field field : columns(modelClass)) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                if (field.getType() == int.class) {
                    field.setInt(model, cursor.getInt(index));
                } else if (field.getType() == long.class) {
                    field.setLong(model, cursor.getLong(index));
                } else {
                    field.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The stored fields of modelClass: those not static and of a type a column can hold.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || sqlType(field.getType()) == null) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    /** The models hold int, long and String fields. */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class) {
            return "INTEGER";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }
}
