package com.nordaza.code.model.BookDB;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/** A unit of a study book; book/unitlist answers {data:[{id,name}]}. */
public class NetUnitModel extends BaseModel {

    public List<NetUnitModel> data;
    public String id;
    public String name;

    /** The units NetBookModel.getUnitList saved for bookId, empty when none. */
    public static List<NetUnitModel> getSavedUnits(String bookId) {
        NetUnitModel units = ModelParser.parseModel(PreferencesUtil.getPreferences("BOOK_UNIT_LIST" + bookId, ""), NetUnitModel.class);
        return CheckUtil.isEmpty(units) || units.data == null ? new ArrayList<NetUnitModel>() : units.data;
    }
}
