/*
 * Shows and edits the current user's account: the profile is fetched from the server into text and
 * avatar views, and password, nickname, gender and intro edits run in separate screens whose
 * results update those views. The avatar is changed through a chain: camera or gallery, then the
 * system crop screen, then saving a PNG and uploading it. Each startActivityForResult call uses a
 * distinct request code that onActivityResult routes to its branch, and imageUri must be set
 * before the camera starts. The "type" extra decides whether the bottom button logs out (clearing
 * stored credentials and the IM session) or only closes the screen.
 */
package com.my.true8.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.my.true8.R;
import com.my.true8.coom.BaseActivity;
import com.my.true8.model.AvatarData;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.UserDetailInfo;
import com.my.true8.model.UserDetailInfoRetData;
import com.my.true8.model.im.FriendshipInfo;
import com.my.true8.util.BitmapUtil;
import com.my.true8.util.GsonUtil;
import com.my.true8.util.HttpWrapper;
import com.my.true8.util.HttpWrapper.HttpCallBack;
import com.my.true8.util.SPUtils;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AccountManageActivity extends BaseActivity implements OnClickListener{

    private ImageView iv_back;
    private TextView tv_title;
    /** 更换密码 */
	private LinearLayout ll_change_psw;
	/** 更换昵称 */
	private LinearLayout ll_change_nickname;
	private TextView tv_change_nickname;
	/** 性别更改 */
	private LinearLayout ll_change_gender;
	private TextView tv_gender;
	/** 简介 */
	private TextView tv_edit_intro;
	private TextView tv_intro;
	/** 退出登陆 */
	private Button btn_logout;
	
	private ImageView iv_realicon;
	private TextView tv_username;
	
	/**
	 * Filled only when loadUserInfo gets error_code 0, so it stays null until then and on failure;
	 * postAvatar checks for null before writing to it.
	 */
	private UserDetailInfo userInfo;
	
	/**
	 * Request codes; each one must stay distinct so onActivityResult can tell which launched
	 * screen is answering.
	 */
	private static final int TAKE_PHOTO = 1;//拍照  
    private static final int SELECT_IMAGE = 2;//选择图片  
    private static final int IMAGE_CUT = 3;//图片裁剪  
    private static final int CHANGE_PROFILE = 4;//修改简介
    private static final int CHANGE_GENDER=5;//修改性别
    private static final int CHANGE_NICKNAME=6;//修改昵称
    /**
     * Set just before the camera is launched. The later TAKE_PHOTO result crops from this URI,
     * whether or not that result carries data.
     */
    private Uri imageUri;//图片地址  
    /** 0:按钮为退出登录  >=1:按钮为保存  2:提示修改昵称 */
    private int type=0;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        mTintManager.setStatusBarTintColor(Color.TRANSPARENT);
		mTintManager.setStatusBarTintResource(R.color.color_purple);
        // Runs after setContentView because initView looks up views in the inflated layout.
        initView();
	}

	private void initView() {
		// Without extras, or without the key, type stays 0 and the button keeps its logout role.
		// For example, type 2 relabels the button and also colours and shakes the nickname row to
		// prompt a nickname change.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			type = bundle.getInt("type",0);
		}
		
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("账号管理");
		tv_title.setOnClickListener(this);
		ll_change_psw=(LinearLayout) findViewById(R.id.ll_change_psw);
		ll_change_psw.setOnClickListener(this);
		ll_change_gender=(LinearLayout) findViewById(R.id.ll_change_gender);
		ll_change_gender.setOnClickListener(this);
		tv_gender=(TextView) findViewById(R.id.tv_gender);
		tv_intro=(TextView)findViewById(R.id.tv_intro);
		tv_edit_intro = (TextView) findViewById(R.id.tv_edit_intro);
		tv_edit_intro.setOnClickListener(this);
		btn_logout=(Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		iv_realicon=(ImageView) findViewById(R.id.iv_realicon);
		iv_realicon.setOnClickListener(this);
		tv_username=(TextView) findViewById(R.id.tv_username);
		
		ll_change_nickname=(LinearLayout)findViewById(R.id.ll_change_nickname);
		tv_change_nickname=(TextView)findViewById(R.id.tv_change_nickname);
		ll_change_nickname.setOnClickListener(this);
		
		// Both 1 and 2 turn the logout button into a save button, which then only finishes the
		// screen.
		if(type>=1){
			btn_logout.setText("保存");
		}
		if(type==2){
			tv_change_nickname.setTextColor(getResources().getColor(R.color.color_purple));
			Animation shakeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.shake_s);
			tv_change_nickname.startAnimation(shakeAnimation);
		}
		
		// Called last because its callback writes into the views bound above.
		loadUserInfo();
	}
	
	/**
	 * 获取性别值
	 * @param index 0：男；1：女
	 */
	private String getGenderValue(String index) {
		// Any value but "1", including "0" or an unexpected code, yields 男; a null index would
		// throw, so callers check for empty first.
		return index.equals("1") ? "女" : "男";
	}
	
	@Override
	public void onClick(View v) {
		// Only the intro case uses these; the other cases build their intents inline.
		Intent intent = null;
		Bundle bundle = null;
		
		switch (v.getId()) {
		case R.id.iv_realicon:
			changeFaceDialog(this);
			break;
		case R.id.ll_change_psw://更换密码
			startActivity(new Intent(mContext,ChangePswActivity.class));
			break;
		case R.id.ll_change_nickname://更换昵称
			startActivityForResult(new Intent(mContext,ChangeNicknameActivity.class),CHANGE_NICKNAME);
			break;
		case R.id.ll_change_gender://更换性别
			startActivityForResult(new Intent(mContext,ChangeGenderActivity.class),CHANGE_GENDER);
			break;

		case R.id.tv_edit_intro://编辑简介
			intent = new Intent(mContext,EditIntroActivity.class);
			bundle = new Bundle();
			// The current intro text is passed so the editor opens with it, and the edited text
			// comes back under CHANGE_PROFILE.
			bundle.putString("intro", tv_intro.getText().toString());
			intent.putExtras(bundle);
			startActivityForResult(intent,CHANGE_PROFILE);
			break;

			case R.id.btn_logout:
			// Logout mode: uid and uhash are removed from preferences and memory before the IM
			// check, so they stay cleared even if the IM logout below fails. With no stored
			// usersig or no IM login user, the IM logout is skipped and the login screen opens at
			// once.
			if (type == 0){
				SPUtils.remove(mContext,"uhash");
				SPUtils.remove(mContext,"uid");
				ConstantValue.uid="";
				ConstantValue.uhash="";

				if(TextUtils.isEmpty((String)SPUtils.get(mContext,"usersig",""))||TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())){
					
					startActivity(new Intent(mContext, LoginActivity.class));
					finish();
				}else {
				logout();}
			}else {
				// Save mode sends nothing; each edit was already handled by its own screen, so
				// this only closes.
				finish();
			}
			break;
		case R.id.iv_back:
			finish();
			break;
			case R.id.tv_title:
				finish();
				break;
		}
	}

	//登出
	void logout(){
		// The dialog cannot be dismissed by touching outside it and is closed in both callbacks,
		// blocking input while the IM logout runs.
		final ProgressDialog pd=new ProgressDialog(mContext);
		pd.setMessage("正在登出");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		TIMManager.getInstance().logout(new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
                // On failure the user stays here and usersig is kept, so a later tap tries the IM
                // logout again.
                pd.dismiss();
				Toast.makeText(mContext,"logout failed. code: " + code + " errmsg: " + desc,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {
				pd.dismiss();
				// usersig is removed only after a successful IM logout; the cached message and
				// friendship data are cleared before returning to login.
				SPUtils.remove(mContext,"usersig");
				MessageEvent.getInstance().clear();
				FriendshipInfo.getInstance().clear();
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
			}
		});
	}
	
	/**
	 * 加载用户信息
	 */
	private void loadUserInfo(){
		// The token is built from the same "my"/"run" pair that names the request in the URL.
		List<KeyValue> params = new ArrayList<KeyValue>();
		params.add(new KeyValue("uid", ConstantValue.uid));
		params.add(new KeyValue("token", ConstantValue.getToken("my","run")));
		HttpWrapper.getData(mContext, "&c=my&a=run", params, new HttpCallBack(){

			@Override
			public void onSuccess(String result) {
				UserDetailInfoRetData data = GsonUtil.parseJsonString(result, UserDetailInfoRetData.class);
				// error_code 0 means success; any other code shows the server's error_msg instead.
				if(data.getError_code() == 0){//请求成功
					userInfo = data.getData();
					
					tv_username.setText(userInfo.getUsername());	
					if(userInfo.getAvatar() != null){
						// Adding the current milliseconds makes each load a new URL (e.g.
						// "…/a.png?random=12345"), which, together with setUseMemCache(false),
						// stops a replaced avatar stored at the same address from showing from
						// cache.
						String avatarUrl = userInfo.getAvatar()+"?random="+System.currentTimeMillis();
						ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.defultico).setCircular(true).setFailureDrawableId(R.mipmap.defultico).setUseMemCache(false).build();
						x.image().bind(iv_realicon,avatarUrl,options);
					}
					else
						iv_realicon.setImageResource(R.mipmap.defultico);
					
					// An empty gender leaves the layout's default text, while an empty profile
					// clears the intro field explicitly.
					if(!TextUtils.isEmpty(userInfo.getGender()))
						tv_gender.setText(userInfo.getGender());
					if(!TextUtils.isEmpty(userInfo.getProfile()))
						tv_intro.setText(userInfo.getProfile());
					else
						tv_intro.setText("");
				}else{
					Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	
	/**
	 * 更改用户头像
	 */
	private void changeFaceDialog(Context context) {
        View view = LayoutInflater.from(context)  
                .inflate(R.layout.dialog_face_select, null);  
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);  
        // The dialog is shown before its window is sized, positioned at the bottom and given its
        // content view.
        dialog.show();  

        Window window = dialog.getWindow();  
        // 设置显示动画  
        window.setGravity(Gravity.BOTTOM);  
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
        window.setWindowAnimations(R.style.TranslateAnimation);  
        window.setContentView(view);  
  
        RelativeLayout changeLayout = (RelativeLayout) view  
                .findViewById(R.id.rl_select_face_change);  
        changeLayout.setOnClickListener(new OnClickListener() {  
  
            @Override  
            public void onClick(View v) {  
               dialog.dismiss();
               // The first dialog closes before the second one, which offers camera or album,
               // opens, so only one sheet is visible.
               changeFaceTypeDialog(mContext);
            }  
        });  
  
        RelativeLayout changeCancel = (RelativeLayout) view  
                .findViewById(R.id.rl_cancel);  
        changeCancel.setOnClickListener(new OnClickListener() {  
  
            @Override  
            public void onClick(View v) {  
                dialog.dismiss();  
            }  
        });  
    }  
    /** 
     * 选择上传头像方式（拍照或从图库中选择） 
     *  
     */  
    private void changeFaceTypeDialog(Context context) {  
        View view = LayoutInflater.from(context)  
                .inflate(R.layout.dialog_face_select_type, null);  
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);  
        dialog.show();  
  
        Window window = dialog.getWindow();  
        // 设置显示动画  
        window.setGravity(Gravity.BOTTOM);  
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
        window.setWindowAnimations(R.style.TranslateAnimation);  
        window.setContentView(view);  
  
        RelativeLayout changeLayout = (RelativeLayout) view  
                .findViewById(R.id.rl_select_face_photo);  
        changeLayout.setOnClickListener(new OnClickListener() {  
  
            @Override  
            public void onClick(View v) {  
                dialog.dismiss();  
                //拍照  
                File imageFile = new File(ConstantValue.LOCAL_FACE_PATH+"face.png");  
                imageUri = Uri.fromFile(imageFile);  
                Intent intent = new Intent();  
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);  
                intent.addCategory(Intent.CATEGORY_DEFAULT);  
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
                startActivityForResult(intent, TAKE_PHOTO);  
            }  
        });  
  
        RelativeLayout albumLayout = (RelativeLayout) view  
                .findViewById(R.id.rl_select_face_from_album);  
        albumLayout.setOnClickListener(new OnClickListener() {  
  
            @Override  
            public void onClick(View v) {  
                dialog.dismiss();  
                // 选择图片  
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
                intent.setType("image/*");  
                startActivityForResult(intent, SELECT_IMAGE);  
  
            }  
        });  
  
        RelativeLayout changeCancel = (RelativeLayout) view  
                .findViewById(R.id.rl_select_type_cancel);  
        changeCancel.setOnClickListener(new OnClickListener() {  
  
            @Override  
            public void onClick(View v) {  
                dialog.dismiss();  
            }  
        });  
    }
    
    /** 
     * 处理拍照、选图、裁剪及各修改页面的返回结果 
     */  
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // When the camera is given EXTRA_OUTPUT it may return no data Intent or one, so TAKE_PHOTO
        // is handled in both branches, and it reads the URI kept in imageUri instead.
        if (resultCode == RESULT_OK) {  
            // Cancelled or failed results are ignored entirely. The avatar chain runs SELECT_IMAGE
            // or TAKE_PHOTO, then cutImage, then IMAGE_CUT, then a save and postAvatar.
            if (data != null) {    
                if (requestCode == SELECT_IMAGE) {  
                    Uri selectImage = data.getData();  
                    //裁剪  
                    cutImage(selectImage);  
                }else if (requestCode == IMAGE_CUT) {    //裁剪结果  
                    Bundle bundle = data.getExtras();  
                    // The crop screen returns the bitmap in the "data" extra because cutImage asks
                    // for return-data; the upload starts only if saving the file succeeded.
                    Bitmap bitmap = bundle.getParcelable("data");  
                    String imageName = "ownFace.png";
                    if(BitmapUtil.saveFile(bitmap,imageName,ConstantValue.LOCAL_FACE_PATH))
                    	postAvatar(ConstantValue.LOCAL_FACE_PATH+imageName);
                }else if(requestCode == CHANGE_PROFILE){
                	// Unlike gender and nickname, the returned profile is not checked for empty,
                	// so an empty result clears the intro.
                	tv_intro.setText(data.getExtras().getString("profile"));
                }else if(requestCode == CHANGE_GENDER){
                	String gender=data.getExtras().getString("gender");
                	if(!TextUtils.isEmpty(gender)){
                		// The gender screen returns an index ("1" for 女, anything else for 男),
                		// which is converted here, whereas loadUserInfo shows the server's gender
                		// text as it is.
                		tv_gender.setText(getGenderValue(data.getExtras().getString("gender")));
                	}
                	
                }else if(requestCode == CHANGE_NICKNAME){
                	String username=data.getExtras().getString("username");
                	if(!TextUtils.isEmpty(username))
                		tv_username.setText(data.getExtras().getString("username"));
                }else if (requestCode == TAKE_PHOTO) {
                    // Some camera apps return a data Intent even with EXTRA_OUTPUT set; the photo
                    // is still read from imageUri.
                    cutImage(imageUri);
                }
            } else { //从摄像头中得到图片  
                if (requestCode == TAKE_PHOTO) {  
                    //裁剪  
                    cutImage(imageUri);  
                }  
            }  
        }  
    }  
  
    /** 
     * 裁剪图片 
     *  
     * @param uri 
     */  
    private void cutImage(Uri uri) {  
        //在开启相册裁剪时，由于不同手机兼容问题，有些手机裁剪的图片Uri是“com.android.providers.media.documents......”需要解析成真实路径才可以裁剪  
        String uriStr = uri.toString();  
        if(uriStr.contains("content://com.android.providers.media.documents")){  
            String[] photo_split = uriStr.split("%3A");  
            uri = Uri.parse("content://media/external/images/media/" + photo_split[1]);  
        }  
        // 裁剪  
        Intent cutIntent = new Intent("com.android.camera.action.CROP");  
        // The crop is square (aspect 1:1), scaled to 200×200 PNG, and the result goes to
        // onActivityResult as IMAGE_CUT with the bitmap in the returned extras.
        cutIntent.setDataAndType(uri, "image/*");  
        cutIntent.putExtra("crop", "circle");  
        cutIntent.putExtra("aspectX", 1); // 裁剪框比例  
        cutIntent.putExtra("aspectY", 1);  
        cutIntent.putExtra("outputX", 200); // 输出图片大小  
        cutIntent.putExtra("outputY", 200);  
        cutIntent.putExtra("outputFormat","PNG");  //输出格式
        cutIntent.putExtra("noFaceDetection", true); // 关闭人脸识别  
        cutIntent.putExtra("return-data", true);  
        startActivityForResult(cutIntent, IMAGE_CUT);  
    }
    
    /**
     * 提交头像到服务器
     * @param filePath
     */
    private void postAvatar(String filePath){
    	
    	List<KeyValue> params = new ArrayList<KeyValue>();
    	params.add(new KeyValue("fid", "2"));
    	params.add(new KeyValue("uid",ConstantValue.uid));
		// As with loading, the token pair "my"/"avatar" matches the c and a values in the upload
		// URL.
		params.add(new KeyValue("token", ConstantValue.getToken("my","avatar")));
		HttpWrapper.postFile(mContext, "&c=my&a=avatar",params, filePath, new HttpCallBack(){

			@Override
			public void onSuccess(String result) {
				AvatarData data = GsonUtil.parseJsonString(result, AvatarData.class);
				if(data.getError_code() == 0){//请求成功
					
					// The upload can finish before the profile has loaded, so the cached profile
					// is updated only if it exists.
					if(userInfo != null)
						userInfo.setAvatar(data.getAvatar());
					if(data.getAvatar() != null){
						// The same cache-busting suffix as in loadUserInfo, so the new image is
						// shown instead of the cached old one.
						String avatarUrl = data.getAvatar()+"?random="+System.currentTimeMillis();
						ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.defultico).setCircular(true).setFailureDrawableId(R.mipmap.defultico).setUseMemCache(false).build();
						x.image().bind(iv_realicon,avatarUrl,options);
					}
					else
						iv_realicon.setImageResource(R.mipmap.defultico);
					
				}else{
					Toast.makeText(mContext, data.getError_msg(), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
    }
}
