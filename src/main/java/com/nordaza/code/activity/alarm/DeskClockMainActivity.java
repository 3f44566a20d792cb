/*
 * Creates alarms and switches them on or off through the alarm content provider. onCreate sets the
 * result code, wires the add button and the list, then calls loadAlarms, which rereads every row,
 * rebuilds the alarms list and the adapter, and ticks the rows of enabled alarms. The add path and
 * the toggle path both write to the provider, let AlarmStateManager reschedule the next alert,
 * then reload, so the list is rebuilt from stored state after each change.
 */
package com.nordaza.code.activity.alarm;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.nordaza.xbzgz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the alarms of the alarm provider (ticked = enabled); a tap switches one, "添加闹钟" adds one
 * at the picked time (every day when ticked). Returns result 123 to the player.
 */
public class DeskClockMainActivity extends Activity {
    /**
     * The Alarm behind each list row, at the same position, used to map a tapped row to its id.
     */
    private final List<Alarm> alarms = new ArrayList<Alarm>();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desk_clock_main_activity);
        // Set before any user action, so closing the screen returns 123 even when nothing changed.
        setResult(123);
        final TimePicker timePicker = (TimePicker) findViewById(R.id.desk_clock_time_picker);
        final CheckBox repeatBox = (CheckBox) findViewById(R.id.desk_clock_repeat_cb);
        listView = (ListView) findViewById(R.id.desk_clock_list);
        findViewById(R.id.desk_clock_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                values.put(Alarm.AlarmColumns.HOUR, timePicker.getCurrentHour());
                values.put(Alarm.AlarmColumns.MINUTES, timePicker.getCurrentMinute());
                // 0x7f has all seven low bits set, which the class note reads as every day; 0 is
                // an empty mask, which AlarmStateManager's next-time calculation treats as any
                // day.
                values.put(Alarm.AlarmColumns.DAYS_OF_WEEK, repeatBox.isChecked() ? 0x7f : 0);
                values.put(Alarm.AlarmColumns.ENABLED, 1);
                getContentResolver().insert(Alarm.AlarmColumns.CONTENT_URI, values);
                AlarmStateManager.setNextAlert(DeskClockMainActivity.this);
                loadAlarms();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row's check state as the new enabled value; setAlarmEnabled stores it
                // and reschedules before the list is reloaded.
                AlarmStateManager.setAlarmEnabled(DeskClockMainActivity.this, alarms.get(position).id,
                        listView.isItemChecked(position));
                loadAlarms();
            }
        });
        loadAlarms();
    }

    private void loadAlarms() {
        alarms.clear();
        List<String> rows = new ArrayList<String>();
        Cursor cursor = getContentResolver().query(Alarm.AlarmColumns.CONTENT_URI, Alarm.AlarmColumns.PROJECTION,
                null, null, Alarm.AlarmColumns.ORDER_BY);
        while (cursor.moveToNext()) {
            Alarm alarm = new Alarm(cursor);
            alarms.add(alarm);
            rows.add(String.format(Locale.US, "%02d:%02d  %s  %s", alarm.hour, alarm.minutes,
                    alarm.getDisplayLabel(this), alarm.daysOfWeek.describe(this, true)));
        }
        cursor.close();
        // A new adapter is built on each load, so the enabled ticks are applied after it, one row
        // at a time, to match the fresh rows.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        for (int i = 0; i < alarms.size(); i++) {
            listView.setItemChecked(i, alarms.get(i).enabled);
        }
    }
}
