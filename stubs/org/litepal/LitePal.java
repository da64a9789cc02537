/*
 * Stand-in for LitePal (org.litepal.guolindev:core), the ORM library the app uses, which no
 * registry here serves. Only the members the app calls are written. They work on a real SQLite
 * database through android.database.sqlite, configured from assets/litepal.xml.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.DataHandler;
import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Entry point: reads the configuration, owns the one shared database helper, and offers the
 * static query, update and delete calls. Every call holds the LitePalSupport class lock, as the
 * library does, so worker threads and the main thread take turns.
 */
public class LitePal {

    private static Context context;
    private static String dbName;
    private static int version;
    private static final List<String> classNames = new ArrayList<>();
    private static SQLiteOpenHelper helper;

    /**
     * Keeps the context and reads dbname, version and the mapping classes from
     * assets/litepal.xml. The database itself is opened on first use.
     */
    public static void initialize(Context context) {
        synchronized (LitePalSupport.class) {
            Context app = context.getApplicationContext();
            LitePal.context = app != null ? app : context;
            classNames.clear();
            try {
                InputStream in = LitePal.context.getAssets().open("litepal.xml");
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event != XmlPullParser.START_TAG) {
                            continue;
                        }
                        if ("dbname".equals(parser.getName())) {
                            dbName = parser.getAttributeValue(null, "value").trim();
                        } else if ("version".equals(parser.getName())) {
                            version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                        } else if ("mapping".equals(parser.getName())) {
                            classNames.add(parser.getAttributeValue(null, "class").trim());
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new RuntimeException("litepal.xml could not be read", e);
            }
            // The library names the file dbname plus ".db".
            if (!dbName.endsWith(".db")) {
                dbName = dbName + ".db";
            }
            // Called again on later launches of the main screen: the open database is closed and
            // reopened with the configuration just read on next use.
            if (helper != null) {
                helper.close();
                helper = null;
            }
        }
    }

    /**
     * The writable database. Tables are created on first use and missing tables and columns are
     * added when the version in litepal.xml rises. After close() the next call reopens it.
     */
    public static SQLiteDatabase getDatabase() {
        synchronized (LitePalSupport.class) {
            if (helper == null) {
                helper = new SQLiteOpenHelper(context, dbName, null, version) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        createOrAddColumns(db);
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                        createOrAddColumns(db);
                    }
                };
            }
            return helper.getWritableDatabase();
        }
    }

    /**
     * Creates each mapped class's table if it is missing and adds the columns it lacks. Rows
     * already stored are kept; columns no longer mapped are left in place.
     */
    private static void createOrAddColumns(SQLiteDatabase db) {
        for (String className : classNames) {
            Class<?> modelClass;
            try {
                modelClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("litepal.xml maps an unknown class " + className, e);
            }
            String table = DataHandler.getTableName(modelClass);
            List<Field> fields = DataHandler.getColumnFields(modelClass);
            StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(table).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields) {
                if (!DataHandler.isIdField(field)) {
                    create.append(", ").append(DataHandler.getColumnName(field))
                            .append(' ').append(DataHandler.getColumnType(field));
                }
            }
            db.execSQL(create.append(')').toString());

            Set<String> existing = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(cursor.getColumnIndexOrThrow("name")).toLowerCase(Locale.US));
                }
            } finally {
                cursor.close();
            }
            // Columns are only ever added here, whereas the library drops a column when its field
            // is removed from the model and the version rises.
            for (Field field : fields) {
                String column = DataHandler.getColumnName(field);
                if (!DataHandler.isIdField(field) && !existing.contains(column)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " "
                            + DataHandler.getColumnType(field));
                }
            }
        }
    }

    /**
     * Starts a query limited to these columns; the other fields of the results keep their
     * defaults. The id column is always read.
     */
    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    /**
     * Starts a query with a where clause: the SQL condition followed by its ? arguments.
     */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    /**
     * Number of rows in the model's table.
     */
    public static int count(Class<?> modelClass) {
        return new FluentQuery().count(modelClass);
    }

    /**
     * The row with this id, or null.
     */
    public static <T> T find(Class<T> modelClass, long id) {
        synchronized (LitePalSupport.class) {
            List<T> list = DataHandler.query(modelClass, null, "id = ?",
                    new String[]{String.valueOf(id)}, null, null);
            return list.isEmpty() ? null : list.get(0);
        }
    }

    /**
     * The row with the smallest id, or null when the table is empty.
     */
    public static <T> T findFirst(Class<T> modelClass) {
        synchronized (LitePalSupport.class) {
            List<T> list = DataHandler.query(modelClass, null, null, null, "id", "1");
            return list.isEmpty() ? null : list.get(0);
        }
    }

    /**
     * The row with the largest id, or null when the table is empty.
     */
    public static <T> T findLast(Class<T> modelClass) {
        synchronized (LitePalSupport.class) {
            List<T> list = DataHandler.query(modelClass, null, null, null, "id desc", "1");
            return list.isEmpty() ? null : list.get(0);
        }
    }

    /**
     * The rows with the given ids, or every row when no id is given, in id order.
     */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        synchronized (LitePalSupport.class) {
            if (ids == null || ids.length == 0) {
                return DataHandler.query(modelClass, null, null, null, "id", null);
            }
            StringBuilder where = new StringBuilder("id in (");
            String[] args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                where.append(i == 0 ? "?" : ", ?");
                args[i] = String.valueOf(ids[i]);
            }
            return DataHandler.query(modelClass, null, where.append(')').toString(), args, "id", null);
        }
    }

    /**
     * Whether any row matches the conditions.
     */
    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return conditions != null && where(conditions).count(modelClass) > 0;
    }

    /**
     * Deletes the rows matching the conditions, or every row when none are given, and returns
     * how many were deleted.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (LitePalSupport.class) {
            return getDatabase().delete(DataHandler.getTableName(modelClass),
                    DataHandler.getWhereClause(conditions), DataHandler.getWhereArgs(conditions));
        }
    }

    /**
     * Writes the values (keys are column names, any case) into the rows matching the
     * conditions, or into every row when none are given, and returns how many rows changed.
     */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        synchronized (LitePalSupport.class) {
            return getDatabase().update(DataHandler.getTableName(modelClass), values,
                    DataHandler.getWhereClause(conditions), DataHandler.getWhereArgs(conditions));
        }
    }

    /**
     * Saves every object in one transaction. Returns false, with nothing kept, if any save fails.
     */
    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        synchronized (LitePalSupport.class) {
            SQLiteDatabase db = getDatabase();
            db.beginTransaction();
            try {
                for (T item : collection) {
                    DataHandler.save(db, item);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }
        }
    }
}
