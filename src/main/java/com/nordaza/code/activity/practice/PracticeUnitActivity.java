/*
 * Practice version of the unit list: units come from a network request rather than saved book
 * data, and each has its own exercise folder name. The request callback fills the inherited id and
 * name lists and practiceModel, then refreshes the rows; a failed request only shows a toast.
 * Opening a downloaded unit points practiceModel at that unit's folder, loads its map.xml and
 * resets the shared question indices.
 */
package com.nordaza.code.activity.practice;

import com.nordaza.code.activity.BaseUnitActivity;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.PracticeUnitModel;
import com.nordaza.code.model.entity.PracticeModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;

/** Practice: the units of exercise/unitlist; a downloaded unit is loaded into practiceModel. */
public class PracticeUnitActivity extends BaseUnitActivity {

    public PracticeModel practiceModel = new PracticeModel();

    @Override
    protected void initTitleBar() {
        setTitleText("练习");
    }

    @Override
    protected void loadUnits() {
        // Results arrive in the callback, so the list stays empty until the request returns.
        NetLoading.getInstance().getPracticeUnitList(this, new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception error, int code, String content, boolean isCache) {
                PracticeUnitModel units = ModelParser.parseModel(content, PracticeUnitModel.class);
                // A non-200 code, a null parse result or a failed CheckCode all take the toast
                // branch, before units.data is read.
                if (code == 200 && units != null && units.CheckCode()) {
                    practiceModel.setPracticeUnitModels(units.data);
                    for (PracticeUnitModel unit : units.data) {
                        unitIds.add(unit.id);
                        unitNames.add(unit.name);
                    }
                    showUnits();
                } else {
                    ToastUtil.toast("服务器繁忙,请稍候再试");
                }
            }
        });
    }

    @Override
    protected String getUnitFolder(String unitId) {
        DebugConfig.load();
        // With curriculumId 3, book 12 and unit 7 this gives curriculum_3_book_12_exercise_unit_7,
        // a different folder from the reading unit with the same id.
        return "curriculum_" + DebugConfig.curriculumId + "_book_" + bookId + "_exercise_unit_" + unitId;
    }

    @Override
    protected void openUnit(int position) {
        practiceModel.setBookId(bookId);
        // The trailing slash lets a file name be appended to the folder directly.
        practiceModel.setPathDir(getUnitFolder(unitIds.get(position)) + "/");
        practiceModel.loadPracticeData(bookId, "map.xml");
        // Reset so the practice screens start at the first question of the first sentence of the
        // unit just loaded.
        PracticeBaseActivity.currentSentenceIndex = 0;
        PracticeBaseActivity.currentQuestionIndex = 0;
        ToastUtil.toast("已加载练习 " + practiceModel.getPracticeSentenceXMLs().size());
    }
}
