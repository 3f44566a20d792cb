/*
 * Maps one player position to a row of user_unit_music through BookDBHelper. save appends a row,
 * saveOrReplace first deletes the user's rows, and select turns every matching row back into an
 * object. The table has no key, so the one-row-per-user rule holds only when writers go through
 * saveOrReplace with matching ids. selectMode returns a list, which may hold several rows if save
 * was called directly.
 */
package com.nordaza.code.model.BookDB;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** One row per user: the unit, book, play mode and position the player last stood at. */
public class UserUnitMusicDB {

    private String userid;
    private String unitid;
    private String bookid;
    private int musicmode;
    private long duration;
    private long currentDuration;
    /**
     * Spelled the same as the column name the queries use.
     */
    private int positon;

    public static List<UserUnitMusicDB> selectMode(String userId) {
        return select("userid = ?", new String[]{userId});
    }

    public static List<UserUnitMusicDB> selectAll() {
        // A null where clause and null arguments select every row.
        return select(null, null);
    }

    public static void initTable() {
        // Re-running the CREATE IF NOT EXISTS statement does nothing when the table already
        // exists.
        BookDBHelper.db().execSQL(BookDBHelper.CREATE_UNIT_MUSIC);
    }

    public static void save(UserUnitMusicDB music) {
        ContentValues v = new ContentValues();
        v.put("userid", music.userid);
        v.put("unitid", music.unitid);
        v.put("bookid", music.bookid);
        v.put("musicmode", music.musicmode);
        v.put("duration", music.duration);
        v.put("current_duration", music.currentDuration);
        v.put("positon", music.positon);
        BookDBHelper.db().insert("user_unit_music", null, v);
    }

    /** Replaces the row of userId with music. */
    public static void saveOrReplace(UserUnitMusicDB music, String userId) {
        // The delete uses the userId argument, while the new row carries music.userid. The two
        // must match; otherwise userId loses its row and the row of music.userid is added beside
        // any it already has.
        BookDBHelper.db().delete("user_unit_music", "userid = ?", new String[]{userId});
        save(music);
    }

    private static List<UserUnitMusicDB> select(String where, String[] args) {
        List<UserUnitMusicDB> list = new ArrayList<UserUnitMusicDB>();
        Cursor c = BookDBHelper.db().query("user_unit_music", new String[]{"userid", "unitid", "bookid",
                "musicmode", "duration", "current_duration", "positon"}, where, args, null, null, null);
        while (c.moveToNext()) {
            UserUnitMusicDB m = new UserUnitMusicDB();
            m.userid = c.getString(0);
            m.unitid = c.getString(1);
            m.bookid = c.getString(2);
            m.musicmode = c.getInt(3);
            // Both durations are INTEGER columns read as long.
            m.duration = c.getLong(4);
            m.currentDuration = c.getLong(5);
            m.positon = c.getInt(6);
            list.add(m);
        }
        c.close();
        return list;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUnitid() {
        return unitid;
    }

    public void setUnitid(String unitid) {
        this.unitid = unitid;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public int getMusicmode() {
        return musicmode;
    }

    public void setMusicmode(int musicmode) {
        this.musicmode = musicmode;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public int getPositon() {
        return positon;
    }

    public void setPositon(int positon) {
        this.positon = positon;
    }
}
