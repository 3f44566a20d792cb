/*
 * Shows the logged-in user's reports in a pull-to-refresh XListView. Data is fetched whenever the
 * screen resumes, the tab group broadcasts ACTION_CHANGE_PAGE, or the user pulls down.
 * loadListReport parses the reply into list, and rearrangementeReport flattens its nested groups
 * into report. The adapter is created on the first load and refilled afterwards. With no network,
 * no login or no data, the list area is hidden and noScoreLayout is shown instead.
 */
package com.nordaza.code.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nordaza.code.activity.report.adapter.ReportAdapter;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.ReportList;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.ConfirmDialog;
import com.nordaza.code.widget.XListView;
import com.nordaza.xbzgz.R;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity implements View.OnClickListener,
		XListView.OnRefreshListener {

    public static final String ACTION_CHANGE_PAGE = "action_change_page_report";

	private XListView listview = null;
	private ReportAdapter reportAdapter = null;
	/**
	 * Groups from the last server reply; set to null before each request and non-empty whenever
	 * rearrangementeReport runs.
	 */
	private List<ReportList> list = null;
	private LinearLayout noScoreLayout = null;
	private List<ReportList> report = null;
	private ReportList reportModel = null;
	private String b_type = "A";

	public boolean exitOnDoubleBack = true;
	private long exitTime = 0;

	// The tab group sends ACTION_CHANGE_PAGE when the report tab is selected.
	private BroadcastReceiver changePageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.report_layout);

		noScoreLayout = (LinearLayout) findViewById(R.id.report_noscore_layout);
		listview = (XListView) findViewById(R.id.report_listview);

		listview.setOnRefreshListener(this);
		listview.setRefreshTime("2000");
		listview.setLoadMoreEnabled(false);
		// Registered here and unregistered in onDestroy, so the broadcast is received between
		// creation and destruction, not only while the screen is in front.
		registerReceiver(changePageReceiver, new IntentFilter(ACTION_CHANGE_PAGE));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(changePageReceiver);
	}

	@Override
	protected void initTitle() {
		setTitleText(getString(R.string.group_report));
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Every inner item of every group becomes one new ReportList copying id, name, syncTime,
	 * courseList and comment; two groups with 3 and 2 items give a report of 5 rows.
	 */
	private void rearrangementeReport() {
		report = new ArrayList<ReportList>();
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).list.size(); j++) {

				reportModel = new ReportList();
				reportModel.id = list.get(i).list.get(j).id;
				reportModel.name = list.get(i).list.get(j).name;
				reportModel.syncTime = list.get(i).list.get(j).syncTime;
				reportModel.courseList = list.get(i).list.get(j).courseList;
				reportModel.comment = list.get(i).list.get(j).comment;
				report.add(reportModel);

			}
		}

		// The first load has no adapter yet and goes to setupAdapter; later loads reuse the
		// adapter and only swap its list.
		if (!CheckUtil.isEmpty(reportAdapter)) {
			if (!CheckUtil.isEmpty(report)) {
				reportAdapter.setList(report);
				reportAdapter.notifyDataSetChanged();
			} else {
				noScoreLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.report_listview_layout).setVisibility(
						View.GONE);
			}
		} else
			setupAdapter(report);
	}

	public void setupAdapter(List<ReportList> adapterList) {
		reportAdapter = new ReportAdapter(this, new ReportAdapter.ReportAdapterListener() {

			@Override
			public void onItemClick(int position) {}

			@Override
			public void onItemAction(int position) {}
		});

		// The adapter is attached even with no data, so later lists reach the list view.
		listview.setAdapter(reportAdapter);
		if (!CheckUtil.isEmpty(adapterList)) {
			reportAdapter.setList(adapterList);
		} else {
			noScoreLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.report_listview_layout).setVisibility(View.GONE);
		}
	}

	public void refreshData() {
		if (isNetworkAvailable(this)) {
			loadListReport();
		} else {
			noScoreLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.report_listview_layout).setVisibility(View.GONE);
			ConfirmDialog.getInstance().showNoticeDialog(this, true, null, "无网络题型", "当前无网络,请连接网络",
					"知道了", new ConfirmDialog.DialogCallback() {
				
				@Override
				public void clickOk(String data) {
					
				}
				
				@Override
				public void clickCancel() {
					
				}
			});
		}
	}

	private void loadListReport() {
		String objectId = PreferencesUtil.getPreferences(
				"USER_ID_LOGIN", "0");
		// The default "0" marks a missing login, so no request is sent.
		if (objectId.compareTo("0") == 0) {
			ToastUtil.toast("您尚未登录,请登录");
			return;
		}

		// Cleared first so that a reply failing CheckCode leaves list null and the empty layout is
		// shown.
		list = null;
		NetLoading.getInstance().getReportList(this, objectId, "1", "20",
				new NetRequest.NetRequestCallback() {

					@Override
					public void requestSuccess(Exception e, int errCode,
							String results, boolean decode) {
						try {
							// Any status other than 200, or an exception while parsing or updating
							// views, ends in the same failure toast.
							if (errCode == 200) {
								// Reuses the reportModel field for the parsed response.
								// rearrangementeReport() later overwrites it.
								reportModel = ModelParser.parseModel(results,
										ReportList.class);
								if (reportModel.CheckCode()) {
									list = reportModel.data;
								}
								if (CheckUtil.isEmpty(list)) {
									noScoreLayout.setVisibility(View.VISIBLE);
									findViewById(R.id.report_listview_layout)
											.setVisibility(View.GONE);
								} else {
									noScoreLayout.setVisibility(View.GONE);
									findViewById(R.id.report_listview_layout)
											.setVisibility(View.VISIBLE);
									rearrangementeReport();
								}
							} else {
								ToastUtil.toast("报告加载失败");
							}
						} catch (Exception e2) {
							e2.printStackTrace();
							ToastUtil.toast("报告加载失败");
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen, alongside the broadcast and pull-to-refresh
		// paths.
		refreshData();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}
	
	@Override
	public void onRefresh() {
		refreshData();
		// Called as soon as refreshData returns, not from the response callback.
		listview.stopRefresh();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts; repeats from a held key go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (exitOnDoubleBack) {
				// A press more than 2000 ms after the stored time shows the hint and stores the
				// new time; a second within 2000 ms exits. Presses at 10000 and 11500 exit, while
				// 10000 and 12500 show the hint again.
				if (System.currentTimeMillis() - exitTime > 2000) {
					ToastUtil
							.toast(getResources().getString(R.string.exit_info));
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					// System.exit(0) ends the whole process, not only this activity.
					System.exit(0);
				}
			} else {
				// With double-back off, one press just closes this screen.
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
