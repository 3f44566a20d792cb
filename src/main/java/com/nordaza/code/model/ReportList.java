/*
 * One class serves every level of the report reply: the outer instance fills data, each data
 * element fills list, and each list element fills the report fields and courseList.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/** book/getdayreport: {data:[{list:[{id,name,syncTime,courseList:[{name,score}],comment}]}]}. */
public class ReportList extends BaseModel {

    public List<ReportList> data;
    public List<ReportList> list;
    public String id;
    public String name;
    public String syncTime;
    public List<Course> courseList;
    public String comment;

    public static class Course implements java.io.Serializable {
        public String name;
        public String score;
    }
}
