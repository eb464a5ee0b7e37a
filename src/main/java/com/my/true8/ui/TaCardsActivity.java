/*
 * Lists one user's cards page by page in a pull-to-refresh XListView and opens a card's detail
 * screen on tap. The user id (spaceuid) and a gender code come from the launching intent. initData
 * sends them with paging and session parameters, appends the parsed cards to mDatas and refreshes
 * the shared CardAdapter. Paging state lives in mPageIndex and nextpage: a refresh resets both and
 * clears the list, while load-more just requests the next page. Tapping the title closes the
 * screen.
 */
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
 * TA的卡片
 */
public class TaCardsActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener {
    private XListView xl_content;
    /**
     * 1-based page number sent as the page parameter; it advances only after a successful
     * response.
     */
    private int mPageIndex = 1;
    private int mPerPageCount = 10;
    private List<CardBrief> mDatas = new ArrayList<>();
    private CardAdapter mAdapter;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Page-availability flag taken from the server's nextpage field; initData fetches only while
     * it equals 1. It starts at 1 so the first load always runs.
     */
    private int nextpage = 1;
    private String spaceuid = "";
    private String gender = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cards);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        mTintManager.setStatusBarTintResource(R.color.color_purple);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            spaceuid=bundle.getString("spaceuid");
            // Gender defaults to "0" when the extra is absent; it is later stamped onto each
            // loaded card.
            gender=bundle.getString("gender","0");
        }
        initData();
        initView();
    }

    private void initData() {
        if (nextpage == 1) {
            List<KeyValue> params = new ArrayList<>();
            params.add(new KeyValue("spaceuid", spaceuid));
            params.add(new KeyValue("page", mPageIndex));
            params.add(new KeyValue("perpage", mPerPageCount));
            params.add(new KeyValue("uid", ConstantValue.uid));
            params.add(new KeyValue("token", ConstantValue.getToken("upost", "run")));
            HttpWrapper.getData("&c=upost&a=run", params, new HttpWrapper.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    CardBaseRetData retData = GsonUtil.parseJsonString(result, CardBaseRetData.class);
                    // On success the page counter advances, and each card gets the intent's gender
                    // before it is appended, so the following load asks for the next page.
                    // Example: after two successful loads, mPageIndex is 3.
                    if (retData.getError_code() == 0) {//成功
                        mPageIndex++;
                        for (CardBrief data : retData.getData()) {
                            data.setCreated_usergender(gender);
                        }
                        mDatas.addAll(retData.getData());
                        mAdapter.notifyDataSetChanged();
                        // Read after appending: if the server reports anything other than 1, the
                        // next load-more shows the "no more" toast instead of sending a request.
                        nextpage = retData.getNextpage();
                    } else {//失败
                        Toast.makeText(mContext, retData.getError_msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
        }
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("TA的话题");
        tv_title.setOnClickListener(this);
        xl_content = (XListView) findViewById(R.id.xl_content);
        xl_content.setPullRefreshEnable(true);
        xl_content.setPullLoadEnable(true);
        xl_content.setXListViewListener(this);
        xl_content.setRefreshTime(DateUtil.getTime());
        mAdapter = new CardAdapter(mContext, mDatas);
        xl_content.setAdapter(mAdapter);
        xl_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mContext,CardsDetailNewActivity.class);
                // List positions are one ahead of mDatas indices, so row 1 opens mDatas[0].
                intent.putExtra("tid",mDatas.get(position-1).getTid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets both paging values and empties the list before fetching page 1 again, so old and
        // new cards are not mixed.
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

    /**
     * Stops both the refresh and load-more indicators straight away and stamps the refresh time;
     * it does not wait for the request to finish.
     */
    private void onLoad() {
        xl_content.stopRefresh();
        xl_content.stopLoadMore();
        xl_content.setRefreshTime(DateUtil.getTime());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_title:
                finish();
                break;
        }
    }
}
