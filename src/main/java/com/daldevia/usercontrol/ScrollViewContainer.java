package com.daldevia.usercontrol;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Two views one above the other, each as high as the container: the upper one (a MyScrollView)
 * shows first; pulled up at its end, the lower one slides in, and pulled down at the lower one's
 * top (TabTouch tells its scroll offset), the upper one comes back. mMoveLen is how far the views
 * are moved up (0 .. -height); state says where the last move goes and has gone: 0 to the lower
 * view, 1 to the upper view. mTimer animates a move in the direction of state.
 */
public class ScrollViewContainer extends RelativeLayout {

	/** 移向下面的视图 */
	public static final int AUTO_UP = 0;
	/** 移回上面的视图 */
	public static final int AUTO_DOWN = 1;

	/** 手指离开时以此速度为界决定方向，低于此值按位置 */
	private static final float FLING_SPEED = 500;

	public int state = AUTO_DOWN;
	public float mMoveLen;
	public MyTimer mTimer;
	/** 上面的视图已到底，可以上拉 */
	public boolean canPullUp;
	/** 下面的视图在顶部，可以下拉 */
	private boolean canPullDown;

	private int mCurrentViewIndex = 0;
	private int mViewHeight;
	private float mLastY;
	private boolean bMultiTouch;
	private VelocityTracker vt;
	private OnMoveListener onMoveListener;

	public ScrollViewContainer(Context context) {
		super(context);
		init();
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTimer = new MyTimer();
	}

	public void setOnMoveListener(OnMoveListener listener) {
		onMoveListener = listener;
	}

	/**
	 * 下面视图的滚动位置，在顶部(0)时可以下拉回上面的视图
	 */
	public void TabTouch(int scrollY) {
		canPullDown = (scrollY == 0);
	}

	/**
	 * One step of the animated move, in the direction of state; at the end the shown view changes
	 * and the listener is told.
	 */
	private void moveStep() {
		float step = Math.max(mViewHeight / 50f, 6.5f);
		if (state == AUTO_UP) {
			mMoveLen -= step;
			if (mMoveLen <= -mViewHeight) {
				mMoveLen = -mViewHeight;
				finishMove(1);
			}
		} else if (state == AUTO_DOWN) {
			mMoveLen += step;
			if (mMoveLen >= 0) {
				mMoveLen = 0;
				finishMove(0);
			}
		} else {
			mTimer.cancel();
		}
		requestLayout();
	}

	private void finishMove(int viewIndex) {
		mTimer.cancel();
		mCurrentViewIndex = viewIndex;
		if (onMoveListener != null) {
			onMoveListener.OnMove();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (vt == null) {
				vt = VelocityTracker.obtain();
			} else {
				vt.clear();
			}
			vt.addMovement(ev);
			mLastY = ev.getY();
			bMultiTouch = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			bMultiTouch = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (vt != null) {
				vt.addMovement(ev);
			}
			float y = ev.getY();
			if (!bMultiTouch && !mTimer.isRunning()) {
				if (canPullUp && mCurrentViewIndex == 0) {
					mMoveLen = clampMove(mMoveLen + y - mLastY);
					// the views follow the finger, the children stop handling it
					if (mMoveLen < -8) {
						ev.setAction(MotionEvent.ACTION_CANCEL);
					}
				} else if (canPullDown && mCurrentViewIndex == 1) {
					mMoveLen = clampMove(mMoveLen + y - mLastY);
					if (mMoveLen > 8 - mViewHeight) {
						ev.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
			}
			mLastY = y;
			requestLayout();
			break;
		case MotionEvent.ACTION_UP:
			if (vt != null) {
				vt.addMovement(ev);
				vt.computeCurrentVelocity(700);
			}
			float yV = (vt != null) ? vt.getYVelocity() : 0;
			boolean atRest = (mCurrentViewIndex == 0 && mMoveLen == 0)
					|| (mCurrentViewIndex == 1 && mMoveLen == -mViewHeight);
			if (!atRest && !mTimer.isRunning()) {
				if (Math.abs(yV) < FLING_SPEED) {
					state = (mMoveLen <= -mViewHeight / 2) ? AUTO_UP : AUTO_DOWN;
				} else {
					state = (yV < 0) ? AUTO_UP : AUTO_DOWN;
				}
				mTimer.schedule(2);
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	private float clampMove(float move) {
		if (move > 0) {
			return 0;
		}
		if (move < -mViewHeight) {
			return -mViewHeight;
		}
		return move;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// other children keep their RelativeLayout places
		super.onLayout(changed, l, t, r, b);
		if (getChildCount() < 2) {
			return;
		}
		mViewHeight = getMeasuredHeight();
		int move = (int) mMoveLen;
		View topView = getChildAt(0);
		View bottomView = getChildAt(1);
		topView.layout(0, move, topView.getMeasuredWidth(),
				topView.getMeasuredHeight() + move);
		bottomView.layout(0, mViewHeight + move, bottomView.getMeasuredWidth(),
				mViewHeight + move + bottomView.getMeasuredHeight());
	}

	/**
	 * Runs the move steps on the UI thread every period milliseconds until the move ends.
	 */
	public class MyTimer {
		private Handler handler = new Handler();
		private long period;
		private boolean running;

		private Runnable task = new Runnable() {
			@Override
			public void run() {
				if (running) {
					moveStep();
					if (running) {
						handler.postDelayed(this, period);
					}
				}
			}
		};

		public void schedule(long period) {
			cancel();
			this.period = period;
			running = true;
			handler.postDelayed(task, period);
		}

		public void cancel() {
			running = false;
			handler.removeCallbacks(task);
		}

		boolean isRunning() {
			return running;
		}
	}
}
