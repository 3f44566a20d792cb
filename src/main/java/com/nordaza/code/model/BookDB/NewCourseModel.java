package com.nordaza.code.model.BookDB;

/** One sentence score of a student, uploaded by read/readlogsup and book/sentencelogsup. */
public class NewCourseModel {
    public String studentId;
    public String bookId;
    public String unitId;
    public String courseId;
    public String curriculumId;
    public int score;
    public int listen;
    public int record;
    public long createTime;
    public String recordmp3;
}
