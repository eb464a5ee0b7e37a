/*
 * Runs a screen for composing a post with a title, body text, a topic type chosen by radio button,
 * up to five attached images and emoji inserted into the body. onCreate reads the "type" extra,
 * initData cuts the flat emoji id array into pages of FACE_NUM, and initView binds the views and
 * builds the image strip, the emoji pager with its dots, and a layout listener that watches for
 * the soft keyboard. Gallery or camera results are downsampled, saved again as JPEG under MyPic on
 * external storage, added to imagePathList, and the strip is rebuilt. Posting uploads any images
 * first and then sends the post with the returned attachment ids; success closes the screen. The
 * emoji panel, the image strip and the keyboard push each other closed, and Back closes an open
 * panel before leaving.
 */
package com.my.true8.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.adapter.FaceAdapter;
import com.my.true8.adapter.ViewPagerAdapter;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.AttachInfo;
import com.my.true8.model.AttachPostRetData;
import com.my.true8.model.CardAddRetData;
import com.my.true8.model.ConstantValue;
import com.my.true8.util.ExpressionUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.ImageDispose;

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
 * 添加卡片的界面
 */
public class CardsAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Emoji per pager page: initData splits the flat id array by it, and the emoji click handler
     * multiplies by it to get back a flat index (page 1, position 3 gives index 24).
     */
    private static final int FACE_NUM = 21;
    private LinearLayout ll_pics = null; // 存放图片
    private HorizontalScrollView hsv_pics_container;
    /**
     * One inner list per emoji page, each holding up to FACE_NUM drawable ids in the same order as
     * ConstantValue.FACE_DRAWABLE_ARRAY.
     */
    private List<ArrayList<Integer>> mFaceDrawableList = new ArrayList<>();
    private Button btn_emotion, btn_pic;
    private RelativeLayout rl_face_choose = null;
    private ViewPager vp_face = null;
    /**
     * One GridView per emoji page, filled by initEmojiViewPager; initPoint makes one dot per entry
     * here, so it must run after the pager is built.
     */
    private ArrayList<View> mPageViews = new ArrayList<View>();
    private LinearLayout ll_point = null;
    /**
     * Indicator dots, index-aligned with mPageViews; drawPoint highlights the one at the selected
     * page.
     */
    private ArrayList<ImageView> mPointViews = new ArrayList<>();
    /**
     * Page the pager last reported as selected; the emoji click handler reads it to turn a grid
     * position into a flat emoji index.
     */
    private int mCurrFacePage = 0;
    private RadioGroup rg_type;
    private TextView tv_title, tv_post;
    private ImageView iv_back;
    private EditText et_title, et_content;
    private InputMethodManager mInputMethodManager = null;
    // 获取图片用到的静态参数
    public static final int GET_CONTENT = 11;
    /**
     * addImageView shows the add tile only while fewer paths than this are held, so at most five
     * images can be attached.
     */
    public static final int MAX_COUNT = 5;// 最大图片张数
    public static final int IMAGE_CAPTURE = 12;
    /**
     * Paths of the re-encoded JPEG copies in the order they were added; postAttach uploads all of
     * them, and a delete tile removes one by its position.
     */
    private ArrayList<String> imagePathList = new ArrayList<>();
    /**
     * Only the camera branch of onActivityResult writes this field, setting it to the MyPic
     * directory; the gallery branch declares a local variable of the same name that hides it.
     */
    private String path = "";
    /**
     * Topic type passed in by the caller; initView checks the radio button whose tag equals it.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards_add);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);// 通知栏背景颜色
        mTintManager.setStatusBarTintResource(R.color.color_purple);// 通知栏所需颜色
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra is cast to String, so a caller must put "type" as a String value.
            type = (String) bundle.get("type");
        }

        // initData must come first, because initView builds the emoji pager from
        // mFaceDrawableList.
        initData();
        initView();

        // Runtime permissions exist from API 23; only the first entry is checked, but when it is
        // missing both storage and camera are requested together.
        if (Build.VERSION.SDK_INT >= 23) {
            //验证是否许可权限
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS_STORAGE[0]) != PackageManager.PERMISSION_GRANTED) {
                startRequestPermission();
                Log.e("这里","权限请求成功");
            }
        }

    }
    /**
     * Permissions asked for at runtime; onCreate checks index 0 to decide whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA" };    private void startRequestPermission() {
        // 321 is the request code that identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE,
                321);
    }



    /**
     * Binds the views and wires the listeners; ll_pics must be bound before addImageView, and
     * initPoint must follow initEmojiViewPager because it counts the pages that method built.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The title bar text doubles as a back control: onClick finishes the activity when it is
        // tapped.
        tv_title.setText("发帖");
        tv_title.setOnClickListener(this);
        tv_post = (TextView) findViewById(R.id.tv_button1);
        tv_post.setText("发表");
        tv_post.setVisibility(View.VISIBLE);
        tv_post.setOnClickListener(this);
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        // With an empty type, this code checks no button; otherwise it checks the button whose tag
        // matches type, falling back to the first child when no tag matches.
        if (!TextUtils.isEmpty(type)) {
            // findViewWithTag compares tags with equals, so a button's tag must equal the type
            // string exactly, and the found view is assumed to be a RadioButton.
            if (rg_type.findViewWithTag(type) != null) {
                ((RadioButton) rg_type.findViewWithTag(type)).setChecked(true);
            } else {
                ((RadioButton) rg_type.getChildAt(0)).setChecked(true);
            }

        }
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_emotion = (Button) findViewById(R.id.btn_emotion);
        btn_emotion.setOnClickListener(this);
        btn_pic = (Button) findViewById(R.id.btn_pic);
        btn_pic.setOnClickListener(this);

        ll_pics = (LinearLayout) findViewById(R.id.ll_pics);
        hsv_pics_container = (HorizontalScrollView) findViewById(R.id.hsv_pics_container);
        // The list is empty at this point, so the strip starts with only the add tile.
        addImageView();
        rl_face_choose = (RelativeLayout) findViewById(R.id.rl_face_choose);
        vp_face = (ViewPager) findViewById(R.id.vp_faces);
        ll_point = (LinearLayout) findViewById(R.id.ll_point);
        initEmojiViewPager();
        initPoint();
        setListenerToRootView();

    }

    /**
     * Remembers whether the keyboard is taken to be open, so hideViews runs once when it opens and
     * not on every later layout pass.
     */
    boolean isOpened = false;
    public void setListenerToRootView() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                activityRootView.getWindowVisibleDisplayFrame(r);

                // Height covered by system UI and keyboard: root height minus the visible frame,
                // e.g. 1920 - 1100 = 820, which passes the 100 pixel test; the threshold is raw
                // pixels and is not scaled by density.
                int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
                    if(!isOpened){
                    	// Closing the emoji panel and image strip when the keyboard appears keeps
                    	// them from stacking on top of it.
                    	hideViews();
                    }
                    isOpened = true;
                } else if(isOpened) {
                	isOpened = false;
                }
            }
        });
    }


    /**
     * Starts a new inner list every FACE_NUM ids, and i / FACE_NUM picks the list to add to; 50
     * ids give pages of 21, 21 and 8, and an empty array gives no pages and no dots.
     */
    private void initData() {
        for (int i = 0; i < ConstantValue.FACE_DRAWABLE_ARRAY.length; i++) {
            if (i % FACE_NUM == 0) {
                ArrayList<Integer> faceIdList = new ArrayList<>();
                mFaceDrawableList.add(faceIdList);
            }
            mFaceDrawableList.get(i / FACE_NUM).add(ConstantValue.FACE_DRAWABLE_ARRAY[i]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_emotion:
                // Emoji go into et_content, so the button acts only while that field has focus;
                // opening the panel first closes the image strip and the keyboard.
                if (et_content.isFocused()) {
                    if (rl_face_choose.getVisibility() == View.VISIBLE) {
                        rl_face_choose.setVisibility(View.GONE);
                    } else {
                    	hideViews();
                    	hideKeyboard();
                        rl_face_choose.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.btn_pic:
                // Unlike the emoji button, the image strip toggles whatever field has focus.
                if (hsv_pics_container.getVisibility()==View.VISIBLE) {
                    hsv_pics_container.setVisibility(View.GONE);
                } else {
                	hideViews();
                	hideKeyboard();
                    hsv_pics_container.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.tv_title:
                finish();
                break;
            case R.id.tv_button1:
                // With images, the post is sent from the upload callback so it can carry the
                // attachment ids; otherwise it goes straight out with none.
                if (imagePathList.size() > 0) {
                    postAttach();
                } else {
                    postData();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Uses et_content's window token, which belongs to the activity window, so the keyboard is
     * hidden for whichever field in this window is being served.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_content.getWindowToken(),0);
    }

    /**
     * Uploads every path in imagePathList to the attach action with fid 2, the uid and a token
     * built for post/attach; only when error_code is 0 does it chain into postData with the
     * returned attachment list, otherwise it shows the server message and nothing is posted.
     */
    private void postAttach() {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("fid", "2"));
        params.add(new KeyValue("uid", ConstantValue.uid));
        params.add(new KeyValue("token", ConstantValue.getToken("post", "attach")));
        HttpWrapper.postFiles(mContext, "&c=post&a=attach", params, imagePathList,
                new HttpWrapper.HttpCallBack() {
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
     * Posts with no attachments by passing null to the full overload.
     */
    private void postData() {
        postData(null);
    }

    /**
     * Builds the form for the doadd action: forum id, topic type, title, body, one key per
     * attachment, then uid and a token built for post/doadd.
     */
    private void postData(List<AttachInfo> attachDatas) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("fid", "2"));
        // The value sent is the tag object of the checked radio button, the same tag initView
        // matched against type.
        params.add(new KeyValue("topictype", rg_type.findViewById(rg_type.getCheckedRadioButtonId()).getTag()));
        params.add(new KeyValue("atc_title", et_title.getText().toString()));
        params.add(new KeyValue("atc_content", et_content.getText().toString()));
        if (attachDatas != null && attachDatas.size() > 0) {
            for (AttachInfo info : attachDatas) {
                // Attachments travel in the key with an empty value: aids 15 and 16 give keys
                // "flashatt[15]" and "flashatt[16]".
                params.add(new KeyValue("flashatt[" + info.getAid() + "]", ""));
            }
        }
        params.add(new KeyValue("uid", ConstantValue.uid));
        params.add(new KeyValue("token", ConstantValue.getToken("post", "doadd")));

        HttpWrapper.postData(mContext, "&c=post&a=doadd", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                CardAddRetData data = GsonUtil.parseJsonString(result, CardAddRetData.class);
                if (data.getError_code() == 0) {
                    Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
                    // The form is cleared before finish, so the title, body and image list are
                    // empty even if the instance is shown again.
                    resetCardContent();// 重置界面
                    finish();
                } else {
                    Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    /**
     * Collapses the panels, clears both text fields and the path list, and rebuilds the strip down
     * to the add tile; the saved JPEG files stay on disk.
     */
    private void resetCardContent() {
    	hideViews();
        et_title.setText("");
        et_content.setText("");
        imagePathList.clear();
        addImageView();
    }


    // 获得图库或者相机图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick or capture changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            // Gallery pick: the content Uri is read twice through the ContentResolver, once for
            // size and once for pixels.
            if (requestCode == GET_CONTENT) {
                ContentResolver cr = this.getContentResolver();
                Uri uri = data.getData();
                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // This first pass fills only outWidth and outHeight in opt without allocating
                    // pixels, so getScale can set inSampleSize before the real decode.
                    opt.inJustDecodeBounds = true;
                    InputStream in = cr.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in,
                            null, opt);
                    in.close();
                    // getScale stores the sample size in opt; its return value is used here only
                    // for the log line.
                    int scale = getScale(opt);


                    opt.inJustDecodeBounds = false;
                    in = cr.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(in,
                            null, opt);
                    in.close();

                    Log.d("scale", "scale" + scale);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed decode or an IOException leaves bitmap null, and the pick is dropped
                // without touching the list.
                if (bitmap == null) {
                    return;
                }

                try {
                    // 保存图片到sd卡中
                    String filePath = Environment.getExternalStorageDirectory()
                            + "/MyPic";
                    File myFilePath = new File(filePath);
                    if (!myFilePath.exists()) {
                        myFilePath.mkdir();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // The copy is named by the current time in milliseconds, so each pick gets its own
                // file under MyPic.
                String path = String
                        .format(Environment.getExternalStorageDirectory()
                                        + "/MyPic/%d.jpg",
                                System.currentTimeMillis());
                Log.d("path", "scle" + path);
                File f = new File(path);
                try {
                    BufferedOutputStream os = new BufferedOutputStream(
                            new FileOutputStream(f));
                    // JPEG at quality 80, so the file later uploaded is this downsampled copy, not
                    // the picked original.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
                    os.flush();
                    os.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // On a write failure the method returns before the path is added, so the list
                    // never holds a file that was not written.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }


                imagePathList.add(path);
                // The strip decodes its thumbnails again from the saved files, so the in-memory
                // bitmap is freed first.
                bitmap.recycle();
                addImageView();
            } else if (requestCode == IMAGE_CAPTURE) {

                // Camera capture: the camera app wrote to the fixed temimage.jpg passed as
                // EXTRA_OUTPUT in getPic, so both decode passes read that file.
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temimage.jpg", opt);
                // The return value is ignored; the call matters because it sets opt.inSampleSize
                // for the next decode.
                getScale(opt);
                opt.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temimage.jpg", opt);
                // 获取图片的角度
                int degree = ImageDispose.readPictureDegree(Environment
                        .getExternalStorageDirectory() + "/temimage.jpg");
                // The angle read from the temp file is applied through
                // ImageDispose.rotatingImageView, and its result replaces bitmap before saving.
                bitmap = ImageDispose.rotatingImageView(degree, bitmap);
                try {
                    // 保存图片到sd卡中
                    path = Environment.getExternalStorageDirectory()
                            + "/MyPic";
                    File myFilePath = new File(path);
                    if (!myFilePath.exists()) {
                        myFilePath.mkdir();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // Each capture gets a new time-named file, while temimage.jpg is reused and
                // overwritten by the next capture.
                String filePath = path + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                File f = new File(filePath);
                try {
                    BufferedOutputStream os = new BufferedOutputStream(
                            new FileOutputStream(f));
                    // 这里进行压缩，80是压缩的百分比，压缩为原来的80%,并把结果输出到os流中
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

                // Same finish as the gallery branch: record the path, free the bitmap and rebuild
                // the strip.
                imagePathList.add(filePath);
                bitmap.recycle();
                addImageView();
            }
        }

    }

    /**
     * Picks a sample size from the width alone: width / 1024 in integer division, then 0 gives 1,
     * 1 gives 2, 2 gives 3, 3 gives 4 and 4 or more gives 5; a 3000 px wide image gives 2 and
     * inSampleSize 3, an 800 px one gives 0 and 1.
     */
    private int getScale(BitmapFactory.Options opt) {
        // 缩放比,由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int picWidth = opt.outWidth;
        int picHeight = opt.outHeight;

        Log.d("picWidth", "picWidth" + picWidth);
        Log.d("picHeight", "picHeight" + picHeight);

        int scale = picWidth / 1024;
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
     * Rebuilds the whole strip on each call: clears it, adds one tile per path with a delete icon
     * behind a confirm dialog, then appends the add tile while under MAX_COUNT; with five images
     * no add tile appears.
     */
    private void addImageView() {
        ll_pics.removeAllViews();
        for (int i = 0; i < imagePathList.size(); i++) {
            LayoutInflater factory = LayoutInflater.from(this);
            final View view = factory.inflate(R.layout.item_img_en, null);
            ImageView image = (ImageView) view.findViewById(R.id.iv_pic);
            ImageView delete = (ImageView) view.findViewById(R.id.iv_delete);
            // Each file is decoded at full size for its thumbnail, on every rebuild.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePathList.get(i));
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
            ll_pics.addView(view);
            // The captured index stays valid because every removal rebuilds the strip, giving each
            // tile its position afresh.
            final int index = i;
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(mContext).setTitle("提示")
                            .setMessage("确定删除此图片吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Only the path is dropped from the list; the file under MyPic
                                    // is left in place.
                                    imagePathList.remove(index);
                                    addImageView();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // nothing
                        }
                    }).show();
                }
            });

        }
        if (imagePathList.size() < MAX_COUNT) {
            // 添加一个按钮
            LayoutInflater factory = LayoutInflater.from(this);
            final View view = factory.inflate(R.layout.item_img_en, null);
            ImageView image = (ImageView) view.findViewById(R.id.iv_pic);
            // The add tile reuses the image item layout with its delete icon hidden.
            view.findViewById(R.id.iv_delete).setVisibility(View.GONE);
            image.setImageResource(R.mipmap.addimage);
            ll_pics.addView(view);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPic();

                }
            });
        }
    }

    private void getPic() {
        final String[] items = {"选取照片", "拍摄照片"};
        new AlertDialog.Builder(mContext).setTitle("操作")
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == 0) {
                            Intent intent = new Intent(
                                    Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*"); // 设置文件类型
                            startActivityForResult(intent, GET_CONTENT);
                        } else {
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri imageUri = Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(),
                                    "temimage.jpg"));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, IMAGE_CAPTURE);
                        }
                    }

                }).show();
    }


    /**
     * Builds one seven-column GridView per emoji page, so a full page of 21 shows as three rows,
     * and hands the pages to the pager.
     */
    private void initEmojiViewPager() {
        for (int i = 0; i < mFaceDrawableList.size(); i++) {
            GridView view = new GridView(mContext);
            FaceAdapter adapter = new FaceAdapter(mContext, mFaceDrawableList.get(i));
            view.setAdapter(adapter);
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(10, 0, 10, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            mPageViews.add(view);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bitmap bitmap = null;
                    // The flat index uses mCurrFacePage, which onPageSelected keeps equal to the
                    // page on screen; the decoded drawable is shrunk by ExpressionUtil.getSmall
                    // before it is shown inline.
                    bitmap = ExpressionUtil.getSmall(BitmapFactory
                            .decodeResource(getResources(),
                                    ConstantValue.FACE_DRAWABLE_ARRAY[mCurrFacePage * FACE_NUM
                                            + position]));
                    ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
                    String faceCode = null;
                    // Face codes are 1-based and padded to two digits: page 0 position 4 gives 5
                    // and "i_f05", page 1 position 3 gives 25 and "i_f25".
                    int posi = mCurrFacePage * FACE_NUM + position + 1;
                    if (posi < 10) {
                        faceCode = "i_f0" + posi;// face前缀名
                    } else {
                        faceCode = "i_f" + posi;
                    }
                    // The span draws the image over the code text, so et_content's plain text
                    // still holds the code and that is what postData sends.
                    SpannableString spannableString = new SpannableString(faceCode);
                    spannableString.setSpan(imageSpan, 0, faceCode.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    et_content.append(spannableString);
                }
            });
        }
        vp_face.setAdapter(new ViewPagerAdapter(mPageViews));
        vp_face.setCurrentItem(0);
        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Highlights the new page's dot and records the page for the click handler.
                drawPoint(position);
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
     * 表情页初始化点
     */
    private void initPoint() {
        // Adds one 16 by 16 pixel dot with 10 pixel side margins per page, marking the first as
        // selected to match the pager's starting item 0.
        for (int i = 0; i < mPageViews.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.shape_round_indicator_un);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
     * 绘制表情页点
     * @param index
     */
    private void drawPoint(int index) {
        // Exactly one dot, the one at index, gets the selected shape; an index outside the range
        // leaves all dots unselected.
        for (int i = 0; i < mPointViews.size(); i++) {
            if (index == i) {
                mPointViews.get(i).setBackgroundResource(R.drawable.shape_round_indicator);
            } else {
                mPointViews.get(i).setBackgroundResource(R.drawable.shape_round_indicator_un);
            }
        }
    }

    // 隐藏表情、图片选择等界面
    public void hideViews(){
        // Closes both the emoji panel and the image strip; the keyboard listener, both toolbar
        // buttons and Back call it.
        if (rl_face_choose.getVisibility()==View.VISIBLE) {
            rl_face_choose.setVisibility(View.GONE);
        }
        if (hsv_pics_container.getVisibility()==View.VISIBLE) {
        	hsv_pics_container.setVisibility(View.GONE);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event of a press is handled, and it is always consumed: an open
        // panel is closed, otherwise the normal back action runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (isViewsVisible()) {
            	hideViews();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True while either the emoji panel or the image strip is shown; Back uses it to decide
     * between closing a panel and leaving.
     */
    public boolean isViewsVisible(){
        return rl_face_choose.getVisibility()==View.VISIBLE || hsv_pics_container.getVisibility()==View.VISIBLE;
    }
}
