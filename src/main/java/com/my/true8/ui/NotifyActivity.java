/*
 * Shows a paged list of notifications fetched from the server, with pull-to-refresh and load-more
 * both driving the same fetch. mDatas is shared by the adapter and the fetch callback: each
 * successful response appends to it and advances mPageIndex. The nextpage value from the response
 * decides whether further fetches are sent. Refresh clears the list and resets both counters
 * before fetching again. Tapping a row opens either a thread view or a reply view, depending on
 * the notification type.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.NotifyAdapter;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.NotifyData;
import com.my.true8.model.NotifyRetData;
import com.my.true8.util.DateUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;
import com.my.true8.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

/**
 * 通知
 *
 */
public class NotifyActivity extends BaseActivity implements XListView.IXListViewListener {

	private TextView tv_title;
	private XListView xl_content;

	private NotifyAdapter mAdapter;
	/**
	 * 1-based page number sent as "page". It advances only after a successful response, so a
	 * failed fetch retries the same page.
	 */
	private int mPageIndex = 1;
	private int mPerPageCount = 10;// 每页条数
	private List<NotifyData> mDatas = new ArrayList<NotifyData>();
	/**
	 * Fetching continues only while this is 1. It is overwritten by the server's nextpage after
	 * each successful load.
	 */
	private int nextpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		initView();
		getNotifyData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("通知");
		tv_title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xl_content = (XListView) findViewById(R.id.xl_content);
		xl_content.setPullRefreshEnable(true);
		xl_content.setPullLoadEnable(true);
		xl_content.setXListViewListener(this);
		xl_content.setRefreshTime(DateUtil.getTime());
		// The adapter wraps mDatas itself, so changes to the list need notifyDataSetChanged to
		// show.
		mAdapter = new NotifyAdapter(this, mDatas);
		xl_content.setAdapter(mAdapter);
		xl_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one greater than the data index, so the first data row
				// (position 1) reads mDatas.get(0).
				if (mDatas.get(position-1).getType().equals("threadreply")) {
					Intent intent = new Intent(mContext, CardsDetailNewActivity.class);
					Bundle bundle  = new Bundle();
					bundle.putString("tid", mDatas.get(position-1).getThread_id());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// Any other notification type opens the reply screen with both the thread id
					// and the reply id.
					Intent intent = new Intent(mContext, CardsReplyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("tid", mDatas.get(position-1).getThread_id());
					bundle.putString("pid", mDatas.get(position-1).getRpid());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
	}

	@Override
	public void onRefresh() {
		nextpage = 1;
		mPageIndex = 1;
		// Clearing and notifying before the fetch empties the list at once, so page 1 is not
		// appended after stale rows.
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		onLoad();
		getNotifyData();
	}

	@Override
	public void onLoadMore() {
		onLoad();
		getNotifyData();
	}

	private void onLoad() {
		xl_content.stopRefresh();
		xl_content.stopLoadMore();
		xl_content.setRefreshTime(DateUtil.getTime());
	}

	/**
	 * 获取通知数据
	 */
	public void getNotifyData() {
		// For example, after a response with nextpage 0, load-more shows the "no more" toast
		// instead of sending a request, until a refresh resets it to 1.
		if (nextpage == 1) {
			final List<KeyValue> params = new ArrayList<KeyValue>();
			params.add(new KeyValue("page", mPageIndex));
			params.add(new KeyValue("perpage", mPerPageCount));
			params.add(new KeyValue("uid", SPUtils.get(getApplicationContext(), "uid", "")));
			params.add(new KeyValue("token", ConstantValue.getToken("notice", "run")));
			HttpWrapper.getData(this, "&c=notice&a=run", params, new HttpWrapper.HttpCallBack() {

				@Override
				public void onSuccess(String result) {
					NotifyRetData retData = GsonUtil.parseJsonString(result, NotifyRetData.class);
					// On a nonzero error code the list and counters are left unchanged and the
					// server's message is shown.
					if (retData.getError_code() == 0) {
						mPageIndex++;
						mDatas.addAll(retData.getData());
						mAdapter.notifyDataSetChanged();
						nextpage = retData.getNextpage();

					} else {
						Toast.makeText(mContext, retData.getError_msg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
		}
	}

}
