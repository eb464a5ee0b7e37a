package com.my.true8.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.CardAdapter;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.CardBaseRetData;
import com.my.true8.model.CardBrief;
import com.my.true8.model.ConstantValue;
import com.my.true8.util.DateUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

/**
 *
 * @description 我的帖子类
 *
 */
public class MyCardsActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {


	private ImageView iv_back;

	private TextView tv_title;

	private XListView xl_content;

	private CardAdapter mAdapter;

	private int mPageIndex = 1;
	private int mPerPageCount = 10;
	private List<CardBrief> mDatas = new ArrayList<CardBrief>();

	private String gender = "0";

	private int nextpage = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_cards);

		// 使颜色能够和title融合
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);

		mTintManager.setStatusBarTintResource(R.color.color_purple);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			gender = bundle.getString("gender","0");
		}


		initData();
		initView();
	}

	private void initData() {

		if( nextpage == 1 ){
			List<KeyValue> params = new ArrayList<KeyValue>();


			params.add(new KeyValue("page", mPageIndex));
			params.add(new KeyValue("perpage", mPerPageCount));
			params.add(new KeyValue("uid", ConstantValue.uid));
			params.add(new KeyValue("token", ConstantValue.getToken("mypost", "run")));

			HttpWrapper.getData("&c=mypost&a=run", params, new HttpWrapper.HttpCallBack() {
				@Override
				public void onSuccess(String result) {
					CardBaseRetData oData = GsonUtil.parseJsonString(result, CardBaseRetData.class);
					if( oData.getError_code() == 0) {
						mPageIndex++;

						for( CardBrief item: oData.getData()){
							item.setCreated_usergender(gender);
						}

						mDatas.addAll(oData.getData());
						mAdapter.notifyDataSetChanged();

						nextpage = oData.getNextpage();

					}else{
						Toast.makeText(mContext, oData.getError_msg(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
		}

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的话题");
		tv_title.setOnClickListener(this);

		xl_content = (XListView) findViewById(R.id.xl_content);
		xl_content.setPullRefreshEnable(true);
		xl_content.setPullLoadEnable(true);
		xl_content.setXListViewListener(this); // 设置监听器
		xl_content.setRefreshTime(DateUtil.getTime());

		mAdapter = new CardAdapter(this, mDatas);
		xl_content.setAdapter(mAdapter);
		xl_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				Intent intent = new Intent(mContext,
						CardsDetailNewActivity.class);
				intent.putExtra("tid", mDatas.get(position - 1).getTid());
				startActivity(intent);
			}

		});
	}

	@Override
	public void onRefresh() {
		nextpage = 1;
		mPageIndex = 1;
		mDatas.clear();
		mAdapter.notifyDataSetChanged();
		onLoad();
		initData();
	}

	@Override
	public void onLoadMore() {
		onLoad();
		initData();
	}

	// 加载完成，通知刷新时间
	private void onLoad() {
		xl_content.stopRefresh();
		xl_content.stopLoadMore();
		xl_content.setRefreshTime(DateUtil.getTime());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_title:// 返回
			finish();
			break;
	
		default:
			break;
		}
	}
}
