/*
 * Keyword search that fills an XListView with card briefs, one page at a time, from the search
 * endpoint. mPageIndex is the next page to request, and it goes up by one only when a page returns
 * with error code zero. A new search and a pull-to-refresh both reset it to 1 and empty the list
 * first. Tapping a row opens CardsDetailNewActivity with that card's tid.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.CardAdapter;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.CardBaseRetData;
import com.my.true8.model.CardBrief;
import com.my.true8.util.DateUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

public class SearchActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	
	private ImageView iv_back;
	private EditText et_search;
	private TextView tv_search;
	
	private View mView;
	private XListView xl_content;
	private CardAdapter mAdapter;
	private List<CardBrief> mDatas;
	private int mPageIndex = 1;
	private int mPerPageCount = 10;
	/**
	 * loadData sends a request only while this is 1 and shows a no-more toast otherwise; every
	 * search and refresh sets it back to 1.
	 */
	private int nextpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mTintManager.setStatusBarTintColor(Color.parseColor("#00000000"));
		mTintManager.setStatusBarTintResource(R.color.color_purple);
		
		mDatas = new ArrayList<CardBrief>();
		initView();
	}
	
	private void loadData() {
		if (nextpage == 1) {
			List<KeyValue> params = new ArrayList<KeyValue>();
			params.add(new KeyValue("keywords", et_search.getText().toString()));
			params.add(new KeyValue("page", mPageIndex));
			params.add(new KeyValue("perpage", mPerPageCount));
			HttpWrapper.getData("&c=search&a=run", params, new HttpWrapper.HttpCallBack() {
				@Override
				public void onSuccess(final String result) {
					CardBaseRetData data = GsonUtil.parseJsonString(result,
							CardBaseRetData.class);
					if (data.getError_code() == 0) {
						mPageIndex++;
						// Each success appends to mDatas instead of replacing it, so the list
						// grows by one page per successful load.
						mDatas.addAll(data.getData());
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, data.getError_msg(),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		xl_content = (XListView) findViewById(R.id.xl_content);
		xl_content.setPullRefreshEnable(true);
		xl_content.setPullLoadEnable(true);
		xl_content.setXListViewListener(this);
		xl_content.setRefreshTime(DateUtil.getTime());
		mAdapter = new CardAdapter(this, mDatas);
		xl_content.setAdapter(mAdapter);
		xl_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returns when position is larger than the list size; otherwise position n reads
				// mDatas index n - 1, so position 1 opens the first card.
				if (mDatas == null || mDatas.size() < position) {
					return;
				}

				Intent intent = new Intent(mContext,
						CardsDetailNewActivity.class);
				intent.putExtra("tid", mDatas.get(position - 1).getTid());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_search:
			mPageIndex=1;
			nextpage=1;
			mDatas.clear();
			// Notifying right after clear empties the list on screen before the new results
			// arrive.
			mAdapter.notifyDataSetChanged();
			
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		nextpage = 1;
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		// Stops both pull indicators and stamps the refresh time at once, before the request
		// finishes.
		onLoad();

		loadData();
	}

	@Override
	public void onLoadMore() {
		onLoad();

		loadData();
	}

	/**
	 * 下拉刷新与加载更多共用
	 */
	private void onLoad() {
		xl_content.stopRefresh();
		xl_content.stopLoadMore();
		xl_content.setRefreshTime(DateUtil.getTime());
	}
}
