/*
 * Stores alarms in a single SQLite table and serves them through the content provider calls. A URI
 * with two or more path segments is treated as one row: where and whereArgs turn it into an _id
 * filter that query, update and delete pass to SQLiteDatabase, while the directory form passes the
 * caller's selection unchanged. insert ignores the URI it is given and returns the content URI
 * with the new row id appended. The helper is made in onCreate and opens the database on first
 * access.
 */
package com.nordaza.code.activity.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The alarm table behind content://com.nordaza.code.activity.alarm.gz/alarm and .../alarm/<id>.
 */
public class AlarmProvider extends ContentProvider {
    private static final String TABLE = "alarms";
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Columns left out of an insert take these defaults: no repeat days, no stored
                // alarm time, disabled, vibrate on.
                db.execSQL("CREATE TABLE " + TABLE + " (" + Alarm.AlarmColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Alarm.AlarmColumns.HOUR + " INTEGER, " + Alarm.AlarmColumns.MINUTES + " INTEGER, "
                        + Alarm.AlarmColumns.DAYS_OF_WEEK + " INTEGER DEFAULT 0, " + Alarm.AlarmColumns.ALARM_TIME + " INTEGER DEFAULT 0, "
                        + Alarm.AlarmColumns.ENABLED + " INTEGER DEFAULT 0, " + Alarm.AlarmColumns.VIBRATE + " INTEGER DEFAULT 1, "
                        + Alarm.AlarmColumns.MESSAGE + " TEXT, " + Alarm.AlarmColumns.ALERT + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/alarm" : "vnd.android.cursor.dir/alarm";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, in which case the returned URI ends in /-1.
        return ContentUris.withAppendedId(Alarm.AlarmColumns.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    private static boolean isItem(Uri uri) {
        // .../alarm has one segment and .../alarm/5 has two, so any second segment marks a single
        // row.
        return uri.getPathSegments().size() > 1;
    }

    // .../alarm/<id> adds "_id=?" before the caller's selection, with the id as its first argument
    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        // For .../alarm/5 with a caller selection S this yields _id=? AND (S); the parentheses
        // keep an OR inside S from escaping the id filter.
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        // For .../alarm/5 with args {"7"}: count is 1 and args becomes {"5", "7"}, matching the
        // placeholder order built by where; a null caller array gives just {"5"}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }
}
