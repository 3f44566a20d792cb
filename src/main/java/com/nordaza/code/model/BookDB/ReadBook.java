/*
 * Serves both as the Gson model of bookstore and bookshelf answers and as the local shelf. Each
 * book is stored whole as JSON in read_book, keyed by its own studentId and id, and read back for
 * the session user in Token. saveOrUpdateList writes the shelf and getSelfBookList reads it; the
 * two meet only through that table.
 */
package com.nordaza.code.model.BookDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.net.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture book of read/bookstore and read/bookshelf ({data:[{id,name,unitId,photo,buy_number,
 * price,is_free,has_buy,introduction,isShoppingCar}]}), and a row of the local shelf.
 */
public class ReadBook extends BaseModel {

    public List<ReadBook> data;
    public String id;
    public String name;
    public String unitId;
    public String photo;
    public String buy_number;
    public String price;
    public String is_free;
    public String has_buy;
    public String introduction;
    public int isShoppingCar;
    public int unitnum;
    public int readnum;
    public float aveScore;
    public int iIsMyBook;
    public String studentId;

    /** The shelf saved for the logged-in user. */
    public static List<ReadBook> getSelfBookList() {
        List<ReadBook> list = new ArrayList<ReadBook>();
        // Rows are ordered by rowid, which is insert order. A REPLACE deletes and reinserts, so an
        // updated book usually moves to the end.
        Cursor c = BookDBHelper.db().query("read_book", new String[]{"json"}, "student_id = ?",
                new String[]{Token.getInstance().userMsgModel.id}, null, null, "rowid");
        while (c.moveToNext()) {
            // Each row is decoded from its stored JSON, so fields absent from a stored row come
            // back as Gson defaults (null or 0).
            list.add(new Gson().fromJson(c.getString(0), ReadBook.class));
        }
        c.close();
        return list;
    }

    /**
     * Each book is a separate insert, and an empty list writes nothing.
     */
    public static void saveOrUpdateList(List<ReadBook> books) {
        SQLiteDatabase db = BookDBHelper.db();
        for (ReadBook book : books) {
            ContentValues v = new ContentValues();
            // The student column comes from the book, not the session. A book whose studentId is
            // not the current user's id never shows in getSelfBookList.
            v.put("student_id", book.studentId);
            v.put("id", book.id);
            // The whole object is serialized, including data and the envelope fields code and msg.
            v.put("json", new Gson().toJson(book));
            db.insertWithOnConflict("read_book", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getBuy_number() {
        return buy_number;
    }

    public String getPrice() {
        return price;
    }

    /** "1" paid, "0" free. */
    public String getIs_free() {
        return is_free;
    }

    /** "1" bought, "0" not. */
    public String getHas_buy() {
        return has_buy;
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getIsShoppingCar() {
        return isShoppingCar;
    }

    public void setIsShoppingCar(int isShoppingCar) {
        this.isShoppingCar = isShoppingCar;
    }

    public int getUnitnum() {
        return unitnum;
    }

    public void setUnitnum(int unitnum) {
        this.unitnum = unitnum;
    }

    public int getReadnum() {
        return readnum;
    }

    public void setReadnum(int readnum) {
        this.readnum = readnum;
    }

    public float getAveScore() {
        return aveScore;
    }

    public void setAveScore(float aveScore) {
        this.aveScore = aveScore;
    }
}
