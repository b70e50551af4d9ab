/*
 * Creates and upgrades the SQLite schema for the watermark tables at version 3. onCreate builds
 * the full version 3 schema in one step, while onUpgrade reaches the same tables from version 1 or
 * 2 by reusing the private table and column helpers. getInstance keeps one helper built from the
 * application context, so callers share it.
 */
package com.lordavia.watermark.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WatermarkDatabaseHelper extends SQLiteOpenHelper {
    private static String databaseName = "watermark.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new values on the
     * next open.
     */
    private static int databaseVersion = 3;
    private static WatermarkDatabaseHelper instance;

    /**
     * Lazily creates the single instance, built from the application context rather than the
     * context passed in.
     */
    public static WatermarkDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WatermarkDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public WatermarkDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table t_text_mark(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(50), _text text, alignment int," +
                "text_size number,text_style int,text_color int,text_face_path varchar(50),deletable int,visible int,text_background_color int,padding int," +
                "use_background int,width_style int,use_shadow int,shadow_color int,shadow_blur int)";
        db.execSQL(sql);
        sql = "create table t_recent(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(50), _data varchar(50), mark_type int,use_at int)";
        db.execSQL(sql);
        createUnlockRecordTable(db);
        // The text mark table above already has all columns, so no ALTER statements are needed here
        db.execSQL("create table t_fonts(_id integer PRIMARY KEY AUTOINCREMENT, name varchar(50) , _data varchar(255) ,is_attached int)");
        db.execSQL("create table t_uri_mark(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(255), _data varchar(255) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the three listed version pairs are handled; any other pair leaves the schema
        // unchanged. SQLiteOpenHelper runs this inside a transaction, so a statement that throws
        // rolls the whole step back.
        if (oldVersion == 1 && newVersion == 2) {
            createUnlockRecordTable(db);
        } else if (oldVersion == 2 && newVersion == 3) {
            createFontAndUriMarkTables(db);
        } else if (oldVersion == 1 && newVersion == 3) {
            createUnlockRecordTable(db);
            createFontAndUriMarkTables(db);
        }
    }

    /**
     * Adds the seven columns that onCreate already declares. A database upgraded only from version
     * 1 to 2 lacks them, and getVisibleTextMarks falls back to defaults in that case.
     */
    private void addTextMarkColumns(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  text_background_color int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  use_background int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  width_style int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  use_shadow int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  shadow_color int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  shadow_blur int");
        db.execSQL("ALTER TABLE t_text_mark ADD COLUMN  padding int");
    }

    /**
     * Creates t_fonts and t_uri_mark and extends t_text_mark, bringing a version 2 schema to
     * version 3.
     */
    private void createFontAndUriMarkTables(SQLiteDatabase db) {
        db.execSQL("create table t_fonts(_id integer PRIMARY KEY AUTOINCREMENT, name varchar(50) , _data varchar(255) ,is_attached int)");
        addTextMarkColumns(db);
        db.execSQL("create table t_uri_mark(_id integer PRIMARY KEY AUTOINCREMENT, _code varchar(255), _data varchar(255) )");
    }

    private void createUnlockRecordTable(SQLiteDatabase db) {
        db.execSQL("create table t_unlock_record(_id integer PRIMARY KEY AUTOINCREMENT, _data varchar(50) ,resource_type int)");
    }
}
