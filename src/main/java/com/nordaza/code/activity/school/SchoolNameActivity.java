/*
 * Lets the user pick a child's school from the schools of one area, shown as a sorted list with
 * pinned letter headers and a letter side bar. onCreate reads the area and region ids from the
 * intent and requests the school list. The reply's per-letter lists are merged into schoolList,
 * then displaySchools sorts them into schoolEntries and counts each section in sectionCounts, and
 * refreshList binds them to the adapter. When nothing usable comes back, a single "其它" entry is
 * shown instead. Confirming a tapped school sends the region ids to the server, then opens
 * JoinClassActivity, whose result can close this screen.
 */
package com.nordaza.code.activity.school;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.SchoolNameEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.ConfirmDialog;
import com.nordaza.code.widget.listviewutils.AlphabetIndexer;
import com.nordaza.code.widget.listviewutils.BladeView;
import com.nordaza.code.widget.listviewutils.PinnedHeaderListView;
import com.nordaza.code.widget.listviewutils.adapter.PinnedSectionAdapter;
import com.nordaza.xbzgz.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolNameActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = null;
    private PinnedSectionAdapter adapter = null;
    private AlphabetIndexer indexer;
    /**
     * Same 27 labels in the same order as SECTION_LETTERS, so a character's index in
     * SECTION_LETTERS is also its section index in sectionCounts and in the indexer.
     */
    private String[] sectionLabels = new String[]{"#", "A", "B", "C", "D",
            "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z"};
    private int[] sectionCounts;// 每个分组在整个列表中的个数数组
    private PinnedHeaderListView listView;
    private String province = "";
    private String city = "";
    private String county = "";
    private String areaId = "";
    private String type = "";
    /**
     * Parsed reply of the last school request; its data holds one list per letter A to Z.
     */
    private SchoolNameEntity schoolResponse = null;
    /**
     * Raw schools gathered by addSchools, unsorted until displaySchools sorts it in place.
     */
    private List<SchoolNameEntity> schoolList = null;
    /**
     * Sorted entries shown in the list; item click positions index straight into it, so it must
     * match what the adapter displays.
     */
    private List<SchoolNameEntity> schoolEntries = new ArrayList<SchoolNameEntity>();
    private BladeView bladeView = null;
    private RelativeLayout rootLayout = null;
    private String provinceId = "";
    private String cityId = "";
    private String countyId = "";

    /**
     * 字母表
     */
    private static final String SECTION_LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
     * the first press always show the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Set by the item click and read by submitSchoolChoice to pick the school id sent on.
     */
    public SchoolNameEntity selectedSchool = null;
    public String selectedSchoolName = "";
    /**
     * Stays false unless changed from outside, so back normally reports a false result and
     * finishes instead of exiting.
     */
    public boolean exitAppOnBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_name_activity);
        // getStringExtra returns null for a missing extra, which replaces the empty-string
        // defaults of these fields.
        province = this.getIntent().getStringExtra("province");
        city = this.getIntent().getStringExtra("city");
        county = this.getIntent().getStringExtra("county");
        areaId = this.getIntent().getStringExtra("areaId");
        type = this.getIntent().getStringExtra("type");
        provinceId = this.getIntent().getStringExtra("provinceid");
        cityId = this.getIntent().getStringExtra("cityid");
        countyId = this.getIntent().getStringExtra("countyid");
        initViews();
        schoolList = new ArrayList<SchoolNameEntity>();
        // Runs after initViews because the reply callback shows or hides bladeView and fills
        // listView.
        loadSchoolNames();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) this
                .findViewById(R.id.school_name_layout);
        listView = (PinnedHeaderListView) this.findViewById(R.id.mListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 3, for example, picks the fourth sorted school in schoolEntries.
                selectedSchool = schoolEntries
                        .get(position);
                selectedSchoolName = selectedSchool.name;
                // The dialog's message joins city, county and the school name with no separators.
                ConfirmDialog
                        .getInstance()
                        .showConfirmDialog(SchoolNameActivity.this,
                                "请确定\n您的学校是:",
                                (city + county + selectedSchoolName), null,
                                "返回修改", "OK,提交",
                                new ConfirmDialog.DialogCallback() {
                                    @Override
                                    public void clickOk(String tag) {
                                    }

                                    // Submission is wired to clickCancel; clickOk here does
                                    // nothing.
                                    @Override
                                    public void clickCancel() {
                                        submitSchoolChoice();
                                    }
                                });
            }
        });
        bladeView = (BladeView) findViewById(R.id.mLetterListView);
        // Hidden until data arrives, so no letter can be tapped before refreshList has built the
        // indexer.
        bladeView.setVisibility(View.GONE);
        bladeView.setOnItemClickListener(new BladeView.LetterSelectListener() {
            @Override
            public void onLetterSelected(String s) {
                if (s != null) {
                    // For "C", indexOf gives 3, the section of C in sectionCounts.
                    int section = SECTION_LETTERS.indexOf(s);// 获得在分组数组中的位置
                    int position = indexer.getPositionForSection(section);// 获得在整个ListView数据列表中的位置
                    Log.i(TAG, "s:" + s + ",section:" + section + ",position:"
                            + position);
                    // -1 from the indexer means no row to scroll to, so the list stays where it
                    // is.
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
    }

    /**
     * String compareTo orders by char values, so "#" (0x23) comes before "A" (0x41), the same
     * order as the sections.
     */
    public class SortKeyComparator implements Comparator {
        @Override
        public int compare(Object leftObject, Object rightObject) {
            return compareSortKeys((SchoolNameEntity) leftObject,
                    (SchoolNameEntity) rightObject);
        }

        public int compareSortKeys(SchoolNameEntity left, SchoolNameEntity right) {
            return left.getSortKey().compareTo(right.getSortKey());
        }
    }

    /**
     * Needs a network and a stored login user id; with no network a tip dialog is shown, and with
     * an empty user id nothing is sent and no message appears.
     */
    private void submitSchoolChoice() {
        if (!isNetworkAvailable(this)) {
            ConfirmDialog.getInstance().showTipDialog(
                    this,
                    true,
                    null,
                    "",
                    "没有网络哦,\n快把网络打开吧!", "知道了",
                    new ConfirmDialog.DialogCallback() {

                        @Override
                        public void clickOk(String tag) {

                        }

                        @Override
                        public void clickCancel() {
                        }
                    });
        } else {
            String userId = PreferencesUtil.getPreferences("USER_ID_LOGIN",
                    "");
            if (!CheckUtil.isEmpty(userId)) {
                // Sends the province, city and county ids from the intent, not the chosen school;
                // the school id is only passed on to the next screen.
                NetLoading.getInstance().updateProvinceCityCounty(this, userId,
                        provinceId, cityId, countyId,
                        new NetRequest.NetRequestCallback() {
                            @Override
                            public void requestSuccess(Exception e,
                                                       int responseCode, String responseString,
                                                       boolean isFromCache) {
                                if (responseCode == 200) {
                                    Intent intent = new Intent(SchoolNameActivity.this, JoinClassActivity.class);
                                    // An empty chosen name sends "noid"; otherwise the selected
                                    // entry's id is passed.
                                    if ("".equals(selectedSchoolName)) { // 无学校
                                        intent.putExtra("schoolid", "noid");
                                    } else {
                                        intent.putExtra("schoolid", selectedSchool.id);
                                    }
                                    // The result comes back through onActivityResult below.
                                    SchoolNameActivity.this.startActivityForResult(intent, CODE_JOIN_CLASS);
                                } else {
                                    ToastUtil.toast("服务器繁忙,请稍候再试!");
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The switch is on resultCode; when JoinClassActivity returns CODE_JOIN_CLASS with
        // INTENT_RESULT_BACK true, this screen reports true under CODE_SCHOOL_NAME and closes.
        switch (resultCode) {
            case CODE_JOIN_CLASS:
                if (intent.getBooleanExtra("INTENT_RESULT_BACK", false)) {
                    setResultBool(CODE_SCHOOL_NAME, true);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the letter bar when schoolEntries has rows, otherwise falls back to showOtherOnly,
     * which refills schoolEntries with one entry and calls back here once more.
     */
    private void refreshList() {
        if (schoolEntries.size() > 0
                && schoolEntries != null) {
            bladeView.setVisibility(View.VISIBLE);
            // The first call builds the indexer from the current sectionCounts and creates the
            // adapter, scroll listener and pinned header; later calls only pass the new list to
            // the adapter.
            if (adapter == null) {
                indexer = new AlphabetIndexer(sectionLabels, sectionCounts);
                adapter = new PinnedSectionAdapter(schoolEntries, indexer,
                        getApplicationContext());
                listView.setAdapter(adapter);
                listView.setOnScrollListener(adapter);
                listView.setPinnedHeaderView(LayoutInflater.from(
                        getApplicationContext()).inflate(
                        R.layout.list_group_item, listView, false));
            } else if (adapter != null) {
                adapter.updateData(schoolEntries);
                adapter.notifyDataSetChanged();
            }
        } else {
            bladeView.setVisibility(View.GONE);
            showOtherOnly();
        }
    }

    @Override
    protected void initTitleBar() {
        this.setTitleText("孩子的学校");
        setBackText("修改地区");
        this.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to change the area reports false under CODE_SCHOOL_NAME.
                setResultBool(CODE_SCHOOL_NAME, false);
                finish();
            }
        });
        setRightButton("没有我的学校?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming in this dialog dials the number with ACTION_CALL; any exception, such
                // as the SecurityException raised without call permission, is caught and only
                // printed.
                ConfirmDialog.getInstance().showConfirmDialog(
                        SchoolNameActivity.this,
                        "添加学校，请拨打", "400-000-0000",
                        null, "拨打电话", "知道了",
                        new ConfirmDialog.DialogCallback() {
                            @Override
                            public void clickOk(String tag) {
                                try {
                                    String number = "4000000000";
                                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                            + number));
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void clickCancel() {
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The parameter shadows the field, so this.schoolList is the accumulating list; lists that
     * CheckUtil reports empty add nothing.
     */
    private void addSchools(List<SchoolNameEntity> schoolList) {
        if (!CheckUtil.isEmpty(schoolList) && schoolList.size() > 0) {
            for (int i = 0; i < schoolList.size(); i++) {
                this.schoolList.add(schoolList.get(i));
            }
        }
    }

    /**
     * Needs both areaId and type; otherwise only a toast is shown and the list stays hidden. Type
     * must parse as an integer, and the request sends it minus one, e.g. "2" becomes "1"; a
     * non-numeric type makes Integer.valueOf throw NumberFormatException.
     */
    private void loadSchoolNames() {
        if (CheckUtil.isEmpty(areaId) || CheckUtil.isEmpty(type)) {
            ToastUtil.toast("信息不完整");
        } else {
            NetLoading
                    .getInstance()
                    .getSchoolName(
                            this,
                            areaId,
                            String.valueOf((Integer.valueOf(type) - 1)),
                            new NetRequest.NetRequestCallback() {
                                @Override
                                public void requestSuccess(Exception e,
                                                           int responseCode, String responseString,
                                                           boolean isFromCache) {
                                    if (responseCode == 200) {
                                        schoolResponse = ModelParser
                                                .parseModel(responseString,
                                                        SchoolNameEntity.class);
                                        // CheckCode decides whether the reply counts as valid; a
                                        // failed check shows the "其它" fallback.
                                        if (schoolResponse.CheckCode()) {
                                            if (schoolResponse.data != null) {
                                                // The 26 letter lists are appended A to Z; no "#"
                                                // list is read, and the merged list is sorted
                                                // afterwards anyway.
                                                addSchools(schoolResponse.data.A);
                                                addSchools(schoolResponse.data.B);
                                                addSchools(schoolResponse.data.C);
                                                addSchools(schoolResponse.data.D);
                                                addSchools(schoolResponse.data.E);
                                                addSchools(schoolResponse.data.F);
                                                addSchools(schoolResponse.data.G);
                                                addSchools(schoolResponse.data.H);
                                                addSchools(schoolResponse.data.I);
                                                addSchools(schoolResponse.data.J);
                                                addSchools(schoolResponse.data.K);
                                                addSchools(schoolResponse.data.L);
                                                addSchools(schoolResponse.data.M);
                                                addSchools(schoolResponse.data.N);
                                                addSchools(schoolResponse.data.O);
                                                addSchools(schoolResponse.data.P);
                                                addSchools(schoolResponse.data.Q);
                                                addSchools(schoolResponse.data.R);
                                                addSchools(schoolResponse.data.S);
                                                addSchools(schoolResponse.data.T);
                                                addSchools(schoolResponse.data.U);
                                                addSchools(schoolResponse.data.V);
                                                addSchools(schoolResponse.data.W);
                                                addSchools(schoolResponse.data.X);
                                                addSchools(schoolResponse.data.Y);
                                                addSchools(schoolResponse.data.Z);
                                                // The accumulated list is sorted and counted first,
                                                // so refreshList sees filled schoolEntries and
                                                // sectionCounts.
                                                displaySchools(schoolList);
                                                refreshList();
                                            } else {
                                                showOtherOnly();
                                            }
                                        } else {
                                            showOtherOnly();
                                        }
                                    } else {
                                        // A non-200 reply shows only a toast; the list and letter
                                        // bar stay hidden.
                                        ToastUtil.toast("连接服务器失败");
                                    }
                                }
                            });
        }
    }

    /**
     * The local list shadows the field, so the accumulated schools are left untouched; the single
     * entry has sort key "Q" and so lands in section 17.
     */
    private void showOtherOnly() {
        List<SchoolNameEntity> schoolList = new ArrayList<SchoolNameEntity>();
        schoolList.add(new SchoolNameEntity("", "其它", "", "Q"));
        displaySchools(schoolList);
        refreshList();
    }

    /**
     * Sorts the passed list in place, copies it into schoolEntries, and rebuilds sectionCounts
     * from it; a null list only hides the letter bar.
     */
    private void displaySchools(List<SchoolNameEntity> schoolList) {
        if (schoolList != null) {
            bladeView.setVisibility(View.VISIBLE);
            Collections.sort(schoolList, new SortKeyComparator());
            if (!CheckUtil.isEmpty(schoolEntries)
                    && schoolEntries.size() > 0) {
                schoolEntries.clear();// 数据集合先清空
            }
            // 重新添加到schoolEntries里面
            schoolEntries.addAll(schoolList);
            // 重新初始化每个分组的计数数组
            sectionCounts = new int[sectionLabels.length];
            sectionCounts[0] = 0;// #号分组
            // 按首字母统计每个分组的学校数
            for (int i = 0; i < schoolList.size(); i++) {
                // Each sort key must be exactly one character of SECTION_LETTERS; sort key "B"
                // gives 2, so sectionCounts[2] grows by one.
                int section = SECTION_LETTERS.indexOf(schoolList.get(i)
                        .getSortKey());
                sectionCounts[section]++;
            }
        } else {
            bladeView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat events while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (exitAppOnBack) {
                // With exit enabled, presses at 0 and 1500 ms exit, while a second press at 2500
                // ms only shows the toast again and resets the timer.
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    ToastUtil.toast(getResources().getString(R.string.exit_info));
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    // Ends the whole process right after finishing this screen.
                    System.exit(0);
                }
            } else {
                setResultBool(CODE_SCHOOL_NAME, false);
                finish();
            }
            // Returning true consumes the back key so the default back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
