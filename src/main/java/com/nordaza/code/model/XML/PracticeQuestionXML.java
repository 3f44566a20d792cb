package com.nordaza.code.model.XML;

/** A practice question and the student's answer, uploaded by exercise/logquestionup. */
public class PracticeQuestionXML {
    public String studentId;
    public String bookId;
    public String unitId;
    public String courseId;
    public String sentenceId;
    public String id;
    public String type;
    public int record;
    public String chooseAnswer;
    public int score;
    public long createTime;
    public long syncTime;
    public String recordmp3;
}
