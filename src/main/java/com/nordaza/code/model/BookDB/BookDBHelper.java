/*
 * Opens one shared database file at version 1. db() creates the helper on first use with the
 * Application as context, so it needs KutingshuoLibrary.onCreate to have run first. onCreate
 * builds both tables when the file is new.
 */
package com.nordaza.code.model.BookDB;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordaza.code.base.KutingshuoLibrary;

/** The app's SQLite file: the reading shelf and the last music position. */
class BookDBHelper extends SQLiteOpenHelper {

    /**
     * The key on student and book lets REPLACE inserts keep one shelf row per book for each
     * student.
     */
    static final String CREATE_READ_BOOK = "CREATE TABLE IF NOT EXISTS read_book "
            + "(student_id TEXT, id TEXT, json TEXT, PRIMARY KEY (student_id, id))";
    /**
     * This table has no key; UserUnitMusicDB.saveOrReplace keeps one row per user by deleting
     * first.
     */
    static final String CREATE_UNIT_MUSIC = "CREATE TABLE IF NOT EXISTS user_unit_music "
            + "(userid TEXT, unitid TEXT, bookid TEXT, musicmode INTEGER, duration INTEGER, "
            + "current_duration INTEGER, positon INTEGER)";

    private static BookDBHelper helper;

    private BookDBHelper() {
        super(KutingshuoLibrary.getInstance(), "book.db", null, 1);
    }

    static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new BookDBHelper();
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_READ_BOOK);
        db.execSQL(CREATE_UNIT_MUSIC);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
