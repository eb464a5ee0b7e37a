package com.my.true8.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.TaMainPageData;
import com.my.true8.model.UserDetailPlus;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 自己的主页
 *
 */

public class MainPageActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;

	private ImageView iv_realicon;
	private TextView tv_username, tv_last_login,tv_intro;
	private TextView tv_post_num, tv_popularity,tv_rank;
	private TextView tv_praise_num, tv_despise_num, tv_escape_num;

	private int mPageIndex = 1;
	private int mPerPageCount = 3;


	private UserDetailPlus userInfo;//user


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);

		// 使颜色能够和title融合
		mTintManager.setStatusBarTintColor(Color.TRANSPARENT);

		mTintManager.setStatusBarTintResource(R.color.color_purple);

		initView();
		getData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的主页");
		tv_title.setOnClickListener(this);

		iv_realicon = (ImageView) findViewById(R.id.iv_realicon);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_last_login = (TextView) findViewById(R.id.tv_last_login);
		tv_intro = (TextView) findViewById(R.id.tv_intro);
		tv_intro = (TextView) findViewById(R.id.tv_intro);

		tv_post_num = (TextView) findViewById(R.id.tv_post_num);
		tv_post_num.setOnClickListener(this);
		tv_popularity = (TextView) findViewById(R.id.tv_popularity);
		tv_rank = (TextView) findViewById(R.id.tv_rank);

		tv_praise_num = (TextView) findViewById(R.id.tv_praise_num);
		tv_despise_num = (TextView) findViewById(R.id.tv_despise_num);
		tv_escape_num = (TextView) findViewById(R.id.tv_escape_num);
	}

	public void getData() {

		List<KeyValue> params = new ArrayList<KeyValue>();
		params.add(new KeyValue("spaceuid", ConstantValue.uid));
		params.add(new KeyValue("page", mPageIndex));
		params.add(new KeyValue("perpage", mPerPageCount));
		params.add(new KeyValue("uid", ConstantValue.uid));
		params.add(new KeyValue("token", ConstantValue.getToken("u", "run")));

		HttpWrapper.getData("&c=u&a=run", params,
				new HttpWrapper.HttpCallBack() {
					@Override
					public void onSuccess(String result) {

						TaMainPageData oData = GsonUtil.parseJsonString(result,
								TaMainPageData.class);
						if (oData.getError_code() == 0) {

							userInfo = oData.getInfo();


							if(userInfo.getAvatar()!= null){
								String avatarUri = userInfo.getAvatar();
								ImageOptions imageOption = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.defultico).setCircular(true).setFailureDrawableId(R.mipmap.defultico).setUseMemCache(false).build();
								x.image().bind(iv_realicon,avatarUri,imageOption);
							}else{
								iv_realicon.setImageResource(R.mipmap.defultico);
							}


							tv_username.setText(userInfo.getUsername());

							if (userInfo.getGender().equals("男")) {
								Drawable drawable = getApplicationContext()
										.getResources().getDrawable(R.mipmap.ic_man);
								// / 这一步必须要做,否则不会显示.
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth()*5 / 4, drawable.getMinimumHeight()*5 / 4);
								tv_username.setCompoundDrawables(null, null,
										drawable, null);
							} else {
								Drawable drawable = getApplicationContext()
										.getResources().getDrawable(R.mipmap.ic_woman);
								// / 这一步必须要做,否则不会显示.
								drawable.setBounds(0, 0,
										drawable.getMinimumWidth()*5 / 4, drawable.getMinimumHeight()*5 / 4);
								tv_username.setCompoundDrawables(null, null,
										drawable, null);
							}

							tv_last_login.setText(userInfo.getLastvisit());

							tv_intro.setText(userInfo.getProfile());


							tv_post_num.setText(userInfo.getPostnum() + "条");
							tv_popularity.setText(userInfo.getPopularity());
							tv_rank.setText(userInfo.getUserlv());

							tv_praise_num.setText(userInfo.getPraisednum());
							tv_despise_num.setText(userInfo.getDespisenum());
							tv_escape_num.setText(userInfo.getEscapenum());

						} else {
							Toast.makeText(mContext, oData.getError_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.tv_title:// 返回
			finish();
			break;


		default:
			break;
		}
	}


}
