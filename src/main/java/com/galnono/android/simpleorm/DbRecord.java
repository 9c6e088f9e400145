package com.galnono.android.simpleorm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnono.android.App;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A row of a small object store in SQLite: each subclass is a table named after the class, its
 * public long/int/boolean/String instance fields are the columns, and "id" is the row id.
 * Tables are created on first use.
 */
public abstract class DbRecord {
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<>();

    private long id;

    public long getId() {
        return id;
    }

    private static synchronized SQLiteDatabase db(Class<?> cls) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(App.context, "simpleorm.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (created.add(cls)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(cls))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(cls)) {
                Class<?> t = f.getType();
                sql.append(", ").append(f.getName())
                        .append(t == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    private static String table(Class<?> cls) {
        return cls.getSimpleName();
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Field f : cls.getFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            if (Modifier.isStatic(m) || Modifier.isFinal(m))
                continue;
            if (t == long.class || t == int.class || t == boolean.class || t == String.class)
                fields.add(f);
        }
        return fields;
    }

    /** Inserts the record, or updates its row when it was saved or loaded before. */
    public void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v == null)
                    values.putNull(f.getName());
                else if (v instanceof Boolean)
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof String)
                    values.put(f.getName(), (String) v);
                else
                    values.put(f.getName(), ((Number) v).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = db(getClass());
        if (id == 0)
            id = db.insert(table(getClass()), null, values);
        else
            db.update(table(getClass()), values, "id=?", new String[]{String.valueOf(id)});
    }

    protected static <T extends DbRecord> List<T> query(Class<T> cls, boolean distinct, String selection,
                                                        String[] selectionArgs, String groupBy, String having,
                                                        String orderBy, String limit, String[] columns) {
        List<T> result = new ArrayList<>();
        try (Cursor c = db(cls).query(distinct, table(cls), columns, selection, selectionArgs, groupBy, having, orderBy, limit)) {
            List<Field> fields = columns(cls);
            while (c.moveToNext()) {
                T record = cls.getDeclaredConstructor().newInstance();
                int idIndex = c.getColumnIndex("id");
                if (idIndex >= 0)
                    ((DbRecord) record).id = c.getLong(idIndex);
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i))
                        continue;
                    Class<?> t = f.getType();
                    if (t == String.class)
                        f.set(record, c.getString(i));
                    else if (t == long.class)
                        f.setLong(record, c.getLong(i));
                    else if (t == int.class)
                        f.setInt(record, c.getInt(i));
                    else
                        f.setBoolean(record, c.getInt(i) != 0);
                }
                result.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    protected static int batchDelete(Class<? extends DbRecord> cls, String where, String[] whereArgs) {
        return db(cls).delete(table(cls), where, whereArgs);
    }

    protected static int batchUpdate(Class<? extends DbRecord> cls, ContentValues values, String where, String[] whereArgs) {
        return db(cls).update(table(cls), values, where, whereArgs);
    }
}
