/*
 * Spins a ring of user avatar bitmaps on a transparent SurfaceView and reports which avatar stops
 * at the top. surfaceCreated starts a thread whose run loop calls draw() about every 50 ms while
 * isEnd is false; each draw advances mStartAngle by mCurSpeed, which rises 0.5 per frame, holds
 * for 80 frames, then falls 0.5 per frame to zero. Public methods change speed and flags from the
 * caller's thread while the draw thread reads them. setUserCount must set a nonzero count first,
 * since 360 / 0 throws ArithmeticException.
 */
package com.my.true8.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.my.true8.R;

import java.util.ArrayList;
import java.util.List;

public class LuckyPlateOnLine extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * 选中框的图片
	 */
	private Bitmap mSelectedBitmap;
	private ArrayList<Bitmap> userIcons;

	/**
	 * 条目的个数
	 */
	private int mItemCount = 0;
	/**
	 * 抽奖盘的直径
	 */
	private int mDiameter;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 控制绘制的线程
	 */
	private boolean isRunning;
	/**
	 * 与SurfaceView相关
	 */
	private SurfaceHolder mHolder;
	private Canvas mCanvas;
	private Thread mDrawThread;

	/**
	 * 圆心的X,Y坐标
	 */
	private int mCenter;

	/**
	 * 初始的开始角度
	 */
	private volatile float mStartAngle = 0;
	private static final int MIN_TIMESPAN = 50;
	/**
	 * 线速度
	 */
	private double mSpeed;
	/**
	 * 当前线速度
	 */
	private double mCurSpeed;
	/**
	 * 每次旋转位数（缓速时速度减小单位）
	 */
	private double mSpeedIncUnit = 0.5;
	/**
	 * 距离结束需要多点时间标志
	 */
	private static final int TIMES_IN_HIGH_SPEED = 80;
	/**
	 * 增加n圈；
	 */
	private float mAddLap = 2.5f;
	/**
	 * 动画是否已结束
	 */
	private boolean isEnd = true;
	/**
	 * 是否停止
	 */
	private boolean isShouldEnd;
	/**
	 * 指定是否应停在某处
	 */
	private boolean isShouldSelected = true;
	/**
	 * n个0.05之内都是高速
	 */
	private int curTimes = 0;
	/**
	 * 头像的绘制顺序
	 */
	private List<Integer> iconOrder;

	public LuckyPlateOnLine(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets mContext and registers the holder callback; the other two leave
	 * mContext null and never start a draw thread.
	 */
	public LuckyPlateOnLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initholder();
		setKeepScreenOn(true);
	}

	public LuckyPlateOnLine(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void initholder() {
		mHolder = getHolder();
		// 设置背景透明
		setZOrderOnTop(true);
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		mHolder.addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void startDraw() {
		isEnd = false;
		isShouldSelected = false;
	}

	public void stopDraw() {
		isEnd = true;
		isShouldSelected = false;
	}

	/**
	 * isShouldEnd true puts the next draw in the end branch, which stops at once if mCurSpeed is
	 * already 0.
	 */
	public void setUserCount(int userCount, ArrayList<Bitmap> userIcons) {
		// 初始化用户数和头像
		this.mItemCount = userCount;
		this.userIcons = userIcons;
		isShouldSelected = false;
		isShouldEnd = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设置成正方形
		int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
		mDiameter = width - getPaddingLeft() - getPaddingRight();
		mCenter = width / 2;
		setMeasuredDimension(width, width);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 获得选中框的Bitmap
		mSelectedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_selected);
		// 初始化绘制线程
		isRunning = true;
		// Each new surface gets a new thread; surfaceDestroyed clears isRunning so the loop exits
		// after its current frame.
		mDrawThread = new Thread(this);
		mDrawThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 停止绘制线程
		isRunning = false;
	}

	@Override
	public void run() {
		while (isRunning) {
			long start = System.currentTimeMillis();
			if (!isEnd) {
				draw();
			}
			long end = System.currentTimeMillis();
			try {
				// A 30 ms draw is followed by a 20 ms sleep; a draw of 50 ms or more gets none.
				if (end - start < MIN_TIMESPAN) {
					Thread.sleep(MIN_TIMESPAN - (end - start));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	public void draw() {
		try {
			mCanvas = mHolder.lockCanvas();

			if (mCanvas != null) {
				// 绘制背景
				drawBg();
				if (mItemCount != 0) {
					float tmpAngle = mStartAngle;
					float sweepAngle = 360 / mItemCount;
					for (int i = 0; i < mItemCount; i++) {
						drawIcon(tmpAngle, i, isShouldSelected);
						tmpAngle += sweepAngle;
					}
					mStartAngle += mCurSpeed;
					if (isShouldEnd) {
						if (mCurSpeed <= 0.00001) {
							mCurSpeed = 0;
							mSpeed = 0;
							isEnd = true;
						} else if (curTimes < TIMES_IN_HIGH_SPEED) {
							// 前0.05 * TIMES_IN_HIGH_SPEED高速时间
							curTimes++;
						} else {// 之后是缓速
							mCurSpeed -= mSpeedIncUnit;
						}

					} else {// 加速阶段
						// Adds 0.5 from the current speed (0 after a finished spin) until it
						// passes half of mSpeed: mSpeed 47 climbs to 24 degrees per frame in 48
						// frames, holds 80 frames, then needs 48 frames to stop.
						if (mCurSpeed <= mSpeed * mSpeedIncUnit) {
							mCurSpeed += mSpeedIncUnit;
						} else {
							isShouldEnd = true;
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCanvas != null)
				mHolder.unlockCanvasAndPost(mCanvas);
		}
	}

	/**
	 * 绘制背景
	 */
	private void drawBg() {
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	}

	private void drawIcon(float startAngle, int i, boolean canSelected) {
		// 设置图片的宽度为直径的1/6
		int imgWidth = mDiameter / 6;

		// Adds half a slot so each icon sits mid-slot, then converts degrees to radians; the
		// division is integer, so 7 items add 25 rather than 25.7.
		float angle = (float) ((startAngle + (360 / (mItemCount * 2))) * 0.017453292519943295);// 加等分角，还是得除二，因为是从开始角开始，所以乘2，刚好绘在对应等分点

		// 计算中心点
		int x = (int) (mCenter + mDiameter * 4 / 5 / 2 * Math.cos(angle));
		// Radius is 0.4 of the diameter in integer steps: a 600 px plate puts icon centers 240 px
		// out, each icon 100 px wide.
		int y = (int) (mCenter + mDiameter * 4 / 5 / 2 * Math.sin(angle));
		// 确定绘制图片的位置
		Rect rect = new Rect(x - imgWidth / 2, y - imgWidth / 2, x + imgWidth
				/ 2, y + imgWidth / 2);

		// 若停下了，且是被选中的那个
		if (mCurSpeed <= 0 && isShouldEnd & canSelected) {
			// 则算出 选中图片绘制位置；
			int position = (int) startAngle % 360;
			// Canvas angles run clockwise from the right, so 270 is the top; the cast happens
			// before %, and with 6 items the slot start must fall in [210, 270).
			if (270 - 360 / mItemCount <= position && position < 270) {

				Rect rectSelected = new Rect();
				int iconPadding = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 12, mContext.getResources()
								.getDisplayMetrics());
				rectSelected.top = rect.top - iconPadding;
				rectSelected.left = rect.left - iconPadding;
				rectSelected.right = rect.right + iconPadding;
				rectSelected.bottom = rect.bottom + iconPadding;

				// 则画 画框框；
				mCanvas.drawBitmap(mSelectedBitmap, null, rectSelected, null);

				if (stateListener != null) {
					// Reports slot index i, not the iconOrder entry, from inside draw() on
					// whichever thread called it.
					stateListener.onStop(i, rectSelected);
				}
			}
		}
		// iconOrder maps slot i to a userIcons index; each value must be below userIcons.size().
		if (iconOrder != null && iconOrder.size() > 0) {
			mCanvas.drawBitmap(userIcons.get(iconOrder.get(i)), null, rect, null);
		} else {
			mCanvas.drawBitmap(userIcons.get(i), null, rect, null);
		}

	}

	/**
	 * 点击开始抽奖
	 * 
	 * @param luckyIndex
	 *            中奖的Index
	 */
	public void luckyStart(int luckyIndex) {
		isShouldEnd = false;
		isEnd = false;
		isShouldSelected = true;
		curTimes = 0;
		// 每项角度大小
		float angle = (float) (360 / mItemCount);
		// 中奖角度范围
		float from = 270 - (luckyIndex + 1) * angle;
		float to = from + angle;

		// v0²+2as = v²;
		float targetFrom = 360 * mAddLap + from;
		// 线速度
		float v1 = (float) ((Math.sqrt(1 + 8 * targetFrom) - 1) / 2);
		// (sqrt(1 + 8s) - 1) / 2 solves v(v + 1) / 2 = s; 6 items and index 0 give from 210 and to
		// 270, targets 1110 and 1170, so v1 is about 46.6 and v2 about 47.9.
		float targetTo = 360 * mAddLap + to;
		float v2 = (float) ((Math.sqrt(1 + 8 * targetTo) - 1) / 2);

		mSpeed = (float) (v1 + Math.random() * (v2 - v1));
	}

	/**
	 * 按给定的初速度开始旋转
	 * 
	 * @param startSpeed
	 *            初速度
	 */
	public void luckyStart(float startSpeed) {
		isShouldEnd = false;
		isEnd = false;
		isShouldSelected = true;
		curTimes = 0;
		mSpeed = startSpeed;
		iconOrder = null;
	}

	/**
	 * 按给定的初速度和头像顺序开始旋转
	 * 
	 * @param startSpeed
	 *            初速度
	 */
	public void luckyStart(float startSpeed, List<Integer> order) {
		isShouldEnd = false;
		isEnd = false;
		isShouldSelected = true;
		curTimes = 0;
		mSpeed = startSpeed;
		iconOrder = order;
		// Draws one frame at once on the caller's thread, so the new order shows before the loop's
		// next frame.
		draw();
	}

	/**
	 * Computes the same random value as luckyStart(int) without changing any field; the result
	 * fits luckyStart(float).
	 */
	public float getSpeed(int luckyIndex) {
		float angle = (float) (360 / mItemCount);
		// 中奖角度范围
		float from = 270 - (luckyIndex + 1) * angle;
		float to = from + angle;
		// v0²+2as = v²;
		float targetFrom = 360 * mAddLap + from;
		// 线速度
		float v1 = (float) ((Math.sqrt(1 + 8 * targetFrom) - 1) / 2);
		float targetTo = 360 * mAddLap + to;
		float v2 = (float) ((Math.sqrt(1 + 8 * targetTo) - 1) / 2);
		return (float) (v1 + Math.random() * (v2 - v1));
	}

	public void luckyEnd() {
		// Resets the angle to 0 and forces the end phase; a moving plate keeps its speed 80 more
		// frames, then slows down.
		mStartAngle = 0;
		isShouldEnd = true;
		curTimes = 0;
	}

	/**
	 * 是否在旋转
	 */
	public boolean isStart() {
		return mSpeed != 0;
	}

	/**
	 * 是否应该结束
	 */
	public boolean isShouldEnd() {
		return isShouldEnd;
	}

	private LuckPlateStateListener stateListener;

	public void setStateListener(LuckPlateStateListener stateListener) {
		this.stateListener = stateListener;
	}

	public interface LuckPlateStateListener {
		void onStop(int position, Rect rect);
	}
}
