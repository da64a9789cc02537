/*
 * Stand-in for LitePal's LitePalSupport (org.litepal.guolindev:core), the base class of the
 * app's table classes. Only the instance calls the app makes are written; they work on SQLite.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

/**
 * A table class extends this. Saved or queried objects remember their row id here, whether or
 * not the class declares an id field.
 */
public class LitePalSupport {

    /**
     * Row id of this object, 0 until it is saved or read from the database.
     */
    long baseObjId;

    /**
     * Inserts this object, or updates its row if it was saved or read before, writing every
     * field that is not null. Sets the id. Returns false if the database refused it.
     */
    public boolean save() {
        synchronized (LitePalSupport.class) {
            SQLiteDatabase db = LitePal.getDatabase();
            db.beginTransaction();
            try {
                DataHandler.save(db, this);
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

    /**
     * Writes the fields that are not at their default (0, false, null) into the row with this
     * id. Returns the number of rows changed.
     */
    public int update(long id) {
        synchronized (LitePalSupport.class) {
            ContentValues values = DataHandler.changedValues(this);
            if (values.size() == 0) {
                return 0;
            }
            return LitePal.getDatabase().update(DataHandler.getTableName(getClass()), values,
                    "id = ?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Writes the fields that are not at their default (0, false, null) into every row matching
     * the conditions (SQL, then its ? arguments), or every row when none are given. Returns the
     * number of rows changed.
     */
    public int updateAll(String... conditions) {
        synchronized (LitePalSupport.class) {
            ContentValues values = DataHandler.changedValues(this);
            if (values.size() == 0) {
                return 0;
            }
            return LitePal.getDatabase().update(DataHandler.getTableName(getClass()), values,
                    DataHandler.getWhereClause(conditions), DataHandler.getWhereArgs(conditions));
        }
    }
}
