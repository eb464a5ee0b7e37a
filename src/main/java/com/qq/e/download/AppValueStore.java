/*
 * Stores a JSON value and an app package name per URL-derived key in one SQLite table, av_t, with
 * columns av_k (key), av_p (package) and av_v (value). getInstance returns one shared instance and
 * reopens the database whenever it is not open. If opening fails, the exception is only printed
 * and database stays null: reads then return "" and writes do nothing. av_k is not unique, so each
 * lookup takes the first row of a distinct query. saveValue writes av_v, and updatePackage later
 * fills in av_p for the same key.
 */
package com.qq.e.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Locale;

public class AppValueStore {

    /**
     * Created lazily; the Context from the first getInstance call is kept and later contexts are
     * ignored.
     */
    private static AppValueStore instance = null;

    private SQLiteDatabase database = null;

    private Context context;
    private SQLiteOpenHelper dbHelper;

    private boolean isOpen() {
        return null != dbHelper && null != database;
    }

    private void openDatabase() {
        try {
            // A failure anywhere here leaves dbHelper or database null, so the next getInstance
            // call tries to open again.
            dbHelper = new DbOpenHelper(context, DB_NAME, null, DB_VERSION);
            database = dbHelper.getWritableDatabase();
            // The Chinese locale governs locale-aware (LOCALIZED) text collation in this database.
            database.setLocale(Locale.CHINESE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized so two threads cannot both create the instance or open the database at once.
     * The methods of the returned object are not synchronized.
     */
    public synchronized static AppValueStore getInstance(Context ctx) {
        if (null == instance) {
            instance = new AppValueStore(ctx);
        }

        if(!instance.isOpen()){
            instance.openDatabase();
        }

        return instance;
    }

    private AppValueStore(Context ctx) {
        context = ctx;
    }

    private void dropTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("drop table if exists av_t");
    }

    public String getValueByPackage(String packageName) {
        if (null == database) {
            return "";
        }

        String ret = "";
        Cursor c = null;
        try {
            String where = "av_p=?";
            // String.valueOf turns a null packageName into the text "null", so a null argument
            // matches only a row whose av_p is literally "null". The distinct query returns each
            // av_v once, and moveToFirst picks the first when several rows share the package.
            c = database.query(true, "av_t", new String[]{"av_v"}, where, new String[]{String.valueOf(packageName)}, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int columnIdx = c.getColumnIndex("av_v");
                ret = c.getString(columnIdx);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    public String getValueByKey(String key) {
        if (null == database) {
            return "";
        }

        String ret = "";
        Cursor c = null;
        try {
            String where = "av_k=?";
            // Same shape as getValueByPackage but filters on av_k; with no match the result stays
            // "".
            c = database.query(true, "av_t", new String[]{"av_v"}, where, new String[]{String.valueOf(key)}, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int columnIdx = c.getColumnIndex("av_v");
                ret = c.getString(columnIdx);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    public String getPackageByKey(String key) {
        if (null == database) {
            return "";
        }

        String ret = "";
        Cursor c = null;
        try {
            String where = "av_k=?";
            // Returns "" both when no row exists and when the database is unavailable, and callers
            // treat both the same.
            c = database.query(true, "av_t", new String[]{"av_p"}, where, new String[]{String.valueOf(key)}, null, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int columnIdx = c.getColumnIndex("av_p");
                ret = c.getString(columnIdx);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ret;
    }

    /**
     * Inserts a new row when the key has no stored value. An empty stored av_v counts as absent,
     * so that key gets another row. When the stored value exists and differs, only av_v is updated
     * and packageName is ignored; an equal value changes nothing. A null value with an existing
     * key throws NullPointerException at equals.
     */
    public void saveValue(String key, String value, String packageName) {
        LogUtils.logWithTag("DBUtils", "key:" + key + " value: " + value);
        if (null == database) {
            LogUtils.logWithTag("DBUtils", " mSQLiteDatabase is null.");
            return;
        }

        String tmp = getValueByKey(key);
        LogUtils.logWithTag("DBUtils", " tmp: " + tmp);
        if (TextUtils.isEmpty(tmp)) {
            ContentValues values = new ContentValues();
            values.put("av_k", key);
            values.put("av_v", value);
            values.put("av_p", packageName);
            database.insert("av_t", null, values);
        } else {
            if (!value.equals(tmp)) {
                updateValue(key, value);
            }
        }
    }

    /**
     * Updates every row with this key; writing av_k again leaves it unchanged.
     */
    public void updateValue(String key, String value) {
        if (null == database) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("av_k", key);
        values.put("av_v", value);

        String where = "av_k=?";
        database.update("av_t", values, where, new String[]{String.valueOf(key)});
    }

    /**
     * Sets av_p on every row for the key; when no row exists, nothing is inserted.
     */
    public void updatePackage(String key, String packageName) {
        if (null == database) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("av_k", key);
        values.put("av_p", packageName);

        String where = "av_k=?";
        database.update("av_t", values, where, new String[]{String.valueOf(key)});
    }

    private static final int DB_VERSION = 1;

    private static final String DB_NAME = "av.db";

    /**
     * Non-static so onUpgrade can call the outer dropTable.
     */
    public class DbOpenHelper extends SQLiteOpenHelper {

        DbOpenHelper(Context context,
                     String name,
                     SQLiteDatabase.CursorFactory factory,
                     int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase
                    .execSQL("CREATE TABLE IF NOT EXISTS av_t" + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "av_k text, av_p text, av_v text)");
        }

        /**
         * When the version rises, the table is dropped and recreated empty, losing all stored
         * keys, values and packages. Errors are only printed.
         */
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
                              int newVersion) {
            try {
                if (newVersion > oldVersion) {
                    dropTable(sqLiteDatabase);

                }
                onCreate(sqLiteDatabase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
