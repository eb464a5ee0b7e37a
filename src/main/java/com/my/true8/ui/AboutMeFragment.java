/*
 * Personal centre tab that shows either a login prompt or the logged-in user's name, avatar and
 * menu rows, rechecking login state on every resume. While logged in, each resume refetches user
 * details from the server into userInfo, which later row clicks depend on. Changing the avatar
 * runs as a chain: a first bottom dialog, a second one choosing camera or album, a system crop
 * screen, a saved PNG file, an upload and then the new image. The separate results arrive in
 * onActivityResult and are told apart by request code. The hosting tab activity pushes unread
 * notification counts through onReceiveNotify, which drive the red dot.
 */
package com.my.true8.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.model.AvatarData;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.UserDetailInfo;
import com.my.true8.model.UserDetailInfoRetData;
import com.my.true8.util.BitmapUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 个人中心
 */
public class AboutMeFragment extends Fragment implements View.OnClickListener, MainTabbarActivity.NotifyListener {
    public String tag = getClass().getSimpleName();
    /**
     * Request codes for onActivityResult: TAKE_PHOTO and SELECT_IMAGE both lead on to cropping,
     * and only IMAGE_CUT leads to saving and uploading.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int SELECT_IMAGE = 2;
    private static final int IMAGE_CUT = 3;
    private View myView;
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_realicon;
    private TextView tv_username;
    private LinearLayout ll_mainpage;
    private LinearLayout ll_subject;
    private LinearLayout ll_favor;
    private LinearLayout ll_setting;
    private Button btn_account_manage;
    private RelativeLayout rl_notify;
    private View v_dot;

    private Button btn_login;
    private RelativeLayout rl_nologin;
    private RelativeLayout rl_login;
    /**
     * Set when the camera is chosen and kept, because the camera result can come back with null
     * data and the photo must then be found through this file instead.
     */
    private Uri imageUri;
    private String token = "";
    /**
     * Stays null until the first successful loadUserInfo; until then the subject row does nothing
     * and account management receives null.
     */
    private UserDetailInfo userInfo = null;
    /**
     * Compared as a string, where "0" means no unread items; it is kept so onResume can restore
     * the dot after the view is rebuilt.
     */
    private String notifyCount = "0";

    /**
     * Both permissions are requested together, but only the first, storage, is checked before
     * asking.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        myView = inflater.inflate(R.layout.fragment_aboutme, container, false);
        initView(myView);

        // Runtime permission checks apply only from API 23; on older systems permissions are
        // granted at install.
        if(Build.VERSION.SDK_INT>=23){
            int storagePermission = ContextCompat.checkSelfPermission(getActivity(), PERMISSIONS_STORAGE[0]);
            if(storagePermission != PackageManager.PERMISSION_GRANTED){
                // The request goes through the activity with code 121, so its result is delivered
                // to the hosting activity, not to this fragment.
                startRequestPermission();
                Log.e("这里","权限请求成功");
            }
        }
        return myView;
    }
    private void startRequestPermission() {
        ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, 121);
    }

    private void initView(View myView) {
        iv_back = (ImageView) myView.findViewById(R.id.iv_back);
        // The header shows only the plain title: the back button is hidden and the title's
        // compound drawables are cleared.
        iv_back.setVisibility(View.GONE);
        tv_title = (TextView) myView.findViewById(R.id.tv_title);
        tv_title.setText("我的");
        tv_title.setCompoundDrawables(null, null, null, null);
        rl_notify = (RelativeLayout) myView.findViewById(R.id.rl_notify);
        rl_notify.setOnClickListener(this);
        v_dot = myView.findViewById(R.id.v_dot);
        iv_realicon = (ImageView) myView.findViewById(R.id.iv_realicon);
        iv_realicon.setOnClickListener(this);
        tv_username = (TextView) myView.findViewById(R.id.tv_username);

        rl_nologin = (RelativeLayout) myView.findViewById(R.id.rl_nologin);
        rl_login = (RelativeLayout) myView.findViewById(R.id.rl_login);
        btn_account_manage = (Button) myView.findViewById(R.id.btn_account_manage);
        btn_account_manage.setOnClickListener(this);
        btn_login = (Button) myView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        ll_mainpage = (LinearLayout) myView.findViewById(R.id.ll_mainpage);
        ll_mainpage.setOnClickListener(this);
        ll_subject = (LinearLayout) myView.findViewById(R.id.ll_subject);
        ll_subject.setOnClickListener(this);
        ll_favor = (LinearLayout) myView.findViewById(R.id.ll_favor);
        ll_favor.setOnClickListener(this);
        ll_setting = (LinearLayout) myView.findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(this);


    }
    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back from login or logout switches the panels, and a
        // logged-in user's details are fetched again each time.
        if (ConstantValue.isLogin()) {
            rl_nologin.setVisibility(View.GONE);
            rl_login.setVisibility(View.VISIBLE);
            loadUserInfo();
            rl_notify.setVisibility(View.VISIBLE);
            // Any count other than exactly "0", such as "5", shows the dot.
            if (!notifyCount.equals("0")) {
                v_dot.setVisibility(View.VISIBLE);
            } else {
                v_dot.setVisibility(View.GONE);
            }
        } else {
            rl_nologin.setVisibility(View.VISIBLE);
            rl_login.setVisibility(View.GONE);
            rl_notify.setVisibility(View.GONE);
        }
    }
    private void loadUserInfo() {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("uid", ConstantValue.uid));
        // The token is built from the controller and action pair of this request, here "my" and
        // "run"; the avatar upload uses "my" and "avatar".
        params.add(new KeyValue("token", ConstantValue.getToken("my", "run")));
        HttpWrapper.getData( "&c=my&a=run", params, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                UserDetailInfoRetData data = GsonUtil.parseJsonString(result, UserDetailInfoRetData.class);
                // A non-zero error code shows the server message in a toast and leaves the name
                // and avatar as they were.
                if (data.getError_code() == 0) {
                    userInfo = data.getData();
                    tv_username.setText(userInfo.getUsername());
                    // A null avatar falls back to the default icon; otherwise the memory cache is
                    // off, so each bind reloads the image rather than reusing a cached bitmap for
                    // the same URL.
                    if (userInfo.getAvatar() != null) {
                        String avatarUri = userInfo.getAvatar();
                        ImageOptions options = new ImageOptions.Builder()
                                .setLoadingDrawableId(R.mipmap.defultico)//加载中默认显示图片
                                .setCircular(true)//设置图片显示为圆形
                                .setFailureDrawableId(R.mipmap.defultico)//加载失败后默认显示图片
                                .setUseMemCache(false)
                                .build();
                        x.image().bind(iv_realicon, avatarUri, options);
                    } else {
                        iv_realicon.setImageResource(R.mipmap.defultico);
                    }
                } else {
                    Toast.makeText(getActivity(), data.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_realicon:

                // This first dialog offers only change or cancel; choosing change opens the second
                // dialog with camera and album.
                changeFaceDialog(getActivity());

                break;
            case R.id.btn_account_manage:
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                // userInfo is null here if the detail request has not yet succeeded.
                intent.putExtra("userInfo", userInfo);
                startActivity(intent);
                break;
            case R.id.btn_login:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.ll_mainpage:
                if (ConstantValue.isLogin()) {
                    startActivity(new Intent(getActivity(), MainPageActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_subject:
                if (ConstantValue.isLogin()) {
                    // A tap before details have loaded does nothing; gender "男" is sent as "0" and
                    // any other value as "1".
                    if (userInfo != null)
                        startActivity(new Intent(getActivity(), MyCardsActivity.class).putExtra("gender", userInfo.getGender().equals("男") ? "0" : "1"));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_favor:
                if (ConstantValue.isLogin()) {
                    startActivity(new Intent(getActivity(), MyFavorsActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_setting:
                // Settings and notifications open without a login check, though the notification
                // row is visible only while logged in.
                startActivity(new Intent(getActivity(), com.my.true8.ui.SettingActivity.class));
                break;
            case R.id.rl_notify:
                startActivity(new Intent(getActivity(), com.my.true8.ui.NotifyActivity.class));
                break;
			default:
                break;
		}
	}


    private void changeFaceDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_face_select, null);
        // Both dialogs use the same setup: shown first, then the window is pinned to the bottom
        // with wrap-content size and a slide animation before the content view is set.
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.TranslateAnimation);
        window.setContentView(view);

        RelativeLayout changeLayout = (RelativeLayout) view.findViewById(R.id.rl_select_face_change);
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The follow-up dialog is built on getActivity(), not on the context passed in.
                changeFaceTypeDialog(getActivity());
            }
        });
        RelativeLayout changeCancel = (RelativeLayout) view.findViewById(R.id.rl_cancel);
        changeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private void changeFaceTypeDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_face_select_type, null);
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.TranslateAnimation);
        window.setContentView(view);

        RelativeLayout photo = (RelativeLayout) view.findViewById(R.id.rl_select_face_photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera writes the full photo to the fixed file face.png under
                // LOCAL_FACE_PATH, replacing the previous one each time.
                File imageFile = new File(ConstantValue.LOCAL_FACE_PATH + "face.png");
                imageUri = Uri.fromFile(imageFile);
                Intent intent = new Intent();
                intent.setAction("android.media.action.IMAGE_CAPTURE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, TAKE_PHOTO);
            }
        });
        RelativeLayout changeLayout = (RelativeLayout) view.findViewById(R.id.rl_select_face_from_album);
        changeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Any app that returns image content can serve the pick; its content Uri comes
                // back in the result data.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_IMAGE);
            }
        });
        RelativeLayout changeCancel = (RelativeLayout) view.findViewById(R.id.rl_select_type_cancel);
        changeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results are ignored at every step, so the chain simply stops.
        if(resultCode==Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == SELECT_IMAGE) {
                    Uri url = data.getData();
                    cutImage(url);
                } else if (requestCode == IMAGE_CUT) {
                    // With "return-data" set in cutImage, the cropped bitmap arrives inline under
                    // the "data" extra; the upload runs only if saving it as ownFace.png succeeds.
                    Bitmap bitmap = data.getExtras().getParcelable("data");
                    String fileName = "ownFace.png";
                    if (BitmapUtil.saveFile(bitmap, fileName, ConstantValue.LOCAL_FACE_PATH)) {
                        postAvatar(ConstantValue.LOCAL_FACE_PATH + fileName);
                    }
                } else if (requestCode == TAKE_PHOTO) {
                    // The camera result is cropped from the stored imageUri whether or not data is
                    // null, since the photo was written to that file.
                    cutImage(imageUri);
                }
            } else {
                // A camera that writes to EXTRA_OUTPUT may return no data intent, so this branch
                // still crops the saved file.
                if (requestCode == TAKE_PHOTO) {
                    cutImage(imageUri);
                }
            }
        }
    }
        private void cutImage(Uri url) {

        String photo_url = url.toString();
        if (photo_url.contains("content://com.android.providers.media.documents")) {
            String[] photo_split = photo_url.split("%3A");
            url = Uri.parse("content://media/external/images/media/" + photo_split[1]);
        }
        // The crop asks for a 1:1 square scaled to 200 by 200 pixels in PNG, with face detection
        // off and the bitmap returned inline.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(url, "image/*");
        // crop设置在开启的intent中显示的view可以剪裁
        intent.putExtra("crop", "circle");
        // aspectX,aspectY 是宽高的比例,这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat", "PNG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true); // true:不返回uri，false：返回uri
        startActivityForResult(intent, IMAGE_CUT);
    }

    private void postAvatar(String fileName) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("fid", "2"));
        params.add(new KeyValue("uid", ConstantValue.uid));
        params.add(new KeyValue("token", ConstantValue.getToken("my", "avatar")));
        HttpWrapper.postFile(getActivity(), "&c=my&a=avatar", params, fileName, new HttpWrapper.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                AvatarData data = GsonUtil.parseJsonString(result, AvatarData.class);
                // On success the cached userInfo also takes the new avatar, so account management
                // opened later gets it.
                if (data.getError_code() == 0) {
                    if (userInfo != null) {
                        userInfo.setAvatar(data.getAvatar());
                    }
                    if (data.getAvatar() != null) {
                        // The new avatar URL is also saved under "avatar" through SPUtils before
                        // the image view is rebound.
                        SPUtils.put(getContext(), "avatar", data.getAvatar());
                        String avatarUri = data.getAvatar();

                        ImageOptions options = new ImageOptions.Builder()
                                .setLoadingDrawableId(R.mipmap.defultico)//加载中默认显示图片
                                .setCircular(true)//设置图片显示为圆形
                                .setFailureDrawableId(R.mipmap.defultico)//加载失败后默认显示图片
                                .setUseMemCache(false)
                                .build();
                        x.image().bind(iv_realicon, avatarUri, options);

                    } else {
                        iv_realicon.setImageResource(R.mipmap.defultico);
                    }
                } else {
                    Toast.makeText(getActivity(), data.getError_msg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onReceiveNotify(String count) {

        // The count is stored even before the view exists, when v_dot is still null; onResume then
        // applies it to the dot.
        notifyCount = count;
        if (v_dot != null) {
            if (count.equals("0")) {
                v_dot.setVisibility(View.GONE);
            } else {
                v_dot.setVisibility(View.VISIBLE);
            }
        }
    }
}
