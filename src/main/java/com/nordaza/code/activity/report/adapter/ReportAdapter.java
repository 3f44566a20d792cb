/*
 * ListView adapter over the list passed to setList. getView fills name, sync time, a multi-line
 * course summary and the comment into a new or recycled row. A tap on the row reports its position
 * to onItemClick of the ReportAdapterListener.
 */
package com.nordaza.code.activity.report.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordaza.code.model.ReportList;
import com.nordaza.xbzgz.R;

import java.util.List;

/**
 * Report rows: name, sync time, the course scores and the comment.
 */
public class ReportAdapter extends BaseAdapter {

    public interface ReportAdapterListener {
        void onItemClick(int position);

        void onItemAction(int position);
    }

    private Context context;
    private ReportAdapterListener listener;
    private List<ReportList> list;

    public ReportAdapter(Context context, ReportAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setList(List<ReportList> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when no recycled row is offered; all four texts and the listener are
            // rebound each time.
            convertView = View.inflate(context, R.layout.report_adapter, null);
        }
        ReportList report = list.get(position);
        // Each course adds its name, two spaces, its score and a newline; the trim below drops the
        // final newline. For example, two courses give "Math  90\nArt  85". A null courseList
        // leaves the text empty.
        StringBuilder courses = new StringBuilder();
        if (report.courseList != null) {
            for (ReportList.Course course : report.courseList) {
                courses.append(course.name).append("  ").append(course.score).append('\n');
            }
        }
        ((TextView) convertView.findViewById(R.id.report_item_name_tv)).setText(report.name);
        ((TextView) convertView.findViewById(R.id.report_item_time_tv)).setText(report.syncTime);
        ((TextView) convertView.findViewById(R.id.report_item_course_tv)).setText(courses.toString().trim());
        ((TextView) convertView.findViewById(R.id.report_item_comment_tv)).setText(report.comment);
        // Rebound on each bind so the captured position matches the row's current report.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        return convertView;
    }
}
