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

/**
 * Rotating icon plate drawn on its own thread. The slot whose start angle lies just before 270
 * degrees (straight up, since canvas y grows downward) is the selected one.
 */
public class LuckyPlate extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * 绘制的Bitmap数组
	 */
	private Bitmap[] mImgsBitmap;
	/**
	 * 选中框的图片
	 */
	private Bitmap mSelectedBitmap;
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
	 * Start angle of the slot luckyStart asks for; the high speed lasts until the slowdown stops in it.
	 */
	private float mLuckyFrom;
	/**
	 * 被选中的图片Ids
	 */
	private ArrayList<Integer> selectedIconsResId = new ArrayList<Integer>();

	public LuckyPlate(Context context) {
		super(context);
	}

	/**
	 * Only this constructor stores mContext and registers the surface callback. Without it no draw
	 * thread starts, and the selection frame cannot read mContext.
	 */
	public LuckyPlate(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initholder();
		setKeepScreenOn(true);
	}

	public LuckyPlate(Context context, AttributeSet attrs, int defStyleAttr) {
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
		// A spin under way keeps its selection, so its stop still reports the winner.
		isShouldSelected = isShouldSelected && isStart();
	}

	/**
	 * selectedIconsResId must have no more entries than count, or getIcons writes past the array.
	 * It also supplies the resource ids reported through onStop. The draw() call runs on the
	 * caller's thread and draws nothing if the surface is not ready yet.
	 */
	public void setmItemCount(int count, ArrayList<Integer> selectedIconsResId) {
		// 初始化选中过的图片Ids
		this.mItemCount = count;
		this.selectedIconsResId = selectedIconsResId;
		getIcons(selectedIconsResId);
		isShouldSelected = false;
		isShouldEnd = true;
		draw();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设置成正方形
		int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
		mDiameter = width - getPaddingLeft() - getPaddingRight();
		// Example: a 800x600 measure with 20 px side padding gives width 600, mDiameter 560 and
		// mCenter 300.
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
		mDrawThread = new Thread(this);
		mDrawThread.start();
	}

	public void getIcons(ArrayList<Integer> selectedIconsResId) {
		mImgsBitmap = new Bitmap[mItemCount];
		for (int i = 0; i < selectedIconsResId.size(); i++) {
			mImgsBitmap[i] = BitmapFactory.decodeResource(getResources(),
					selectedIconsResId.get(i));
		}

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

	/**
	 * Frames take at least 50 ms: a draw of 20 ms is followed by a 30 ms sleep, so there are at
	 * most about 20 frames per second.
	 */
	@Override
	public void run() {
		while (isRunning) {
			long start = System.currentTimeMillis();
			if (!isEnd) {
				draw();
			}
			long end = System.currentTimeMillis();
			try {
				if (end - start < MIN_TIMESPAN) {
					Thread.sleep(MIN_TIMESPAN - (end - start));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Speed is in degrees per frame and only moves in steps of 0.5 from 0, so it reaches exactly
	 * 0. The frame drawn at speed 0 shows the selection and calls onStop, and then isEnd halts the
	 * loop.
	 */
	public void draw() {
		try {
			mCanvas = mHolder.lockCanvas();

			if (mCanvas != null) {
				// 绘制背景
				drawBg();
				if (mItemCount != 0) {
					float tmpAngle = mStartAngle;
					// Integer division: 7 items give 51 degrees per slot.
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
						} else if (curTimes < TIMES_IN_HIGH_SPEED || (mStartAngle + mCurSpeed
								* (mCurSpeed / mSpeedIncUnit - 1) / 2 - mLuckyFrom + 360) % 360 >= sweepAngle) {
							// 前0.05 * TIMES_IN_HIGH_SPEED高速时间
							curTimes++;
						} else {// 之后是缓速
							mCurSpeed -= mSpeedIncUnit;
						}

					} else {// 加速阶段
						// Speeds up to about half of mSpeed (mSpeed 47 peaks near 24 degrees per
						// frame). It then holds for at least 80 frames, until slowing down from
						// here, 0.5 per frame, would stop in the slot from mLuckyFrom.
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

		// 0.017453292519943295 is pi/180. Half a slot is added so each icon sits mid-slot; 6 items
		// give 30 degrees.
		float angle = (float) ((startAngle + (360 / (mItemCount * 2))) * 0.017453292519943295);// 加等分角，还是得除二，因为是从开始角开始，所以乘2，刚好绘在对应等分点

		// 计算中心点
		int x = (int) (mCenter + mDiameter * 3 / 4 / 2 * Math.cos(angle));
		int y = (int) (mCenter + mDiameter * 3 / 4 / 2 * Math.sin(angle));
		// 确定绘制图片的位置
		Rect rect = new Rect(x - imgWidth / 2, y - imgWidth / 2, x + imgWidth
				/ 2, y + imgWidth / 2);

		// 若停下了，且是被选中的那个
		if (mCurSpeed <= 0 && isShouldEnd & canSelected) {
			// 则算出 选中图片绘制位置；
			int position = (int) startAngle % 360;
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

				// onStop runs on whichever thread called draw(), normally the draw thread rather
				// than the UI thread.
				if (stateListener != null) {
					// Reports the drawable resource id of slot i, not the slot index.
					stateListener.onStop(selectedIconsResId.get(i), rectSelected);
				}
			}
		}
		mCanvas.drawBitmap(mImgsBitmap[i], null, rect, null);

	}

	/**
	 * 点击开始抽奖
	 * 
	 * @param luckyIndex
	 *            中奖的Index
	 */
	public void luckyStart(int luckyIndex) {
		// setmItemCount must come first: with mItemCount 0 the slot angle throws
		// ArithmeticException.
		isShouldEnd = false;
		isEnd = false;
		isShouldSelected = true;
		curTimes = 0;
		// 每项角度大小
		float angle = 360 / mItemCount;
		// 中奖角度范围
		float from = 270 - (luckyIndex + 1) * angle;
		float to = from + angle;
		mLuckyFrom = from;

		// v0²+2as = v²;
		float targetFrom = 360 * mAddLap + from;
		// 线速度
		float v1 = (float) ((Math.sqrt(1 + 8 * targetFrom) - 1) / 2);
		// (sqrt(1+8s)-1)/2 is the positive root of v(v+1)/2 = s.
		float targetTo = 360 * mAddLap + to;
		float v2 = (float) ((Math.sqrt(1 + 8 * targetTo) - 1) / 2);

		// Example with 6 items and luckyIndex 0: the slot spans 210 to 270, and 2.5 extra laps
		// give targets of 1110 and 1170. So v1 is about 46.6, v2 is about 47.9, and mSpeed is
		// random between them. mSpeed only sets the peak; draw holds the peak until the stop
		// falls in [from, to).
		mSpeed = (float) (v1 + Math.random() * (v2 - v1));
	}

	public void luckyEnd() {
		// Resets the angle and forces the slowdown phase. mCurSpeed is kept, so the plate
		// decelerates from its current speed.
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
		void onStop(int iconResId, Rect rect);
	}
}
