/*
 * Parses the sentences of one unit with SentenceXML.getXMLSentenceData, passing the folder extra
 * and "map.xml". Each sentence's text becomes one row of a plain list. The title bar shows the
 * title extra. ReadActivity.openReadBook fills both extras.
 */
package com.nordaza.code.activity.study;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.XML.SentenceXML;
import com.nordaza.xbzgz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sentences of one downloaded unit, read from the unit folder's map.xml.
 */
public class PointReadSentenceActivity extends BaseActivity {

    /** Unit folder under the book path, e.g. "curriculum_8_book_69_unit_267". */
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.point_read_sentence_activity);
        List<String> rows = new ArrayList<String>();
        // Rows keep the order of the list returned by getXMLSentenceData; the folder extra is
        // passed as it is, null if missing.
        for (SentenceXML sentence : SentenceXML.getXMLSentenceData(getIntent().getStringExtra(EXTRA_FOLDER), "map.xml")) {
            rows.add(sentence.text);
        }
        ListView listView = (ListView) findViewById(R.id.point_read_sentence_listview);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void initTitleBar() {
        // Null when the caller gives no title extra.
        setTitleText(getIntent().getStringExtra(EXTRA_TITLE));
    }
}
