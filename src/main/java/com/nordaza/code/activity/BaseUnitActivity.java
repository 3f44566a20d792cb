/*
 * Shows the chosen book's units as a list and either opens a unit or starts its download when one
 * is tapped. onCreate binds an adapter to rows, reads the book id, then calls loadUnits, which
 * fills the parallel lists unitIds and unitNames and calls showUnits to rebuild rows from them. A
 * unit counts as ready when its folder name is in readyFolders or exists as a directory under the
 * library's book path. Subclasses may replace loadUnits, getUnitFolder and openUnit, but must keep
 * unitIds and unitNames the same length, index for index.
 */
package com.nordaza.code.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordaza.code.activity.study.PointReadSentenceActivity;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.NetBookModel;
import com.nordaza.code.model.BookDB.NetUnitModel;
import com.nordaza.code.net.FileLoadInfo;
import com.nordaza.xbzgz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of the chosen book's units. A unit whose folder is not on the device is downloaded with
 * FileLoadInfo.downLoadUtilZip, which calls onUnzipFinished when it is unzipped.
 */
public abstract class BaseUnitActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    protected String bookId = "";
    /**
     * Parallel to unitNames: index i of both lists describes the same unit, and a list position
     * indexes both.
     */
    protected List<String> unitIds = new ArrayList<String>();
    protected List<String> unitNames = new ArrayList<String>();
    /**
     * Folder names reported as unzipped while this screen lives; isUnitReady checks this set
     * before testing the file system.
     */
    private Set<String> readyFolders = new HashSet<String>();
    private List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.base_unit_activity);
        ListView listView = (ListView) findViewById(R.id.base_unit_listview);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Read before loadUnits, because both the saved units and the folder names depend on
        // bookId.
        bookId = String.valueOf(NetBookModel.getBookId());
        loadUnits();
    }

    /** The units NetBookModel.getUnitList stored for the chosen book. */
    protected void loadUnits() {
        for (NetUnitModel unit : NetUnitModel.getSavedUnits(bookId)) {
            unitIds.add(unit.id);
            unitNames.add(unit.name);
        }
        showUnits();
    }

    /** The folder FileLoadInfo unzips a unit into. */
    protected String getUnitFolder(String unitId) {
        DebugConfig.load();
        // With curriculumId 3, book 12 and unit 7 this gives curriculum_3_book_12_unit_7;
        // isUnitReady appends it to getBookPath() with no separator added.
        return "curriculum_" + DebugConfig.curriculumId + "_book_" + bookId + "_unit_" + unitId;
    }

    protected boolean isUnitReady(int position) {
        String folder = getUnitFolder(unitIds.get(position));
        return readyFolders.contains(folder)
                || new File(KutingshuoLibrary.getInstance().getBookPath() + folder).isDirectory();
    }

    protected void showUnits() {
        // rows is the adapter's backing list, so it is cleared and refilled in place rather than
        // replaced, and readiness is rechecked for every unit.
        rows.clear();
        for (int i = 0; i < unitIds.size(); i++) {
            rows.add(unitNames.get(i) + (isUnitReady(i) ? "" : "  (未下载)"));
        }
        adapter.notifyDataSetChanged();
    }

    public void onUnzipFinished(String folderName) {
        readyFolders.add(folderName);
        showUnits();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isUnitReady(position)) {
            openUnit(position);
        } else {
            // Starts the download; the row keeps its suffix until onUnzipFinished is called with
            // this unit's folder.
            FileLoadInfo.downLoadUtilZip(this, position, unitIds.get(position), bookId, "");
        }
    }

    /** Opens a downloaded unit's sentences. */
    protected void openUnit(int position) {
        Intent intent = new Intent(this, PointReadSentenceActivity.class);
        intent.putExtra(PointReadSentenceActivity.EXTRA_FOLDER, getUnitFolder(unitIds.get(position)));
        intent.putExtra(PointReadSentenceActivity.EXTRA_TITLE, unitNames.get(position));
        startActivity(intent);
    }
}
