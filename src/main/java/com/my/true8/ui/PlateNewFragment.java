/*
 * A truth-or-dare spinner screen: players pick avatar icons in a paged popup, a spin lands on one
 * of them, and a follow-up popup offers truth or dare and then shows a random question of that
 * kind. Touch listeners start each step, and the plate's stop callback posts a message to the
 * handler, which resumes the flow on the handler's thread. The three popups take turns in one
 * shared popupWindow field, and each dismiss listener restores the window and the plate through
 * hidePopupWindow. The selected icon ids in mSelected are the state passed between the picker, the
 * plate and the counter image.
 */
package com.my.true8.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.my.true8.R;
import com.my.true8.adapter.PlayerAdapter;
import com.my.true8.adapter.ViewPagerAdapter;
import com.my.true8.coom.BackHandledFragment;
import com.my.true8.dao.TruthDao;
import com.my.true8.model.ConstantValue;
import com.my.true8.model.PlayerData;
import com.my.true8.model.QuestionData;
import com.my.true8.util.BitmapUtil;
import com.my.true8.util.SPUtils;
import com.my.true8.util.SoundPlayerUtil;
import com.my.true8.view.FixedSpeedScroller;
import com.my.true8.view.LuckyPlate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述：转盘Fragment
 * */
@SuppressWarnings("deprecation")
public class PlateNewFragment extends BackHandledFragment implements LuckyPlate.LuckPlateStateListener,
		PlayerAdapter.IconChangeListener {

	/**
	 * Holds the simple class name; nothing shown here reads it.
	 */
	public String tag = getClass().getSimpleName();
	/**
	 * Question source; assigned at the end of onCreateView and first used when the question popup
	 * is built.
	 */
	private TruthDao mDao;

	/**
	 * Milliseconds before the first background tick and between later ticks.
	 */
	private static final int PERIOD = 150;
	private View myView;
	/**
	 * Tick counter shared with the timer thread; its parity picks which background image the
	 * handler shows, and it is never reset between spins.
	 */
	private int count = 0;
	private ImageView mBg;
	private LuckyPlate mLuckyPanView;
	private Timer mBgChangeTimer;
	private ImageView iv_go;
	private ImageView iv_count;
	private ImageView iv_mute;
	private Button btn_start;
	/**
	 * One reference shared by the picker, result and question popups; each show method replaces
	 * it, so dismiss and isShowing always act on the latest popup.
	 */
	private PopupWindow popupWindow = null;
	private LayoutInflater myInflater = null;
	/**
	 * True only while the avatar picker is open; onBackPressed uses it to decide whether to roll
	 * the selection back.
	 */
	public boolean isIconPopupWindow = false;
	/**
	 * Set when a spin starts and cleared by the stop message; while true, taps on the player area
	 * are ignored.
	 */
	public boolean isRotating = false;
	/**
	 * Remembers whether a popup hid the plate, so onResume can restore the same visibility.
	 */
	public boolean isHiddenPlate;

	/**
	 * Icons per picker page and number of default player entries.
	 */
	private static final int FACE_NUM = 12;
	private RelativeLayout rl_player;
	private GridView gv_player;
	private List<PlayerData> datas;
	private PlayerAdapter adapter;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Background flash tick: obj alternates 0, 1, 0, … from count % 2, swapping
				// between the two plate images.
				case 1 :
					int count = (Integer) msg.obj;
					if (count == 0) {
						mBg.setImageResource(R.drawable.little_plate_);
					} else {
						mBg.setImageResource(R.drawable.little_plate);
					}
					break;
				// Spin finished: arg1 carries the chosen icon's resource id from onStop.
				case 2 :
					isRotating = false;
					SoundPlayerUtil.playSound(R.raw.music_player_selected);
					// 展示选中的玩家头像
					try {
						// Blocks the handler's thread for 600 ms, so the selection sound plays
						// before the result popup appears.
						Thread.sleep(600);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					showSelectedPopupWindow(msg.arg1);
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_plate, container, false);
		myInflater = inflater;
		// initData and initIconData fill the lists before initView wires listeners that read them.
		initData();
		initIconData();
		initView();
		// 获得题库实例
		mDao = TruthDao.getInstance(getActivity());
		return myView;
	}

	@Override
	public void onResume() {
		// Reapplies the plate's visibility after a pause, keeping it hidden if a popup was still
		// up.
		hideView(isHiddenPlate);
		super.onResume();
	}

	private void initView() {
		// 人脸选择
		rl_player = (RelativeLayout) myView.findViewById(R.id.rl_player);
		iv_go = (ImageView) myView.findViewById(R.id.iv_go);
		iv_count = (ImageView) myView.findViewById(R.id.iv_count);
		iv_mute = (ImageView) myView.findViewById(R.id.iv_mute);
		mBg = (ImageView) myView.findViewById(R.id.iv_littleplate);
		mLuckyPanView = (LuckyPlate) myView.findViewById(R.id.lp_luckypan);
		mLuckyPanView.setStateListener(this);

		iv_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPlayerUtil.playSound(R.raw.music_click);
				// A spin needs at least two selected players; with zero or one, the picker opens
				// instead.
				if (mSelected.size() > 1) {
					// 若选中的人数超过1，则开始跳转
					// 产生随机数0到人数-1
					int index = (int) (Math.random() * mSelected.size());
					// 开始抽奖
					mLuckyPanView.luckyStart(index);
					// 指针正在转
					isRotating = true;
					// 开始背景变化
					startTimer();
				} else {
					showPopUpWindow();
				}
			}
		});
		rl_player.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored mid-spin so the selection can't change under a spinning plate.
				if (!isRotating) {
					SoundPlayerUtil.playSound(R.raw.music_click);
					showPopUpWindow();
				}
			}
		});

		// The stored flag is true when muted and defaults to false when no value is stored.
		Boolean isMute = (Boolean) SPUtils.get(getActivity(), "mute", false);
		setMuteIcon(isMute);
		iv_mute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// false-unMute(要变成静音了） true-mute
				Boolean isMute = (Boolean) SPUtils.get(getActivity(), "mute", false);
				// Stores the flipped state but passes the previous value to the sound player, so a
				// false (unmuted) flag is sent as false when muting.
				SPUtils.put(getActivity(), "mute", !isMute);
				SoundPlayerUtil.setMusicSt(isMute);
				SoundPlayerUtil.setSoundSt(isMute);
				setMuteIcon(!isMute);
			}
		});
	}

	/**
	 * 描述：显示不同的静音状态
	 * 
	 * @param isMute
	 * */
	public void setMuteIcon(Boolean isMute) {
		// true shows the mute drawable, false the one with the trailing underscore.
		if (isMute) {
			iv_mute.setImageResource(R.drawable.mute);
		} else {
			iv_mute.setImageResource(R.drawable.mute_);
		}
	}

	public void showPopUpWindow() {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// The activity window goes fully transparent while a popup is up; hidePopupWindow sets it
		// back to 1.
		lp.alpha = 0f;
		getActivity().getWindow().setAttributes(lp);

		initPopupWindow(myInflater);
		// Centered over the fragment's root view; the plate is then hidden so it does not draw
		// under the popup.
		popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		isHiddenPlate = true;
		hideView(isHiddenPlate);
	}

	/**
	 * 描述：获取资源ID
	 * */
	private void initData() {
		// Builds FACE_NUM unchecked entries with icons a01 to a12; getSelectedPlayer reads their
		// checked flags.
		datas = new ArrayList<>();
		for (int i = 1; i <= FACE_NUM; i++) {
			PlayerData data = new PlayerData();
			data.setPlayerIconResId(getPlayerIconId(i));
			data.setIsChecked(false);

			datas.add(data);
		}
	}

	/**
	 * 描述：获取玩家头像
	 * */
	private int getPlayerIconId(int index) {
		String id;
		// Pads single digits to two places: 5 gives "a05", 11 gives "a11"; the id is then looked
		// up by name.
		if (index < 10) {
			//a01到a12
			id = "a0" + index;
		} else {
			id = "a" + index;
		}
		return BitmapUtil.getDrawableResByName(getActivity(), id);
	}

	/**
	 * 描述：设置数字图片
	 * @param count
	 * */
	private void setCountSource(int count) {
		String id;
		// Resolves the counter image by name, e.g. 4 selected players give "i4".
		id = "i" + count;
		iv_count.setImageResource(BitmapUtil.getDrawableResByName(getActivity(), id));
		// 刷新
		iv_count.invalidate();
	}

	/**
	 * 描述：启动Timer
	 * */
	public void startTimer() {
		// Cancels any running timer first, so repeated taps never leave two timers flashing the
		// background.
		if (mBgChangeTimer != null) {
			mBgChangeTimer.cancel();
			mBgChangeTimer = null;

		}
		mBgChangeTimer = new Timer();
		// Runs on the Timer's own thread, so it only posts messages and never touches views.
		mBgChangeTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = count % 2;
				count++;
				msg.sendToTarget();

			}
		}, PERIOD, PERIOD);

	}

	@Override
	public void onStop(int iconResId, Rect region) {
		// Stops the background flashing once the plate reports where it stopped.
		if (mBgChangeTimer != null) {
			mBgChangeTimer.cancel();
			mBgChangeTimer = null;

		}
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.arg1 = iconResId;
		msg.sendToTarget();
	}

	/**
	 * Picker pages: inner list k holds icons k*12 to k*12+11 of ICON_DRAWABLE_ARRAY, with a
	 * checked flag per icon.
	 */
	private List<ArrayList<PlayerData>> mIconDrawableList = new ArrayList<ArrayList<PlayerData>>();
	private ArrayList<View> mPageViews = new ArrayList<View>();
	private int mCurrPage = 0;
	/**
	 * Resource ids of the chosen players in selection order, sent to the plate by playerSelected.
	 */
	private ArrayList<Integer> mSelected = new ArrayList<Integer>();
	/**
	 * Copy of mSelected taken when the picker opens, so Back can revert to it.
	 */
	private ArrayList<Integer> mOlderSelected = new ArrayList<Integer>();

	private void initIconData() {
		// Appends to mIconDrawableList, so callers clear it first when rebuilding (onBackPressed
		// does).
		for (int i = 0; i < ConstantValue.ICON_DRAWABLE_ARRAY.length; i++) {
			// 新增界面
			if (i % FACE_NUM == 0) {
				ArrayList<PlayerData> faceIdList = new ArrayList<>();
				mIconDrawableList.add(faceIdList);
			}
			mIconDrawableList.get(i / FACE_NUM).add(new PlayerData(ConstantValue.ICON_DRAWABLE_ARRAY[i], false));

			// 设置已选中
			for (int j = 0; j < mSelected.size(); j++) {
				if (ConstantValue.ICON_DRAWABLE_ARRAY[i] == mSelected.get(j)) {
					mIconDrawableList.get(i / FACE_NUM).get(i % FACE_NUM).setIsChecked(true);
					break;
				}
			}
		}
	}

	/**
	 * 描述：初始化玩家头像选择框
	 * @param inflater
	 * */
	private void initPopupWindow(LayoutInflater inflater) {
		isIconPopupWindow = true;
		// Takes the snapshot before any change so Back can undo every tap made in this session.
		mOlderSelected.clear();
		mOlderSelected.addAll(mSelected);
		
		View view = inflater.inflate(R.layout.fragment_player_new, null);

		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		// Full width and 7/8 of the screen height, e.g. 1920 px gives 1680; the false argument
		// creates it without focus.
		popupWindow = new PopupWindow(view, screenWidth, screenHeight * 7 / 8, false);
		// Non-null background, needed by older platform popups for outside touches and dismissal
		// to work.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hidePopupWindow();
			}
		});
		final ViewPager vp_content = (ViewPager) view.findViewById(R.id.vp_content);
		initViewPager(vp_content);
		setViewPagerScrollSpeed(vp_content);
		vp_content.setCurrentItem(0);
		// Kept in step with the pager: the arrow buttons change it before paging, and
		// onPageSelected resets it to the actual page.
		mCurrPage = 0;

		final Button btn_pre = (Button) view.findViewById(R.id.bn_pre);
		final Button btn_next = (Button) view.findViewById(R.id.bn_next);
		// 上一页
		btn_pre.setVisibility(View.GONE);
		btn_pre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(--mCurrPage, true);
			}
		});
		// 下一页
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp_content.setCurrentItem(++mCurrPage, true);
			}
		});
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrPage = position;
				// Last page hides Next and first page hides Prev; any other page shows both.
				if (mCurrPage == mIconDrawableList.size() - 1) {
					btn_next.setVisibility(View.GONE);
					btn_pre.setVisibility(View.VISIBLE);
				} else if (mCurrPage == 0) {
					btn_pre.setVisibility(View.GONE);
					btn_next.setVisibility(View.VISIBLE);
				} else {
					btn_next.setVisibility(View.VISIBLE);
					btn_pre.setVisibility(View.VISIBLE);
				}

			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		btn_start = (Button) view.findViewById(R.id.btn_start);
		// 开始游戏按钮
		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPlayerUtil.playSound(R.raw.music_click);
				// Dismissing runs hidePopupWindow through the dismiss listener; the selection is
				// then pushed to the plate.
				popupWindow.dismiss();
				playerSelected();
			}
		});
	}
	/**
	 * Undoes what the show methods did: window opacity back to 1, plate shown and its drawing
	 * restarted, and the picker flag cleared.
	 */
	private void hidePopupWindow() {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 1f;
		getActivity().getWindow().setAttributes(lp);
		isHiddenPlate = false;
		hideView(isHiddenPlate);

		isIconPopupWindow = false;
	}

	/**
	 * 描述：初始化图片展示页面
	 * @param viewPager
	 * */
	private void initViewPager(ViewPager viewPager) {
		// Rebuilt on each picker opening: one 3-column grid per page (12 icons give 4 rows), each
		// adapter reporting taps back through onItemAdd/onItemRemove.
		mPageViews.clear();
		for (int i = 0; i < mIconDrawableList.size(); i++) {
			GridView view = new GridView(getActivity());
			PlayerAdapter adapter = new PlayerAdapter(mIconDrawableList.get(i), getActivity());
			view.setAdapter(adapter);
			view.setNumColumns(3);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setVerticalSpacing(5);
			view.setCacheColorHint(Color.TRANSPARENT);
			view.setPadding(10, 0, 10, 0);
			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			mPageViews.add(view);
			// 设置监听器
			adapter.setMyListener(this);
		}
		viewPager.setAdapter(new ViewPagerAdapter(mPageViews));
	}

	/**
	 * 描述：修改滑动速度（反射法）
	 * 
	 * @param mViewPager
	 * */
	private void setViewPagerScrollSpeed(ViewPager mViewPager) {
		try {
			Field mScroller;
			// Swaps ViewPager's private scroller by reflection for one with a fixed speed; if the
			// field can't be found or set, the pager keeps its own scroller.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateDecelerateInterpolator());
			mScroller.set(mViewPager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {

		}
	}

	/**
	 * 描述：展示选择的图片
	 * @param playerIconId
	 * */
	public void showSelectedPopupWindow(int playerIconId) {
		// Same hide-window-and-plate sequence as the picker popup, but for the spin result.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0f;
		getActivity().getWindow().setAttributes(lp);

		initSelectedPopupWindow(myInflater, playerIconId);
		popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		isHiddenPlate = true;
		hideView(isHiddenPlate);
	}
	/**
	 * 描述：展示选择的图片
	 * @param playerIconId
	 * */
	private void initSelectedPopupWindow(LayoutInflater inflater, final int playerIconId) {
		View view = inflater.inflate(R.layout.fragment_questionlib, null);
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		// Uses 5/6 of the screen height, e.g. 1920 px gives 1600.
		popupWindow = new PopupWindow(view, screenWidth, screenHeight * 5 / 6, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hidePopupWindow();
			}
		});
		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		iv_icon.setImageResource(playerIconId);
		iv_icon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_ls));
		AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		Button btn_truth = (Button) view.findViewById(R.id.btn_truth);
		btn_truth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPlayerUtil.playSound(R.raw.music_click);
				// Dismissing first runs hidePopupWindow; qLibSelected then builds a new popup that
				// replaces the field.
				popupWindow.dismiss();
				// 回调该方法，展示QA界面
				qLibSelected(0, playerIconId);
			}
		});
		Button btn_risk = (Button) view.findViewById(R.id.btn_risk);
		btn_risk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPlayerUtil.playSound(R.raw.music_click);
				popupWindow.dismiss();
				// Type 1 asks for a dare; the truth button sends 0.
				qLibSelected(1,playerIconId);
			}
		});
		ImageView iv_up = (ImageView) view.findViewById(R.id.iv_up);
		iv_up.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_to_large));
		ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down);
		iv_down.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_to_large));
	}

	/**
	 * 描述：展示问题框
	 * @param type 需要什么题目 0-真心话 1-大冒险
	 * @param playerIconId 需要传送到问题展示框里的图片Id
	 * */
	protected void qLibSelected(int type, int playerIconId) {
		// Protected hook between the result popup and the question popup; here it opens the
		// question popup directly.
		showQaPopupWindow(type,playerIconId);
	}
	/**
	 * 查看问题
	 * @param playerIconId 
	 * @param type 
	 * 
	 */
	public void showQaPopupWindow(int type, int playerIconId) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0f;
		getActivity().getWindow().setAttributes(lp);

		initQaPopupWindow(myInflater, type, playerIconId);
		popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		isHiddenPlate = true;
		hideView(isHiddenPlate);
	}
	/**
	 * 描述：查看问题的弹出框
	 * 
	 * @param type 需要什么题目 0-真心话 1-大冒险
	 * */
	private void initQaPopupWindow(LayoutInflater inflater, final int type, int playerIconId) {
		// Built like the result popup, and its dismiss also goes through hidePopupWindow.
		View view = inflater.inflate(R.layout.fragment_qa, null);
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();

		popupWindow = new PopupWindow(view, screenWidth, screenHeight * 5 / 6, false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hidePopupWindow();
			}
		});

		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		iv_icon.setImageResource(playerIconId);
		ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);
		// Any type other than 0 gets the dare icon.
		if (type == 0) {
			iv_type.setImageResource(R.drawable.truth_icon);
		} else {
			iv_type.setImageResource(R.drawable.risk_icon);
		}
		final ImageView iv_share = (ImageView) view.findViewById(R.id.iv_share);
		final TextView tv_question = (TextView) view.findViewById(R.id.tv_question);
		// The type is passed to the question source as text, "0" or "1".
		QuestionData data = mDao.getRandomQuestion(String.valueOf(type));
		tv_question.setText(data.getContent());
		tv_question.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_ls));
		Button btn_completed = (Button) view.findViewById(R.id.btn_completed);
		btn_completed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPlayerUtil.playSound(R.raw.music_click);
				popupWindow.dismiss();
			}
		});

		Button btn_questionchange = (Button) view.findViewById(R.id.btn_questionchange);
		// Draws another random question of the same type without closing the popup.
		btn_questionchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPlayerUtil.playSound(R.raw.music_click);
				QuestionData data = mDao.getRandomQuestion(String.valueOf(type));
				tv_question.setText(data.getContent());
				tv_question.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_ls));
			}
		});

		iv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares whatever question is on screen, including one loaded by the change
				// button.
				showShare(tv_question.getText().toString());
			}
		});
	}
	
	/**
	 * 描述：传递已选择玩家头像
	 * */
	public void playerSelected() {
		// Sends both the count and the ids to the plate, then updates the counter image to match.
		mLuckyPanView.setmItemCount(mSelected.size(), mSelected);
		setCountSource(mSelected.size());
	}
	/**
	 * 描述：获得已选择的图片资源Id
	 * @return 
	 * */
	public List<Integer> getSelectedPlayer() {
		// Collects the icon ids of checked entries in the 12 default players, in list order.
		ArrayList<Integer> selected = new ArrayList<>();
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getIsChecked()) {
				selected.add(datas.get(i).getPlayerIconResId());
			}
		}
		return selected;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		hideView(hidden);
	}
	public void hideView(boolean hidden) {
		// INVISIBLE keeps the plate's layout space, so showing it again does not shift the screen.
		if (hidden) {
			// Null until initView runs, and this can be called through onHiddenChanged or
			// onResume.
			if (mLuckyPanView != null) {
				mLuckyPanView.setVisibility(View.INVISIBLE);
			}
		} else {
			if (mLuckyPanView != null) {
				mLuckyPanView.setVisibility(View.VISIBLE);
				mLuckyPanView.startDraw();
			}
		}
	}
	@Override
	public void onItemAdd(View v, int position, int resId) {
		// Caps the selection at 12 players; taps beyond that change nothing.
		if (mSelected.size() < 12) {
			// position is relative to the current page, so page 1, position 2 refers to icon 14.
			mIconDrawableList.get(mCurrPage).get(position).setIsChecked(true); 
			v.setVisibility(View.VISIBLE);
			startAnimation(v);
			mSelected.add(resId);
		}
	}

	@Override
	public void onItemRemove(View v, int position, int resId) {
		mIconDrawableList.get(mCurrPage).get(position).setIsChecked(false); 
		v.setVisibility(View.INVISIBLE);
		// Boxing makes remove work on the value; remove(int) would remove by index instead.
		mSelected.remove(Integer.valueOf(resId));
	}
	
	/**
	 * 描述：为勾勾图标设置动画
	 * */
	private void startAnimation(View v){
		v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.click_effect));
	}
	/**
	 * 重写后退事件
	 * @return true-已处理 false-未处理
	 */
	@Override
	public boolean onBackPressed() {
		boolean handled;
		// Handles Back only while a popup is showing; otherwise returns false so the host handles
		// it.
		if (popupWindow!=null&&popupWindow.isShowing()) {
			if (isIconPopupWindow) {
				// Back from the picker restores the snapshot, rebuilds the pages' checked flags
				// from it and sends it to the plate again.
				mSelected.clear();
				mSelected.addAll(mOlderSelected);
				mIconDrawableList.clear();
				initIconData();
				playerSelected();
			}
			// Dismissing also runs hidePopupWindow through the listener.
			popupWindow.dismiss();
			handled = true;
		}else {
			handled = false;
		}
		return handled;
	}
	/**
	 * 描述：分享
	 * */
	private void showShare(String content) {
		// One address serves as the title link, the content link and the site link below.
		String sharedUrl = "http://www.share-site.example/d/";
		OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		oks.disableSSOWhenAuthorize();

	// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle(getString(R.string.app_name));
	// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(sharedUrl);
	// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		oks.setImageUrl("http://www.share-site.example/apk/ico.png");
	// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(sharedUrl);
	// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
	// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(sharedUrl);

	// 启动分享GUI
		oks.show(getActivity());
		}
}
