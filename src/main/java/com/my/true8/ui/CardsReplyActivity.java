/*
 * Shows one reply floor of a thread, with its author header, content and attachments, plus the
 * paged list of replies under it, and a reply box with an emoji panel and a banner ad. onCreate
 * takes tid/pid either from a parcelled CardDetail or from plain string extras; the latter marks
 * the screen as opened from a notification. It then splits the face drawables into pages, builds
 * the views and the emoji pager, and fetches the first page through getData. getData and refresh
 * share mPageIndex, nextpage and mDatas with the adapter. A successful post clears the box and
 * calls refresh, which reloads from page one.
 */
package com.my.true8.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.CardReplyAdapter;
import com.my.true8.adapter.FaceAdapter;
import com.my.true8.adapter.PicAdapter;
import com.my.true8.adapter.ViewPagerAdapter;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.AttachInfo;
import com.my.true8.model.CardBase;
import com.my.true8.model.CardDetail;
import com.my.true8.model.CardReplyData;
import com.my.true8.model.CardReplyRetData;
import com.my.true8.model.ConstantValue;
import com.my.true8.util.ExpressionUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.view.ChildListView;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CardsReplyActivity extends BaseActivity implements View.OnClickListener {

    private CardDetail mReceivedData;

    /**
     * Faces per emoji page; with the 7-column grid this gives 3 rows per page, and it also turns a
     * page and cell back into an index in ConstantValue.FACE_DRAWABLE_ARRAY.
     */
    private static final int FACE_NUM = 21;
    private ImageView iv_emoji;
    /**
     * One inner list of drawable ids per emoji page, filled by initData and read by
     * initEmojiViewPager, which builds one grid per entry.
     */
    private List<ArrayList<Integer>> mFaceDrawableList = new ArrayList<ArrayList<Integer>>();
    private RelativeLayout rl_face_choose = null;
    private ViewPager vp_face = null;
    private ArrayList<View> mPageViews = new ArrayList<>();

    private LinearLayout ll_point = null;
    private ArrayList<ImageView> mPointViews = new ArrayList<ImageView>();
    private int mCurrFacePage = 0; // 当前表情所在page页数
    private EditText et_reply;
    private TextView tv_title;
    private Button btn_post;
    private String type = "真心话";

    public ImageView iv_avatar;
    public TextView tv_name;
    public TextView tv_button2;
    private TextView tv_position;
    public TextView tv_time;
    private ImageView iv_gender;
    public TextView tv_reply;
    public TextView tv_content;
    public ChildListView clv_reply;
    public ChildListView clv_attaches;

    private CardReplyAdapter adapter = null;
    private List<CardBase> mDatas = new ArrayList<CardBase>();

    public TextView tv_more;
    public View ll_line_up;
    public View ll_line_down;
    /**
     * Next reply page to request; it goes up by one after each successful load and is reset to 1
     * by refresh.
     */
    private int mPageIndex = 1;
    private int mPerPageCount = 5;
    /**
     * Floor number shown as "N楼" in the header; it defaults to 1 when the extra is missing.
     */
    private int position;
    /**
     * Set only when no "detail" parcelable came in; it decides whether tv_button2 is bound and
     * shown.
     */
    private boolean isFromNotify;
    private FrameLayout fl_bannerContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_aply);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        mTintManager.setStatusBarTintResource(R.color.color_purple);
        Bundle bundle = getIntent().getExtras();
        // When there are no extras at all, tid, pid and append keep their "" initial values.
        if (bundle != null) {
            mReceivedData = bundle.getParcelable("detail");
            if (mReceivedData != null) {
                tid = mReceivedData.getTid();
                pid = mReceivedData.getPid();
            } else {
                isFromNotify = true;
                tid = bundle.getString("tid");
                pid = bundle.getString("pid");
            }
            position = bundle.getInt("position", 1);
            append = (String) bundle.get("append");
        }

        // initData has to run before initView, because initEmojiViewPager builds one page per list
        // that initData creates.
        initData();
        initView();
        // The draft text can only be put in after initView has bound et_reply; the cursor is moved
        // to its end.
        if (!TextUtils.isEmpty(append)) {
            et_reply.setText(append);
            et_reply.setSelection(et_reply.getText().toString().length());
        }
        getData();
    }

    /**
     * 初始化表情图片
     */
    private void initData() {
        for (int i = 0; i < ConstantValue.FACE_DRAWABLE_ARRAY.length; i++) {
            // A new page list starts at every multiple of FACE_NUM. With 45 faces, indexes 0–20 go
            // to page 0, 21–41 to page 1 and 42–44 to page 2, since i / 21 picks the page.
            if (i % FACE_NUM == 0) {
                ArrayList<Integer> faceIdList = new ArrayList<Integer>();
                mFaceDrawableList.add(faceIdList);
            }
            mFaceDrawableList.get(i / FACE_NUM).add(ConstantValue.FACE_DRAWABLE_ARRAY[i]);
        }
    }

    private String append = "";
    private String pid = "";
    private String tid = "";

    /**
     * Server-supplied paging flag; getData only sends a request while it is 1, and 0 hides the
     * "load more" row.
     */
    private int nextpage = 1;

    private void getData() {
        // Any other value, including 0 once the server reports the last page, ends in the "没有更多了"
        // toast and no request.
        if (nextpage == 1) {
            List<KeyValue> params = new ArrayList<KeyValue>();
            params.add(new KeyValue("page", mPageIndex));
            params.add(new KeyValue("tid", tid));
            params.add(new KeyValue("pid", pid));
            HttpWrapper.getData("&c=read&a=replylist", params, new HttpWrapper.HttpCallBack() {
                @Override
                public void onSuccess(String result) {
                    CardReplyData data = GsonUtil.parseJsonString(result, CardReplyData.class);
                    // Only error_code 0 counts as success; any other code shows the server's
                    // error_msg and leaves the paging state unchanged.
                    if (data.getError_code() == 0) {
                        mPageIndex++;
                        // The floor header is redrawn from data.getReply() on every successful
                        // page, not only the first.
                        initFloor(data.getReply());
                        mDatas.addAll(data.getReplydb());
                        adapter.notifyDataSetChanged();
                        nextpage = data.getNextpage();
                        if (nextpage == 0) {
                            tv_more.setVisibility(View.GONE);
                            ll_line_down.setVisibility(View.GONE);
                        } else {
                            tv_more.setVisibility(View.VISIBLE);
                            ll_line_down.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
                    }
                }

            });
        } else {
            Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 初始化 视图
     */
    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(type);
        tv_title.setOnClickListener(this);
        // tv_button2 is looked up only for the notification case, so its onClick branch can only
        // fire then.
        if (isFromNotify) {
            tv_button2 = (TextView) findViewById(R.id.tv_button2);
            tv_button2.setVisibility(View.VISIBLE);
            tv_button2.setOnClickListener(this);
        }
        initReplyContent();
        iv_emoji = (ImageView) findViewById(R.id.iv_emoji);
        iv_emoji.setOnClickListener(this);
        rl_face_choose = (RelativeLayout) findViewById(R.id.rl_face_choose);

        vp_face = (ViewPager) findViewById(R.id.vp_faces);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);

        initEmojiViewPager();
        initPoint();

        et_reply = (EditText) findViewById(R.id.et_reply);
        btn_post = (Button) findViewById(R.id.btn_post);
        btn_post.setOnClickListener(this);
        // The keyboard listener is attached after et_reply and the face panel exist, because its
        // callback hides that panel.
        setListenerToRootView();
        fl_bannerContainer = (FrameLayout) findViewById(R.id.fl_bannerContainer);
        // The banner is only created when the layout has a container for it.
        if (fl_bannerContainer != null) {
            initBanner(fl_bannerContainer);
        }
    }

    private void initBanner(final ViewGroup vp) {
        BannerAD bv = new BannerAD(this, vp, "hx", "C1012", new BannerADListener() {

            @Override
            public void onNoAD(AdError adError) {
                Log.i("AD_DEMO", "BannerNoAD，eCode=" + adError);
            }

            @Override
            public void onADPresent() {
                Log.i("AD_DEMO", "ONBannerReceive");
                // The container is made visible only once an ad is actually shown, so nothing
                // appears when onNoAD fires.
                vp.setVisibility(View.VISIBLE);
            }

            @Override
            public void onADClose() {
            }

            @Override
            public void onADClicked() {
            }
        });
        bv.loadAD();
    }

    private void initReplyContent() {
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_gender = (ImageView) findViewById(R.id.iv_gender);
        tv_reply = (TextView) findViewById(R.id.tv_reply);
        tv_content = (TextView) findViewById(R.id.tv_content);
        clv_reply = (ChildListView) findViewById(R.id.clv_reply);
        clv_attaches = (ChildListView) findViewById(R.id.clv_attaches);

        adapter = new CardReplyAdapter(CardsReplyActivity.this, mDatas);
        clv_reply.setAdapter(adapter);
        // Tapping reply on a row inserts "@username " at the cursor. For text "hello", cursor 2
        // and user "bob", the result is "he@bob llo" with the cursor at 2 + 5 = 7, right after the
        // mention.
        adapter.setOnDataExchange(new CardReplyAdapter.OnDataExchange() {
            @Override
            public void onReplyClick(CardBase data) {
                // 在光标处插入 @用户名
                String replyContent = et_reply.getText().toString();
                String append = "@" + data.getCreated_username() + " ";
                int index = et_reply.getSelectionStart();
                if (index < replyContent.length()) {
                    et_reply.setText(replyContent.substring(0, index) + append
                            + replyContent.substring(index, replyContent.length()));
                    et_reply.setSelection(append.length() + index);
                } else {
                    et_reply.setText(replyContent + append);
                    et_reply.setSelection(et_reply.getText().toString().length());
                }
            }
        });
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setVisibility(View.GONE);
        tv_more.setText("加载更多");
        tv_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This loads the next page only while nextpage is 1; otherwise getData just shows
                // the "no more" toast.
                getData();
                adapter.notifyDataSetChanged();
            }
        });
        // The divider starts hidden and getData shows it alongside tv_more when more pages exist.
        ll_line_down = (View) findViewById(R.id.ll_line_down);
        ll_line_down.setVisibility(View.GONE);
    }

    private void initFloor(final CardBase data) {
        if (data.getCreated_useravatar() != null) {
            // A timestamp query and setUseMemCache(false) make each bind fetch the avatar again
            // instead of reusing a cached copy. The default icon is used while loading, on
            // failure, and when the server sends no URL.
            String avatarUri = data.getCreated_useravatar() + "?random=" + System.currentTimeMillis();
            ImageOptions options;
            options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.defultico).setCircular(true)
                    .setFailureDrawableId(R.mipmap.defultico).setUseMemCache(false).build();
            x.image().bind(iv_avatar, avatarUri, options);
        } else {
            iv_avatar.setImageResource(R.mipmap.defultico);
        }
        // The avatar and the name both open TaMainPageActivity with the author's id as "spaceuid".
        iv_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaMainPageActivity.class);
                intent.putExtra("spaceuid", data.getCreated_userid());
                startActivity(intent);
            }
        });
        tv_name.setText(data.getCreated_username());
        tv_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaMainPageActivity.class);
                intent.putExtra("spaceuid", data.getCreated_userid());
                startActivity(intent);
            }
        });
        tv_time.setText(data.getCreated_time());
        tv_position.setText(position + "楼");
        // Male is the default icon; only the gender string "1" switches it to female, the same
        // code ChangeGenderActivity sends for woman.
        iv_gender.setImageResource(R.mipmap.ic_man);
        if (data.getCreated_usergender() != null && data.getCreated_usergender().equals("1")) {
            iv_gender.setImageResource(R.mipmap.ic_woman);
        }

        // Matches emoji codes such as "i_f05", the format initEmojiViewPager inserts, so
        // ExpressionUtil can turn them back into images.
        String zhengze = "i_f[0-9]{2}";
        SpannableString spannableString = null;
        String content = data.getContent();
        if (!TextUtils.isEmpty(content)) {
            try {
                spannableString = ExpressionUtil.getExpressionString(this, content, zhengze);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // If content is empty or parsing threw, spannableString is still null here.
        tv_content.setText(spannableString);
        PicAdapter picAdapter = new PicAdapter(mContext, data.getAttaches());
        clv_attaches.setAdapter(picAdapter);
    }

    /**
     * 键盘变化的事件
     */
    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that
                // area still visible.
                activityRootView.getWindowVisibleDisplayFrame(r);
                // The gap between the root view's height and the visible frame is taken as the
                // keyboard height; a gap over 100 pixels counts as the keyboard being open.
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) { // if more than 100 pixels, its
                    // probably a keyboard...
                    if (!isOpened) {
                        hideViews();
                    }
                    CardsReplyActivity.this.isOpened = true;
                } else if (CardsReplyActivity.this.isOpened == true) {
                    CardsReplyActivity.this.isOpened = false;
                }
            }
        });
    }

    /**
     * Keyboard state tracked by the layout listener, so hideViews runs once per opening.
     */
    boolean isOpened = false;

    /**
     * 初始化表情内容
     */
    private void initEmojiViewPager() {
        // Each page becomes one GridView; initPoint later makes one indicator dot per view
        // collected in mPageViews.
        for (int i = 0; i < mFaceDrawableList.size(); i++) {
            GridView view = new GridView(mContext);
            FaceAdapter adapter = new FaceAdapter(mContext, mFaceDrawableList.get(i));
            view.setAdapter(adapter);
            // 设置GridView的属性
            view.setNumColumns(7); // 一行显示几个
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1); // 水平
            view.setVerticalSpacing(1); // 垂直
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(10, 0, 10, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);

            mPageViews.add(view);

            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The face index is rebuilt from the current page and the cell, which relies
                    // on onPageSelected keeping mCurrFacePage up to date.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            ConstantValue.FACE_DRAWABLE_ARRAY[mCurrFacePage * FACE_NUM + position]);
                    bitmap = ExpressionUtil.getSmall(bitmap);

                    ImageSpan imageSpan = new ImageSpan(mContext, bitmap); // 用来替代指定文本段的一个image对象
                    String faceCode = null;
                    // The text code is 1-based and padded to two digits. Page 0, cell 4 gives 5,
                    // so "i_f05"; page 1, cell 3 gives 1·21 + 3 + 1 = 25, so "i_f25".
                    int posi = mCurrFacePage * FACE_NUM + position + 1;
                    if (posi < 10) {
                        faceCode = "i_f0" + posi;
                    } else {
                        faceCode = "i_f" + posi;
                    }
                    SpannableString spannableString = new SpannableString(faceCode);
                    // The image span covers the whole code, so the box shows the picture while
                    // getText().toString() in postData still sends the code text.
                    spannableString.setSpan(imageSpan, 0, faceCode.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    et_reply.append(spannableString);
                }
            });
        }
        vp_face.setAdapter(new ViewPagerAdapter(mPageViews));
        vp_face.setCurrentItem(0);
        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                drawPoint(position); // 焦点引导变化
                // This field is what the item click handler uses to work out which face was
                // tapped.
                mCurrFacePage = position;
                if (position == mPointViews.size() - 1 || position == 0) {
                    vp_face.setCurrentItem(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化表情下面的点点
     */
    private void initPoint() {
        // Must run after initEmojiViewPager, since it makes one dot per page view; the first dot
        // starts highlighted to match page 0.
        for (int i = 0; i < mPageViews.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.shape_round_indicator_un);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 16;
            layoutParams.height = 16;
            ll_point.addView(imageView, layoutParams);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.shape_round_indicator);
            }
            mPointViews.add(imageView);
        }
    }

    /**
     * 表情页切换时，切换点点
     */
    private void drawPoint(int index) {
        // Exactly one dot, the one at index, gets the selected shape; all others are reset.
        for (int i = 0; i < mPointViews.size(); i++) {
            if (index == i) {
                mPointViews.get(i).setBackgroundResource(R.drawable.shape_round_indicator);
            } else {
                mPointViews.get(i).setBackgroundResource(R.drawable.shape_round_indicator_un);
            }
        }
    }

    /**
     * 监听事件
     * 
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_emoji:
                // Opening the panel also hides the soft keyboard so the two don't cover the screen
                // at once; a second tap just closes it.
                if (rl_face_choose.getVisibility() == View.VISIBLE) {
                    rl_face_choose.setVisibility(View.GONE);
                } else {
                    hideViews();
                    hideKeyboard();
                    rl_face_choose.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_post:
                // Posting needs a logged-in user; otherwise the login screen opens and the text
                // stays in the box.
                if (ConstantValue.isLogin()) {
                    postData();
                } else {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.tv_title:
                finish();
                break;
            case R.id.tv_button2:
                Intent intent = new Intent(mContext, CardsDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tid", tid);
                // notifyFlag lets CardsDetailNewActivity know it was reached from a notification.
                bundle.putBoolean("notifyFlag", isFromNotify);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_reply.getWindowToken(), 0);// 关闭软键盘
    }

    private void postData() {
        postData(null);
    }

    /**
     * attachDatas is sent as JSON under "flashatt" only when non-null. The no-argument overload
     * passes null, so plain replies omit it.
     */
    private void postData(final List<AttachInfo> attachDatas) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("tid", tid));
        params.add(new KeyValue("pid", pid));
        params.add(new KeyValue("atc_content", et_reply.getText().toString()));
        if (attachDatas != null) {
            params.add(new KeyValue("flashatt", GsonUtil.createJsonString(attachDatas)));
        }
        params.add(new KeyValue("uid", ConstantValue.uid));
        // The token is built for the post/doreply action, which matches the endpoint called below.
        params.add(new KeyValue("token", ConstantValue.getToken("post", "doreply")));
        HttpWrapper.postData(mContext, "&c=post&a=doreply", params, new HttpWrapper.HttpCallBack() {

            @Override
            public void onSuccess(String result) {
                CardReplyRetData data = GsonUtil.parseJsonString(result, CardReplyRetData.class);
                if (data.getError_code() == 0) {
                    Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT).show();
                    // After a successful post the box is cleared and the whole list reloaded so
                    // the new reply shows up.
                    resetReplyContent();
                    refresh();
                } else {
                    Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void resetReplyContent() {
        hideViews();
        et_reply.setText("");
    }

    private void refresh() {
        // Both paging fields go back to 1 before getData, because after the last page nextpage is
        // 0 and getData would send no request. The old rows are cleared first so the reload
        // doesn't duplicate them.
        nextpage = 1;
        mPageIndex = 1;
        mDatas.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    /**
     * 隐藏表情面板
     */
    public void hideViews() {
        if (rl_face_choose.getVisibility() == View.VISIBLE)
            rl_face_choose.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open face panel; only when it is already closed does the screen
        // handle back as usual. Either way the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isViewsVisible()) {
                hideViews();
                return true;
            }
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isViewsVisible() {
        return rl_face_choose.getVisibility() == View.VISIBLE;
    }
}
