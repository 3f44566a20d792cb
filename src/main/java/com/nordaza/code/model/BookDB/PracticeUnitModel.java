package com.nordaza.code.model.BookDB;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/** A practice unit; exercise/unitlist answers {data:[{id,name}]}. */
public class PracticeUnitModel extends BaseModel {
    public List<PracticeUnitModel> data;
    public String id;
    public String name;
}
