package com.nordaza.code.model.BookDB;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.net.Token;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;

import java.util.List;

/**
 * A study book ({id,name,img,grade,type}; img names an asset under bookimg/, type "0" point
 * reading). book/booklistget parses as this class ({data:[book...]}), book/bookinfoget as
 * SNetBookModel. The chosen book lives in preferences.
 */
public class NetBookModel extends BaseModel {

    public List<NetBookModel> data;
    public String id = "";
    public String name = "";
    public String img = "";
    public String grade = "";
    public String type = "0";

    public static class SNetBookModel extends BaseModel {
        public NetBookModel data;
    }

    /** The chosen book's id, 0 when none. */
    public static int getBookId() {
        String id = PreferencesUtil.getPreferences("USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id, "");
        return CheckUtil.isEmpty(id) ? 0 : Integer.parseInt(id);
    }

    /** Asks the server for the user's book and saves it with its units. */
    public static void getChooseBook() {
        NetLoading.getInstance().studyBook(KutingshuoLibrary.getInstance(), new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String json, boolean isByCash) {
                SNetBookModel model = ModelParser.parseModel(json, SNetBookModel.class);
                if (code == 200 && !CheckUtil.isEmpty(model) && model.CheckCode()
                        && !CheckUtil.isEmpty(model.data) && !CheckUtil.isEmpty(model.data.id)) {
                    saveChooseBookMsg(model.data);
                    getUnitList(model.data.id);
                }
            }
        });
    }

    public static void saveChooseBookMsg(NetBookModel book) {
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK" + Token.getInstance().userMsgModel.id, book.id);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME", book.name);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME_IMG", book.img);
        PreferencesUtil.putPreferences("USER_CHOOSE_BOOK_NAME_GRADE", book.grade);
        PreferencesUtil.putPreferences("CHOOSE_BOOK_TYPE", book.type);
    }

    /** Fetches the units of the user's book (book/unitlist) and keeps them for NetUnitModel.getSavedUnits. */
    public static void getUnitList(final String bookId) {
        NetLoading.getInstance().studyBookUnitList(KutingshuoLibrary.getInstance(), new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String json, boolean isByCash) {
                NetUnitModel units = ModelParser.parseModel(json, NetUnitModel.class);
                if (code == 200 && !CheckUtil.isEmpty(units) && units.CheckCode()) {
                    PreferencesUtil.putPreferences("BOOK_UNIT_LIST" + bookId, json);
                }
            }
        });
    }
}
