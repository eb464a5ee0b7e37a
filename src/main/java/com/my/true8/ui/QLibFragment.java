/*
 * Shows two buttons that each open a popup holding a random question from TruthDao, with type 0
 * for the truth button and 1 for the risk button. onCreateView keeps the inflater and the DAO in
 * fields, and showQaPopupWindow uses them to build a fresh PopupWindow on every click. While the
 * popup is showing, the activity window's alpha is 0, and the dismiss listener sets it back to 1.
 * Inside the popup the user can draw another question of the same type, share the text on screen,
 * or close it. onBackPressed closes a showing popup before the back press goes anywhere else.
 */
package com.my.true8.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.my.true8.R;
import com.my.true8.coom.BackHandledFragment;
import com.my.true8.dao.TruthDao;
import com.my.true8.model.QuestionData;
import com.my.true8.util.SoundPlayerUtil;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class QLibFragment extends BackHandledFragment implements
		View.OnClickListener {
	public String tag = getClass().getSimpleName();
	private View myView;
	private Button btn_truth, btn_risk;// 如实提问，挑战罚

	private ImageView iv_selected, iv_icon;
	private PopupWindow popupWindow = null;
	private TruthDao mDao;

	/**
	 * Kept from onCreateView so that popups built later, on clicks, inflate their layout with the
	 * same inflater.
	 */
	private LayoutInflater myInflater = null;

	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_questionlib, container,
				false);
		myInflater = inflater;
		initView();
		// mDao is assigned after initView, but only the popup reads it, and the popup can open
		// only from a click after this method returns.
		mDao = TruthDao.getInstance(getActivity());
		return myView;
	}

	private void initView() {
		btn_truth = (Button) myView.findViewById(R.id.btn_truth);
		btn_risk = (Button) myView.findViewById(R.id.btn_risk);
		btn_truth.setOnClickListener(this);
		btn_risk.setOnClickListener(this);

		iv_selected = (ImageView) myView.findViewById(R.id.iv_please_selected);
		iv_selected.setVisibility(View.GONE);
		iv_icon = (ImageView) myView.findViewById(R.id.iv_icon);
		iv_icon.setVisibility(View.GONE);
	}

	public void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_truth:
			SoundPlayerUtil.playSound(R.raw.music_click);
			// The 0 or 1 passed here becomes the string key for getRandomQuestion, and it also
			// chooses the icon in the popup.
			showQaPopupWindow(0);
			break;
		case R.id.btn_risk:
			SoundPlayerUtil.playSound(R.raw.music_click);
			showQaPopupWindow(1);
			break;

		default:
			break;
		}
	}

	public void showQaPopupWindow(final int type) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = 0f;
		getActivity().getWindow().setAttributes(lp);
		
		// A new PopupWindow is built on every call and overwrites the field, so onBackPressed and
		// the completed button always act on the latest one.
		initQaPopupWindow(myInflater, type);
		// 显示PopupWindow
		popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}

	private void initQaPopupWindow(LayoutInflater inflater, final int type) {
		View view = inflater.inflate(R.layout.fragment_qa, null);
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		// Full screen width and five sixths of the height: a 1080x1920 display gives 1080x1600.
		// The last argument makes the popup non-focusable.
		popupWindow = new PopupWindow(view, screenWidth, (screenHeight * 5) / 6, false);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);// 动画效果
		// Runs on every dismissal, whether it comes from the completed button, onBackPressed or
		// the framework, so the window alpha always returns to 1.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});

		ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
		iv_icon.setVisibility(View.GONE);
		ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);
		if (type == 0) {
			iv_type.setImageResource(R.drawable.truth_icon);
		} else {
			iv_type.setImageResource(R.drawable.risk_icon);
		}
		final TextView tv_question = (TextView) view
				.findViewById(R.id.tv_question);

		// String.valueOf(type) gives "0" or "1". The result is read without a null check, so the
		// DAO needs a question stored for that type.
		QuestionData data = mDao.getRandomQuestion(String.valueOf(type));
		tv_question.setText(data.getContent());
		Button btn_completed = (Button) view.findViewById(R.id.btn_completed);
		btn_completed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPlayerUtil.playSound(R.raw.music_click);

				WindowManager.LayoutParams lp = getActivity().getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
				// Alpha is set to 1 here and again by the dismiss listener; both set the same
				// value, so the order does not matter.
				popupWindow.dismiss();
			}
		});

		Button btn_questionchange = (Button) view
				.findViewById(R.id.btn_questionchange);
		btn_questionchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundPlayerUtil.playSound(R.raw.music_click);
				// Uses the captured type, so a redraw stays on the same kind of question; only the
				// text changes and the popup stays open.
				QuestionData data = mDao
						.getRandomQuestion(String.valueOf(type));
				tv_question.setText(data.getContent());
			}
		});

		ImageView iv_share = (ImageView) view.findViewById(R.id.iv_share);
		iv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the text view at tap time, so after a redraw the new question is the one
				// that gets shared.
				showShare(tv_question.getText().toString());
			}
		});
	}

	private void showShare(String content) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name));
		oks.setText(content);
		oks.show(getActivity());
	}

	@Override
	public boolean onBackPressed() {
		// Returns true only after closing a popup that was showing; false leaves the back press to
		// be handled elsewhere.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

}
