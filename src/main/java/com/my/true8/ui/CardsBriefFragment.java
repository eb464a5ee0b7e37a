/*
 * Shows a paged list of card briefs for the category passed in the "type" argument and opens a
 * detail screen when a row is tapped. onCreateView injects the views, reads the argument and
 * creates mDatas before initData and initView run. Each HTTP response is appended to mDatas, which
 * CardAdapter shares. mPageIndex and nextpage carry the paging state between calls:
 * pull-to-refresh resets them, and load-more continues from them.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.CardAdapter;
import com.my.true8.coom.BaseFragment;
import com.my.true8.model.CardBaseRetData;
import com.my.true8.model.CardBrief;
import com.my.true8.util.CoomUtil;
import com.my.true8.util.DateUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_cards_brief)
public class CardsBriefFragment extends BaseFragment implements XListView.IXListViewListener, CommunityFragment.IUpdateUi {

    @ViewInject(R.id.xl_content)
    private XListView xl_content;//列表展示

    private View mView;//当前视图
    private String type;//当前页面的tag
    private CardAdapter mAdapter;//适配器
    private List<CardBrief> mDatas;//数据源
    /**
     * mPageIndex is the page the next request will ask for. It goes up only after a successful
     * response.
     */
    private int mPageIndex = 1, mPerPageCount = 10;//当前页、每页条数
    /**
     * Holds the server's nextpage value. Requests are sent only while it equals 1.
     */
    private int nextpage = 1;//下一页判单
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = x.view().inject(this, inflater, container);
        getMyArguments(getArguments());
        mDatas = new ArrayList<>();
        initData();
        initView();
        return mView;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Index 0 takes the "latest" endpoint. Any other index queries the run endpoint, with the
        // index sent as "type".
        int index = CoomUtil.getTypeIndex(type);
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("page", mPageIndex));
        params.add(new KeyValue("perpage", mPerPageCount));
        if (index != 0) {//除最新外，按类型区分
            params.add(new KeyValue("fid", 2));
            params.add(new KeyValue("type", index));
            loadData("&c=list&a=run", params);//不是最新的情况
        } else {
            loadData("&c=list&a=latest", params);//最新
        }
    }

    private void loadData(String interfaceName, List<KeyValue> params) {
        // Once a response sets nextpage to something other than 1, load-more only shows a toast
        // until onRefresh resets it.
        if (nextpage == 1) {
            HttpWrapper.getData(getContext(), interfaceName, params, new HttpWrapper.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    CardBaseRetData data = GsonUtil.parseJsonString(result, CardBaseRetData.class);
                    if (data.getError_code() == 0) {
                        // Only the first item of page 1 becomes the header, and only when the page
                        // has at least two items.
                        if (mPageIndex == 1&&data.getData().size()>1) {
                            data.getData().get(0).setHeader(true);
                        }
                        mPageIndex++;
                        // With 10 items, indexes 4 and 9 are flagged as ads. With exactly 5 items,
                        // only index 4 is flagged, here as the last item.
                        if(data.getData().size()>5){
                            data.getData().get(4).setAd(true);
                        }
                        if (!data.getData().isEmpty()) {
                            data.getData().get(data.getData().size()-1).setAd(true);
                        }
                        mDatas.addAll(data.getData());
                        mAdapter.notifyDataSetChanged();
                        nextpage = data.getNextpage();
                    } else {
                        Toast.makeText(getActivity(), data.getError_msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取传入的参数
     */
    private void getMyArguments(Bundle arguments) {
        if (arguments != null) {
            type = (String) arguments.get("type");
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        xl_content.setPullRefreshEnable(true);
        xl_content.setPullLoadEnable(true);
        xl_content.setXListViewListener(this);
        xl_content.setRefreshTime(DateUtil.getTime());
        mAdapter = new CardAdapter(getActivity(), mDatas);
        xl_content.setAdapter(mAdapter);
        xl_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CardsDetailNewActivity.class);
                Bundle bundle = new Bundle();
                // Subtracting one makes list position 1 map to mDatas index 0.
                bundle.putString("tid",mDatas.get(position-1).getTid());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting the paging state before clearing lets initData fetch page 1 again even after
        // the last page was reached.
        nextpage = 1;
        mPageIndex = 1;
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        onLoad();
        initData();
    }

    @Override
    public void onLoadMore() {
        // The page index is not reset here, so the request asks for the page after the last one
        // loaded.
        onLoad();
        initData();
    }

    /**
     * Both indicators stop as soon as a request is issued, without waiting for its response.
     */
    private void onLoad() {
        xl_content.stopRefresh();
        xl_content.stopLoadMore();
        xl_content.setRefreshTime(DateUtil.getTime());
    }

    /**
     * 更新界面
     */
    @Override
    public void onUpdateUi() {
        // Refreshes only after onCreateView has created the list.
        if(mDatas!=null){
            onRefresh();
        }
    }
}
