/*
 * Stand-in for the mapping core of LitePal (org.litepal.guolindev:core): turns model classes
 * into table and column names and moves values between objects and SQLite rows by reflection.
 * Used by LitePal, FluentQuery and LitePalSupport; the app does not call it.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The library's naming rule: the table is the lower-cased simple class name, each column the
 * lower-cased field name, and the field named id is the INTEGER PRIMARY KEY AUTOINCREMENT.
 */
public class DataHandler {

    private static final Map<Class<?>, List<Field>> fieldCache = new HashMap<>();

    private DataHandler() {
    }

    public static String getTableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    public static String getColumnName(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    public static boolean isIdField(Field field) {
        return "id".equalsIgnoreCase(field.getName());
    }

    /**
     * The declared instance fields that are columns: numbers, booleans and strings. Static and
     * transient fields, and fields of other types (such as Serializable objects), are skipped.
     */
    public static synchronized List<Field> getColumnFields(Class<?> modelClass) {
        List<Field> fields = fieldCache.get(modelClass);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || getColumnType(field) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            fieldCache.put(modelClass, fields);
        }
        return fields;
    }

    /**
     * INTEGER for whole numbers and booleans (0/1), REAL for float and double, TEXT for String,
     * null for a type that is not a column.
     */
    public static String getColumnType(Field field) {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        // A Date, char, byte or byte[] field gets no column type here, so it is neither created
        // nor read or written, unlike LitePal, which stores these types as columns.
        return null;
    }

    /**
     * The SQL part of conditions, or null (all rows) when none are given.
     */
    public static String getWhereClause(String[] conditions) {
        if (conditions == null || conditions.length == 0) {
            return null;
        }
        return conditions[0];
    }

    /**
     * The ? arguments that follow the SQL part of conditions.
     */
    public static String[] getWhereArgs(String[] conditions) {
        // The arguments are handed to SQLite unchecked, unlike LitePal, which throws when the
        // number of ? placeholders in the SQL part does not match the number of arguments after
        // it.
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    /**
     * Reads rows into new objects made with the no-arg constructor. Only the selected columns
     * (all when columns is null or holds "*") are filled, plus the id, which is always read.
     * NULL values leave the field at its default; INTEGER 0/1 becomes a boolean.
     */
    public static <T> List<T> query(Class<T> modelClass, String[] columns, String where,
                                    String[] args, String orderBy, String limit) {
        String[] queryColumns = null;
        if (columns != null && columns.length > 0) {
            boolean all = false;
            boolean hasId = false;
            for (String column : columns) {
                all |= "*".equals(column.trim());
                hasId |= "id".equalsIgnoreCase(column.trim());
            }
            if (!all) {
                queryColumns = new String[hasId ? columns.length : columns.length + 1];
                System.arraycopy(columns, 0, queryColumns, 0, columns.length);
                if (!hasId) {
                    queryColumns[columns.length] = "id";
                }
            }
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = LitePal.getDatabase().query(getTableName(modelClass), queryColumns, where,
                args, null, null, orderBy, limit);
        try {
            // Cursor column index to field, matched case-insensitively; -1 entries are skipped.
            List<Field> fields = getColumnFields(modelClass);
            String[] names = cursor.getColumnNames();
            Field[] byColumn = new Field[names.length];
            int idColumn = -1;
            for (int i = 0; i < names.length; i++) {
                if ("id".equalsIgnoreCase(names[i])) {
                    idColumn = i;
                }
                for (Field field : fields) {
                    if (getColumnName(field).equalsIgnoreCase(names[i])) {
                        byColumn[i] = field;
                    }
                }
            }
            while (cursor.moveToNext()) {
                T item = modelClass.getDeclaredConstructor().newInstance();
                if (idColumn != -1 && item instanceof LitePalSupport) {
                    ((LitePalSupport) item).baseObjId = cursor.getLong(idColumn);
                }
                for (int i = 0; i < names.length; i++) {
                    if (byColumn[i] != null && !cursor.isNull(i)) {
                        byColumn[i].set(item, readValue(cursor, i, byColumn[i].getType()));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    public static int count(Class<?> modelClass, String where, String[] args) {
        Cursor cursor = LitePal.getDatabase().query(getTableName(modelClass),
                new String[]{"count(1)"}, where, args, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts a new object, or updates the row of one already saved or read, with every field
     * that is not null (primitives are always written). The new row id goes into the object,
     * and into its id field if it has one.
     */
    public static void save(SQLiteDatabase db, LitePalSupport item) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        Field idField = null;
        for (Field field : getColumnFields(item.getClass())) {
            if (isIdField(field)) {
                idField = field;
            } else {
                put(values, getColumnName(field), field.get(item));
            }
        }
        if (item.baseObjId > 0) {
            if (values.size() > 0) {
                db.update(getTableName(item.getClass()), values, "id = ?",
                        new String[]{String.valueOf(item.baseObjId)});
            }
            return;
        }
        if (values.size() == 0) {
            values.putNull("id");
        }
        long id = db.insertOrThrow(getTableName(item.getClass()), null, values);
        item.baseObjId = id;
        if (idField != null) {
            Class<?> type = idField.getType();
            if (type == int.class || type == Integer.class) {
                idField.set(item, (int) id);
            } else if (type == long.class || type == Long.class) {
                idField.set(item, id);
            }
        }
    }

    /**
     * The values of the fields that differ from a new object's (0, false, null), so an object
     * with only some fields set changes only those columns. The id field is never written.
     */
    static ContentValues changedValues(LitePalSupport item) {
        ContentValues values = new ContentValues();
        try {
            Object empty = item.getClass().getDeclaredConstructor().newInstance();
            for (Field field : getColumnFields(item.getClass())) {
                Object value = field.get(item);
                Object defaultValue = field.get(empty);
                boolean isDefault = value == null ? defaultValue == null : value.equals(defaultValue);
                if (!isIdField(field) && !isDefault) {
                    put(values, getColumnName(field), value);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Integer) {
            values.put(key, (Integer) value);
        } else if (value instanceof Long) {
            values.put(key, (Long) value);
        } else if (value instanceof Short) {
            values.put(key, (Short) value);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(key, (Float) value);
        } else if (value instanceof Double) {
            values.put(key, (Double) value);
        } else {
            values.put(key, value.toString());
        }
    }
}
