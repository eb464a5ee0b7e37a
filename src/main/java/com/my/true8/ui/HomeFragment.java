/*
 * Lists recommended users for a chosen gender on the home tab, with shortcut images that open
 * other screens. The gender is kept in preferences under "gender": initView restores it and sets
 * the selector image, the two halves of the selector change it, and loadData sends it to the
 * server. A successful reply replaces the contents of datas and refreshes the adapter, while an
 * error code shows the server's message in a toast. The list reloads on every onResume and on each
 * gender change.
 */
package com.my.true8.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.RecommendAdapter;
import com.my.true8.coom.BaseFragment;
import com.my.true8.model.RecommendUserRetData;
import com.my.true8.model.UserDetailInfo;
import com.my.true8.ui.im.ChatRoomListNewActivity;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

public class HomeFragment extends BaseFragment {

    private View view;

    private View v_left,v_right;
    private ImageView iv_selector;
    private ListView lv_recommend;
    private RecommendAdapter adapter;

    private View v_hearder;
    private ImageView iv_multi,iv_offline,iv_community,iv_weixin;

    private List<UserDetailInfo> datas = new ArrayList<>();
    /**
     * 0 shows the man image and 1 the woman image; loadData sends the value as the gender
     * parameter.
     */
    private int gender = 0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params in fragment_home are not
        // resolved against a container.
        view = inflater.inflate(R.layout.fragment_home, null);
        initView();
        return view;

    }
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void initView() {
        lv_recommend = (ListView) view.findViewById(R.id.lv_recommend);
        adapter = new RecommendAdapter(datas);
        lv_recommend.setAdapter(adapter);
        lv_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped row in datas by position and passes that user's uid to
                // TaMainPageActivity as the spaceuid extra.
                startActivity(new Intent(getActivity(),TaMainPageActivity.class).putExtra("spaceuid",datas.get(position).getUid()));
            }
        });

        v_hearder = view.findViewById(R.id.v_hearder);
        v_hearder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onViewClick(v);
            }
        });

        iv_multi = (ImageView) view.findViewById(R.id.iv_multi);
        iv_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });
        iv_offline = (ImageView)view.findViewById(R.id.iv_offline);
        iv_offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });
        iv_community = (ImageView)view.findViewById(R.id.iv_community);
        iv_community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });
        iv_weixin = (ImageView) view.findViewById(R.id.iv_weixin);
        iv_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });

        v_left = view.findViewById(R.id.v_left);
        v_right = view.findViewById(R.id.v_right);
        iv_selector = (ImageView) view.findViewById(R.id.iv_selector);

        v_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the side already chosen does nothing; a change updates the image, the
                // stored preference and the field, in that order, before reloading.
                if(gender != 0) {
                    iv_selector.setImageResource(R.mipmap.select_man);
                    SPUtils.put(getContext(),"gender",0);
                    gender = 0;
                    loadData();
                }
            }
        });

        v_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(gender != 1) {
                    iv_selector.setImageResource(R.mipmap.select_woman);
                    SPUtils.put(getContext(),"gender",1);
                    gender = 1;
                    loadData();
                }
            }
        });

        // Runs before onResume, so the first loadData already uses the stored gender; the default
        // 0 applies when nothing was saved.
        gender = (int)SPUtils.get(getContext(),"gender",0);
        if(gender == 0) {
            iv_selector.setImageResource(R.mipmap.select_man);
        }else {
            iv_selector.setImageResource(R.mipmap.select_woman);
        }
    }

    private void loadData() {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("gender",gender));
        // The action string and the single gender pair go to HttpWrapper; only the success
        // callback is overridden here.
        HttpWrapper.getData(getContext(), "&c=user&a=getRecommedUser", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                RecommendUserRetData data = GsonUtil.parseJsonString(result, RecommendUserRetData.class);
                // Error code 0 counts as success: the list is cleared and refilled in place rather
                // than replaced, then the adapter is notified; any other code keeps the old rows
                // and shows error_msg.
                if(data.getError_code() == 0) {
                    if(datas != null && datas.size() >0) {
                        datas.clear();
                    }
                    datas.addAll(data.getData());
                    adapter.notifyDataSetChanged();
                }else {
                    Toast.makeText(getActivity(),data.getError_msg(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Routes clicks by view id: v_hearder and iv_weixin both open WCPlayActivity, and ids not
     * listed are ignored.
     */
    public void onViewClick(View v) {

        switch (v.getId()) {
            case R.id.v_hearder:
            case R.id.iv_weixin:
                startActivity(new Intent(getActivity(),WCPlayActivity.class));
                break;
            case R.id.iv_community:
                startActivity(new Intent(getActivity(),CommunityActivity.class));
                break;
            case R.id.iv_multi:
                startActivity(new Intent(getActivity(),ChatRoomListNewActivity.class));
                break;
            case R.id.iv_offline:
                startActivity(new Intent(getActivity(),GameActivity.class));
                break;

        }
    }
}
