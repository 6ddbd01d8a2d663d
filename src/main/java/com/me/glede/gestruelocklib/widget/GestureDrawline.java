/*
 * Tracks one stroke at a time. ACTION_DOWN clears the last stroke and starts tracking, the DOWN,
 * MOVE and UP positions connect any unconnected point under the finger, and UP reports the
 * connected points as a digit string. mSelected holds the connection order and drives both the
 * drawn lines and the reported code. Point images switch to selected as the points join and back
 * to normal in clearNow. Clearing can be deferred on the main-thread Handler, and a new touch or a
 * new clear request cancels any pending clear.
 */
package com.me.glede.gestruelocklib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.me.glede.gestruelocklib.R;
import com.me.glede.gestruelocklib.common.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch layer over the 3x3 grid: connects points, draws the lines and reports the code on
 * ACTION_UP. It shares its coordinate space with the point views (both fill the same parent).
 */
public class GestureDrawline extends View {

	public interface GestureCallBack {
		void onGestureCodeInput(String inputCode);
	}

	private final ImageView[] mPoints;
	private final GestureCallBack mCallBack;
	/** 已连接的点的下标 (0..8), 按连接顺序 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mClearTask = new Runnable() {
		@Override
		public void run() {
			clearNow();
		}
	};
	private boolean mTracking = false;
	private float mFingerX, mFingerY;

	public GestureDrawline(Context context, ImageView[] points, GestureCallBack callBack) {
		super(context);
		mPoints = points;
		mCallBack = callBack;
		mPaint.setColor(Color.rgb(0x3b, 0xa4, 0xf5));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	static void setPointState(ImageView point, int state) {
		point.setImageResource(state == Constants.POINT_STATE_SELECTED ? R.drawable.gesture_node_pressed
				: state == Constants.POINT_STATE_WRONG ? R.drawable.gesture_node_wrong
						: R.drawable.gesture_node_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The finger position is saved for every event, so onDraw can draw the trailing segment to
		// it while tracking.
		mFingerX = event.getX();
		mFingerY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			clearNow(); // 新的一笔: 丢弃上一次的连线 (包括尚未执行的延时清除)
			mTracking = true;
			hitPoint();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking) {
				hitPoint();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mTracking) {
				break;
			}
			hitPoint();
			mTracking = false;
			invalidate();
			if (!mSelected.isEmpty() && mCallBack != null) {
				StringBuilder code = new StringBuilder();
				// Indices 0..8 become digits 1..9, so connecting top-left, centre and bottom-right
				// gives "159".
				for (int index : mSelected) {
					code.append(index + 1);
				}
				mCallBack.onGestureCodeInput(code.toString());
			}
			return true;
		// On cancel the connected points stay selected until the next DOWN or a clear; only the
		// trailing line stops.
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/** 手指落在尚未连接的点上时, 把它连上 */
	private void hitPoint() {
		for (int i = 0; i < mPoints.length; i++) {
			ImageView p = mPoints[i];
			float dx = mFingerX - (p.getLeft() + p.getRight()) / 2f;
			float dy = mFingerY - (p.getTop() + p.getBottom()) / 2f;
			float r = p.getWidth() / 2f;
			// A hit means the finger is inside the circle whose radius is half the point's width
			// around its centre. r is 0 before layout, so no point connects then.
			if (r > 0 && dx * dx + dy * dy <= r * r && !mSelected.contains(i)) {
				mSelected.add(i);
				setPointState(p, Constants.POINT_STATE_SELECTED);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mSelected.size(); i++) {
			ImageView p = mPoints[mSelected.get(i)];
			float x = (p.getLeft() + p.getRight()) / 2f;
			float y = (p.getTop() + p.getBottom()) / 2f;
			// Each point draws a line to the next one in order; the last point draws to the finger
			// only while tracking.
			if (i + 1 < mSelected.size()) {
				ImageView q = mPoints[mSelected.get(i + 1)];
				canvas.drawLine(x, y, (q.getLeft() + q.getRight()) / 2f,
						(q.getTop() + q.getBottom()) / 2f, mPaint);
			} else if (mTracking) {
				canvas.drawLine(x, y, mFingerX, mFingerY, mPaint);
			}
		}
	}

	/** delayTime 毫秒后清除连线并把所有点恢复为正常状态 (0 为立即) */
	void clearDrawlineState(long delayTime) {
		mHandler.removeCallbacks(mClearTask);
		if (delayTime > 0) {
			mHandler.postDelayed(mClearTask, delayTime);
		} else {
			clearNow();
		}
	}

	private void clearNow() {
		mHandler.removeCallbacks(mClearTask);
		mSelected.clear();
		mTracking = false;
		for (ImageView p : mPoints) {
			setPointState(p, Constants.POINT_STATE_NORMAL);
		}
		invalidate();
	}
}
