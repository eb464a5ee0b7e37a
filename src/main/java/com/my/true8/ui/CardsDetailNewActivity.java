/*
 * Shows a thread's posts as a paged list and lets a logged-in user post a reply with emoji and up
 * to five images. onCreate reads the thread id, initView wires the list, emoji pager, image strip,
 * keyboard listener and banner, and initData loads the first page through getCardData, which
 * appends to mDatas and keeps the server's nextpage flag. Posting goes btn_post → postAttach,
 * which uploads imagePathList, → postData, which sends the text plus attachment ids; on success
 * resetReplyContent and onRefresh reload from page one. The emoji panel and image strip share
 * hideViews, which is called by the toggles, the keyboard listener and the back key.
 */
package com.my.true8.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.CardDetailNewAdapter;
import com.my.true8.adapter.FaceAdapter;
import com.my.true8.adapter.ViewPagerAdapter;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.AttachInfo;
import com.my.true8.model.AttachPostRetData;
import com.my.true8.model.CardDetail;
import com.my.true8.model.CardDetailRetData;
import com.my.true8.model.CardReplyRetData;
import com.my.true8.model.ConstantValue;
import com.my.true8.util.DateUtil;
import com.my.true8.util.ExpressionUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.HttpWrapper.HttpCallBack;
import com.my.true8.util.ImageDispose;
import com.my.true8.view.XListView;
import com.my.true8.view.XListView.IXListViewListener;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

/**
 * 图文详情页
 */
public class CardsDetailNewActivity extends BaseActivity implements OnClickListener, IXListViewListener {
    /**
     * Renders mDatas; the same list object is changed in place before each notifyDataSetChanged,
     * so mDatas must not be reassigned.
     */
    private CardDetailNewAdapter mAdapter;
    private XListView xl_cardsdetail;
    private TextView tv_title;
    private ImageView iv_emoji;
    private ImageView iv_add;
    private Button btn_post;
    private EditText et_reply;
    private HorizontalScrollView hsv_pics_container;

    /**
     * Emoji per pager page; with the 7 grid columns set in initEmojiViewPager this gives 3 rows.
     * It also maps page and grid position back to a global emoji index, so changing it moves both
     * the paging and the face codes.
     */
    private static final int FACE_NUM = 21;
    /**
     * FACE_DRAWABLE_ARRAY split into chunks of FACE_NUM, one inner list per pager page, filled in
     * initView.
     */
    private List<ArrayList<Integer>> mFaceDrawableList = new ArrayList<ArrayList<Integer>>();
    private RelativeLayout rl_face_choose = null;
    // emoji表情的viewpager
    private ViewPager vp_face = null;
    // 显示每一页的GridView
    private ArrayList<View> mPageViews = new ArrayList<View>();
    // 表情下方用于标记不同position的point的LinearLayout
    private LinearLayout ll_point = null;
    // 保存每个point的引用
    private ArrayList<ImageView> mPointViews = new ArrayList<ImageView>();
    // 当前的显示页数
    private int mCurrFacePage = 0;

    /**
     * Holds one tile per chosen image plus the add tile; fully rebuilt by addImageView.
     */
    private LinearLayout ll_pics;

    /**
     * Paths of the JPEGs written in onActivityResult and uploaded by postAttach; the order matches
     * the thumbnails, so a tile's index is its list index.
     */
    private ArrayList<String> imagePathList = new ArrayList<String>();

    /**
     * Thread id from the "tid" extra; stays null when the intent has no extras.
     */
    private String tid;
    /**
     * Set to the image directory in the camera branch of onActivityResult and then used as the
     * prefix of the saved file name.
     */
    private String path = "";
    private List<CardDetail> mDatas = new ArrayList<CardDetail>();
    /**
     * Page number of the next request; advanced only after a successful response.
     */
    private int mPageIndex = 1;
    private int mPerPageCount = 10;


    /*****************************
     * 上传图片
     *******************************/
    public static final int MAX_COUNT = 5;//最多选择5张图片
    /**
     * Paging flag from the last response; getCardData sends a request only while it equals 1, and
     * onRefresh sets it back to 1.
     */
    private int nextpage = 1;
	private FrameLayout fl_bannerContainer;


    /**
     * The tid must be read before initData, because the request sends it, and initView must run
     * first, because the response callback writes to tv_title and mAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail_new);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
        mTintManager.setStatusBarTintResource(R.color.color_purple);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            this.tid = bundle.getString("tid");
        }
        initView();
        initData();
    }

    protected void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        xl_cardsdetail = (XListView) findViewById(R.id.xl_cardsdetail);
        // Pull-to-refresh is off, so in this class onRefresh is reached only from postData after a
        // reply succeeds.
        xl_cardsdetail.setPullRefreshEnable(false);
        xl_cardsdetail.setPullLoadEnable(true);
        xl_cardsdetail.setXListViewListener(this);
        xl_cardsdetail.setRefreshTime(DateUtil.getTime());
        mAdapter = new CardDetailNewAdapter(this, mDatas);
        xl_cardsdetail.setAdapter(mAdapter);

        // A new inner list starts whenever i % FACE_NUM == 0, so get(i / FACE_NUM) always exists;
        // e.g. 45 drawables give pages of 21, 21 and 3.
        for (int i = 0; i < ConstantValue.FACE_DRAWABLE_ARRAY.length; i++) {
            if (i % FACE_NUM == 0) {
                ArrayList<Integer> faceIdList = new ArrayList<>();
                mFaceDrawableList.add(faceIdList);
            }
            mFaceDrawableList.get(i / FACE_NUM).add(ConstantValue.FACE_DRAWABLE_ARRAY[i]);

        }

        iv_emoji = (ImageView) findViewById(R.id.iv_emoji);
        iv_emoji.setOnClickListener(this);
        rl_face_choose = (RelativeLayout) findViewById(R.id.rl_face_choose);
        vp_face = (ViewPager) findViewById(R.id.vp_faces);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        // initEmojiViewPager must run before initPoint, since initPoint makes one dot per entry in
        // mPageViews.
        initEmojiViewPager();
        initPoint();

        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setOnClickListener(this);
        ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
        hsv_pics_container = (HorizontalScrollView) findViewById(R.id.hsv_pics_container);
        // The first call, with an empty list, shows only the add tile.
        addImageView();

        et_reply = (EditText) findViewById(R.id.et_reply);
        btn_post = (Button) findViewById(R.id.btn_post);
        btn_post.setOnClickListener(this);

        setListenerToRootView();
        
       
        // The banner is only loaded when the layout contains the container.
        fl_bannerContainer = (FrameLayout) this.findViewById(R.id.fl_bannerContainer); 
        if (fl_bannerContainer != null) { 
            this.initBanner(fl_bannerContainer); 
        } 
    }

    /**
     * Creates a banner bound to the container; the container is made visible only in onADPresent,
     * and a missing ad is only logged.
     */
    private void initBanner(final ViewGroup vp) {
    	BannerAD bv = new BannerAD(this, vp, "YOUR_APP_ID", "YOUR_POS_ID", new BannerADListener() {  
    		@Override  
    		public void onNoAD(AdError adError) {  
    			Log.i("AD_DEMO", "BannerNoAD\uff0ceCode=" + adError);  
    		}  
    		@Override  
    		public void onADPresent() {  
    			Log.i("AD_DEMO", "ONBannerReceive");  
    			vp.setVisibility(View.VISIBLE);
    		} 
    		@Override 
    		public void onADClicked() {
    		}
    		@Override 
    		public void onADClose() {}  

    	}); 
    	bv.loadAD(); 
    }
    
    /**
     * Keyboard state seen at the last layout pass, so hideViews runs once when the keyboard opens
     * instead of on every layout pass while it stays open.
     */
    boolean isOpened = false;

    /**
     * Watches every global layout of the content view and infers keyboard visibility from how much
     * of the window is covered.
     */
    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                activityRootView.getWindowVisibleDisplayFrame(r);

                // Root height minus visible frame height; e.g. a 1920 px root with a visible frame
                // of 0..1100 gives 820, above the 100 px threshold, so the keyboard counts as
                // shown.
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...

                    //ok now we know the keyboard is up...
                    if (!isOpened) {
                        // Closes the emoji panel and image strip when the keyboard appears so they
                        // are not shown together with it.
                        hideViews();
                    }
                    isOpened = true;
                } else if (isOpened == true) {
                    //ok now we know the keyboard is down...
                    isOpened = false;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        nextpage = 1;
        mPageIndex = 1;
        mDatas.clear();
        mAdapter.notifyDataSetChanged();
        // The list's loading indicator is stopped before the request starts, not when its response
        // arrives.
        onLoad();
        getCardData();
    }

    @Override
    public void onLoadMore() {
        // Requests the next page; getCardData itself decides whether there is one.
        onLoad();
        getCardData();
    }

    /**
     * Ends any refresh or load-more animation and stamps the refresh time.
     */
    private void onLoad() {
        xl_cardsdetail.stopRefresh();
        xl_cardsdetail.stopLoadMore();

        xl_cardsdetail.setRefreshTime(DateUtil.getTime());
    }

    @Override
    public void onClick(View v) {
        // Each toggle closes the other panel and the keyboard before it shows its own, and closes
        // its own panel if already open.
        switch (v.getId()) {
            case R.id.iv_emoji:
                if (rl_face_choose.getVisibility() == View.VISIBLE) {
                    rl_face_choose.setVisibility(View.GONE);
                } else {
                    hideViews();
                    hideKeyboard();
                    rl_face_choose.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_post:
                // Without login nothing is sent; the login screen opens instead.
                if (ConstantValue.isLogin()) {
                    // With images, they are uploaded first and the reply is sent from the upload
                    // callback; otherwise the reply is sent directly.
                    if (imagePathList.size() > 0) {
                        postAttach();
                    } else {
                        postData();
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_add:
                if (hsv_pics_container.getVisibility() == View.VISIBLE) {
                    hsv_pics_container.setVisibility(View.GONE);
                } else {
                    hideViews();
                    hideKeyboard();
                    hsv_pics_container.setVisibility(View.VISIBLE);
                }
                break;
            // The title acts as a back button.
            case R.id.tv_title:
                finish();
                break;
        }
    }

    private void hideKeyboard() {
        // Uses the reply field's window token, so the keyboard is hidden for this window whichever
        // view has focus.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_reply.getWindowToken(), 0);
    }

    private void initData() {
        getCardData();
    }

    private void getCardData() {
        // Any nextpage other than 1 means the server reported no further page; a "没有更多了" toast is
        // shown and no request is made.
        if (nextpage == 1) {
            List<KeyValue> params = new ArrayList<KeyValue>();
            params.add(new KeyValue("page", mPageIndex));
            params.add(new KeyValue("perpage", mPerPageCount));
            params.add(new KeyValue("tid", tid));

            HttpWrapper.getData(this, "&c=read&a=run", params, new HttpCallBack() {

                @Override
                public void onSuccess(String result) {
                    CardDetailRetData data = GsonUtil.parseJsonString(result, CardDetailRetData.class);
                    // On error_code 0 the page index advances, the items are appended, the reply
                    // count is copied onto the first record, nextpage is stored and the title is
                    // set; otherwise the server's message is toasted.
                    if (data.getError_code() == 0) {
                        mPageIndex++;
                        mDatas.addAll(data.getReads());
                        // The total reply count is always written to the first element of mDatas,
                        // so later pages overwrite the same record.
                        mDatas.get(0).setReplies(String.valueOf(data.getReplies()));
                        mAdapter.notifyDataSetChanged();
                        nextpage = data.getNextpage();
                        tv_title.setText(data.getForum().getTopic_type_name());
                    } else {
                        Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
        }
    }

    // _______________________________以下为表情相关代码_____________________________________//

    private void initEmojiViewPager() {
        // Builds one grid page per chunk of mFaceDrawableList, then binds the pages to the pager
        // and tracks the selected page for click mapping.
        for (int i = 0; i < mFaceDrawableList.size(); i++) {
            GridView gv = new GridView(mContext);
            FaceAdapter adapter = new FaceAdapter(mContext, mFaceDrawableList.get(i));
            gv.setAdapter(adapter);
            // 7 columns by 3 rows fills exactly the FACE_NUM slots of a page.
            gv.setNumColumns(7);
            gv.setBackgroundColor(Color.TRANSPARENT);
            gv.setHorizontalSpacing(1);
            gv.setVerticalSpacing(1);
            gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            gv.setCacheColorHint(0);
            gv.setPadding(10, 0, 10, 0);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            gv.setGravity(Gravity.CENTER);

            mPageViews.add(gv);

            gv.setOnItemClickListener(new OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position is turned into a global index using the current page; e.g.
                    // page 1, position 4 gives 1 * 21 + 4 = 25. This relies on mCurrFacePage being
                    // kept in step by onPageSelected.
                    Bitmap bitmap = ExpressionUtil.getSmall(
                            BitmapFactory.decodeResource(getResources(), ConstantValue.FACE_DRAWABLE_ARRAY[mCurrFacePage * FACE_NUM + position]));

                    ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
                    // Face codes are 1-based and padded to two digits: index 25 gives posi 26 and
                    // "i_f26", index 3 gives posi 4 and "i_f04".
                    int posi = mCurrFacePage * FACE_NUM + position + 1;
                    String faceCode;
                    if (posi < 10) {
                        faceCode = "i_f0" + posi;
                    } else {
                        faceCode = "i_f" + posi;
                    }
                    SpannableString spannableString = new SpannableString(faceCode);
                    // The image span covers the whole code, so the field shows the picture while
                    // the text sent by postData still holds the code.
                    spannableString.setSpan(imageSpan, 0, faceCode.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    et_reply.append(spannableString);
                }
            });
        }
        vp_face.setAdapter(new ViewPagerAdapter(mPageViews));
        vp_face.setCurrentItem(0);
        vp_face.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The dots and mCurrFacePage are both updated here; emoji clicks read
                // mCurrFacePage to find the right drawable.
                drawPoint(position);
                // 记录当前页数
                mCurrFacePage = position;
                // On the first or last page the pager is set again to the same position.
                if (position == mPointViews.size() - 1 || position == 0) {
                    vp_face.setCurrentItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initPoint() {
        // One 16 by 16 px dot with 10 px side margins per pager page; only the first starts
        // highlighted, matching setCurrentItem(0).
        for (int i = 0; i < mPageViews.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.shape_round_indicator_un);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
     * Highlights the dot at index and clears all others.
     */
    private void drawPoint(int index) {
        for (int i = 0; i < mPointViews.size(); i++) {
            if (index == i) {
                mPointViews.get(i).setBackgroundResource(R.drawable.shape_round_indicator);
            } else {
                mPointViews.get(i).setBackgroundResource(R.drawable.shape_round_indicator_un);
            }
        }
    }

    /**
     * Uploads every file in imagePathList with fid 2, the user id and a post/attach token; on
     * success the returned attachment list goes to postData, on error the message is toasted and
     * no reply is sent.
     */
    private void postAttach() {
        List<KeyValue> params = new ArrayList<KeyValue>();
        params.add(new KeyValue("fid", "2"));
        params.add(new KeyValue("uid", ConstantValue.uid));
        params.add(new KeyValue("token", ConstantValue.getToken("post", "attach")));
        HttpWrapper.postFiles(mContext, "&c=post&a=attach", params, imagePathList, new HttpCallBack() {

            @Override
            public void onSuccess(String result) {
                AttachPostRetData data = GsonUtil.parseJsonString(result, AttachPostRetData.class);
                if (data.getError_code() == 0) {
                    postData(data.getData());
                } else {
                    Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends a reply without attachments.
     */
    private void postData() {
        postData(null);
    }

    private void postData(List<AttachInfo> attachDatas) {
        List<KeyValue> params = new ArrayList<KeyValue>();
        // Uses the tid of the first loaded record when there is one, else the tid from the intent.
        params.add(new KeyValue("tid", mDatas != null && !mDatas.isEmpty() ? mDatas.get(0).getTid() : tid));
        params.add(new KeyValue("atc_content", et_reply.getText().toString()));
        if (attachDatas != null && attachDatas.size() > 0) {
            for (AttachInfo info : attachDatas) {
                // Each attachment adds a key with an empty value, e.g. aid 17 gives
                // "flashatt[17]".
                params.add(new KeyValue("flashatt[" + info.getAid() + "]", ""));
            }
        }
        params.add(new KeyValue("uid", ConstantValue.uid));
        // The token is made for the post/doreply action, unlike the post/attach token used for the
        // upload.
        params.add(new KeyValue("token", ConstantValue.getToken("post", "doreply")));
        HttpWrapper.postData(mContext, "&c=post&a=doreply", params, new HttpCallBack() {

            @Override
            public void onSuccess(String result) {
                CardReplyRetData data = GsonUtil.parseJsonString(result, CardReplyRetData.class);
                if (data.getError_code() == 0) {
                    Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT).show();
                    // Clears the text, images and panels, then reloads the thread from page one.
                    resetReplyContent();
                    onRefresh();
                } else {
                    Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void resetReplyContent() {
        // Closes the panels, empties the field and image list, and rebuilds the strip so only the
        // add tile remains.
        hideViews();
        et_reply.setText("");
        imagePathList.clear();
        addImageView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bitmap bitmap = null;
            if (requestCode == GET_CONTENT) {
                ContentResolver cr = getContentResolver();
                Uri uri = data.getData();
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // Two-pass decode: the bounds-only pass fills outWidth and outHeight without a
                    // bitmap, getScale sets inSampleSize from them, and the stream is reopened
                    // because the first pass consumed it.
                    opt.inJustDecodeBounds = true;
                    InputStream in = cr.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in, null, opt);
                    in.close();
                    int scale = getScale(opt);
                    opt.inJustDecodeBounds = false;
                    in = cr.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in, null, opt);
                    in.close();
                    Log.d("scale", "scale" + scale);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If decoding failed, nothing is saved or added.
                if (bitmap == null) {
                    return;
                }
                try {

                    // Makes sure the MyPic folder exists; mkdir creates only that last level.
                    String filePath = Environment.getExternalStorageDirectory()
                            + "/MyPic";
                    File myFilePath = new File(filePath);
                    if (!myFilePath.exists()) {
                        myFilePath.mkdir();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The file name is the current millisecond count, e.g. "/MyPic/<millis>.jpg".
                String path = String.format(
                        Environment.getExternalStorageDirectory()
                                + "/MyPic" + "/%d.jpg",
                        System.currentTimeMillis());
                Log.d("path", "scle" + path);

                File f = new File(path);
                try {
                    BufferedOutputStream os = new BufferedOutputStream(
                            new FileOutputStream(f));
                    // The chosen image is re-encoded as JPEG at quality 80 before upload.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    os.flush();
                    os.close();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                // The path is recorded only after the file was written; the bitmap is recycled
                // because addImageView decodes the thumbnail from the file.
                imagePathList.add(path);
                bitmap.recycle();
                addImageView();
            } else if (requestCode == IMAGE_CAPTURE) {
                // Reads the file that the camera wrote to the path given as EXTRA_OUTPUT in
                // getPic.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                bitmap = BitmapFactory.decodeFile(Environment
                        .getExternalStorageDirectory() + "/temimage.jpg", opt);
                getScale(opt);

                opt.inJustDecodeBounds = false;
                Bitmap capturedBitmap = BitmapFactory.decodeFile(Environment
                        .getExternalStorageDirectory()
                        + "/temimage.jpg", opt);
                // The angle from readPictureDegree on the photo file is passed with the decoded
                // bitmap to rotatingImageView, and its result is what gets saved.
                int degree = ImageDispose
                        .readPictureDegree(Environment
                                .getExternalStorageDirectory() + "/temimage.jpg");
                bitmap = ImageDispose.rotatingImageView(degree, capturedBitmap);

                try {
                    // Sets the field path to the directory; the local path below shadows it and
                    // builds the file name from this.path.
                    path = Environment.getExternalStorageDirectory()
                            + "/MyPic";
                    File myFilePath = new File(path);
                    if (!myFilePath.exists()) {
                        myFilePath.mkdir();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String path = this.path + "/"
                        + String.valueOf(System.currentTimeMillis())
                        + ".jpg";

                File f = new File(path);
                try {
                    BufferedOutputStream os = new BufferedOutputStream(
                            new FileOutputStream(f));
                    // Saved the same way as the gallery branch: JPEG at quality 80 under a
                    // millisecond name.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    os.flush();
                    os.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                imagePathList.add(path);
                bitmap.recycle();
                addImageView();
            }
        }
    }


    /*****************************
     * 上传图片
     *******************************/
    public static final int GET_CONTENT = 11;// 图片从相册选择的标志
    /**
     * Request codes passed to startActivityForResult in getPic and matched in onActivityResult,
     * beside GET_CONTENT above.
     */
    public static final int IMAGE_CAPTURE = 12;// 图片拍摄的标志.

    /**
     * Only width is used: scale = width / 1024. Widths of 800, 1500, 2500 and 5000 px give scale
     * 0, 1, 2 and 4 and inSampleSize 1, 2, 3 and 5. The return value is only logged or ignored by
     * callers; the effect is through opt.
     */
    private int getScale(BitmapFactory.Options opt) {
        int scale;
        int picWidth = opt.outWidth;
        int picHeight = opt.outHeight;
        Log.d("picWidth", "picWidth" + picWidth);
        Log.d("picHeight", "picHeight" + picHeight);

        scale = picWidth / 1024;

        if (scale < 1) {
            opt.inSampleSize = 1;
        } else if (scale >= 1 && scale < 2) {
            opt.inSampleSize = 2;
        } else if (scale >= 2 && scale < 3) {
            opt.inSampleSize = 3;
        } else if (scale >= 3 && scale < 4) {
            opt.inSampleSize = 4;
        } else if (scale >= 4) {
            opt.inSampleSize = 5;
        }
        return scale;
    }

    /**
     * Rebuilds the strip from scratch: one tile with a delete button per stored path, then an add
     * tile while fewer than MAX_COUNT images are chosen.
     */
    private void addImageView() {

        ll_pics.removeAllViews();
        for (int a = 0; a < imagePathList.size(); a++) {
            LayoutInflater factory = LayoutInflater.from(this);
            final View view = factory.inflate(R.layout.item_img_en, null);

            ImageView image = (ImageView) view.findViewById(R.id.iv_pic);
            ImageView delete = (ImageView) view.findViewById(R.id.iv_delete);
            // Decodes the saved file at full size for the thumbnail.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePathList.get(a));
            image.setImageBitmap(bitmap);

            image.setVisibility(View.VISIBLE);
            ll_pics.addView(view);

            // The captured index stays valid because every deletion rebuilds the whole strip,
            // renumbering the tiles.
            final int index = a;
            delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("确定删除此图片吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    imagePathList.remove(index);
                                    addImageView();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            });
        }
        // Hiding the add tile at five images is what caps the selection at MAX_COUNT.
        if(imagePathList.size() < MAX_COUNT){
        	LayoutInflater factory = LayoutInflater.from(this);
        	final View view = factory.inflate(R.layout.item_img_en, null);
        	
        	ImageView image = (ImageView) view.findViewById(R.id.iv_pic);
        	ImageView delete = (ImageView) view.findViewById(R.id.iv_delete);
        	delete.setVisibility(View.GONE);
        	image.setImageResource(R.mipmap.addimage);
        	
        	ll_pics.addView(view);
        	
        	image.setOnClickListener(new OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			getPic();
        		}
        	});
        }
    }

    /**
     * Offers two choices: item 0 opens a gallery picker, any other opens the camera.
     */
    private void getPic() {

        String[] items = new String[]{"选取照片", "拍摄照片"};
        new AlertDialog.Builder(mContext)
                .setTitle("操作")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {

                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, GET_CONTENT);
                        } else {

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定调用相机拍照后照片的储存路径
                            Uri imageUri = Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), "temimage.jpg"));
                            // The camera always writes to the same temimage.jpg, so each capture
                            // overwrites the last before onActivityResult copies it into MyPic.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, IMAGE_CAPTURE);
                        }
                    }
                })
                .show();
    }

    /**
     * Hides both the emoji panel and the image strip; used by the toggles, the keyboard listener,
     * reset and the back key.
     */
    public void hideViews() {
        if (rl_face_choose.getVisibility() == View.VISIBLE) {
            rl_face_choose.setVisibility(View.GONE);
        }
        if (hsv_pics_container.getVisibility() == View.VISIBLE) {
            hsv_pics_container.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // A first, non-repeated back press closes any open panel; with none open it runs normal
        // back handling. Either way the event is consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (isViewsVisible()) {
                hideViews();
            } else {
                onBackPressed();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * True when the emoji panel or the image strip is shown.
     */
    public boolean isViewsVisible() {
        return rl_face_choose.getVisibility() == View.VISIBLE || hsv_pics_container.getVisibility() == View.VISIBLE;
    }
}
