/*
 * Holds one unit's practice data: the unit list, the book id and the sentence exercises parsed
 * from XML under the static PATH_DIR. loadPracticeData replaces the sentence list.
 * setPracticeItemTime then stamps times on the question picked by PracticeBaseActivity's static
 * sentence and question indexes. The static fields are shared by every instance.
 */
package com.nordaza.code.model.entity;

import com.nordaza.code.activity.practice.PracticeBaseActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.model.BookDB.PracticeUnitModel;
import com.nordaza.code.model.XML.PracticeSentenceXML;
import com.nordaza.code.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public class PracticeModel extends BaseModel {

    /**
     * This is static, so setPathDir on any instance changes the directory that every later load
     * passes to getXMLSentenceData together with the path argument.
     */
    public static String PATH_DIR = "curriculum_8_book_69_exercise_unit_267/";

    /**
     * 是否需要加载原答案
     */
    public static int isMyAnswer = 0;
    //视频当前播放位置
    public static int currentProcess = 0;
    //最大时长
    public static int maxDuration = 0;

    // 所有练习单元数据
    public List<PracticeUnitModel> practiceUnitModels = new ArrayList<PracticeUnitModel>();

    public String bookId = "";

    // 当前单元下的所有句子练习数据，包含所有xml文件解析的数据
    public List<PracticeSentenceXML> practiceSentenceXMLs = new ArrayList<PracticeSentenceXML>();


    /**
     * 根据 PATH_DIR 和 path 获取所有 xml 中的数据
     *
     * @param bookId 书籍id（未使用）
     * @param path   资源路径
     */
    public void loadPracticeData(String bookId, String path) {
        // The existing list object is emptied in place, so a list a caller got earlier from
        // getPracticeSentenceXMLs is emptied too. If path is empty, the field stays empty rather
        // than keeping the previous unit's sentences.
        if (!CheckUtil.isEmpty(practiceSentenceXMLs)) {
            practiceSentenceXMLs.clear();
        }

        if (CheckUtil.isEmpty(practiceSentenceXMLs) && !CheckUtil.isEmpty(path)) {
            practiceSentenceXMLs = PracticeSentenceXML.getXMLSentenceData(PATH_DIR, path);
        }

    }

    public List<PracticeSentenceXML> getPracticeSentenceXMLs() {
        return practiceSentenceXMLs;
    }

    public void setPracticeSentenceXMLs(List<PracticeSentenceXML> practiceSentenceXMLs) {
        this.practiceSentenceXMLs = practiceSentenceXMLs;
    }


    public List<PracticeUnitModel> getPracticeUnitModels() {
        return practiceUnitModels;
    }

    public void setPracticeUnitModels(List<PracticeUnitModel> practiceUnitModels) {
        this.practiceUnitModels = practiceUnitModels;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getPathDir() {
        return PATH_DIR;
    }

    public void setPathDir(String path) {
        // This writes the static field through an instance, so it affects all PracticeModel
        // objects.
        this.PATH_DIR = path;
    }

    /**
     * The first call, while createTime is at most 1, sets createTime to the library's current
     * time. Later calls leave it alone and overwrite syncTime. Both indexes must be non-negative
     * and within the list sizes, since get is called without a size check. The method returns
     * false on each path.
     */
    public boolean setPracticeItemTime(){
        if (PracticeBaseActivity.currentSentenceIndex >=0 && PracticeBaseActivity.currentQuestionIndex >=0) {
            if (!CheckUtil.isEmpty(practiceSentenceXMLs) &&
                    !CheckUtil.isEmpty(practiceSentenceXMLs.get(PracticeBaseActivity.currentSentenceIndex).getPracticeQuestionXMLs().get(PracticeBaseActivity.currentQuestionIndex))) {

                if (practiceSentenceXMLs.get(PracticeBaseActivity.currentSentenceIndex).getPracticeQuestionXMLs().get(
                        PracticeBaseActivity.currentQuestionIndex).createTime > 1f) {
                    practiceSentenceXMLs.get(PracticeBaseActivity.currentSentenceIndex).getPracticeQuestionXMLs().get(
                            PracticeBaseActivity.currentQuestionIndex).syncTime = KutingshuoLibrary.getInstance().getCurrentTime();

                } else {
                    practiceSentenceXMLs.get(PracticeBaseActivity.currentSentenceIndex).getPracticeQuestionXMLs().get(
                            PracticeBaseActivity.currentQuestionIndex).createTime = KutingshuoLibrary.getInstance().getCurrentTime();
                }
            }
        }
        return false;
    }

}
