/*
 * Lays out the nine point views on a square grid as wide as the width it is given, and stretches
 * the drawline over the whole square so that both share coordinates. The point array is handed to
 * the drawline, which hit-tests against the points' laid-out bounds and switches their images.
 * This view only measures, places and forwards clearing.
 */
package com.me.glede.gestruelocklib.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.me.glede.gestruelocklib.common.Constants;

/**
 * Square 3x3 grid of points (numbered 1..9 row by row) with a {@link GestureDrawline} on top that
 * takes the touches. Child order: the nine point views, then the drawline.
 */
public class GestureContentView extends ViewGroup {

	private final ImageView[] mPoints = new ImageView[9];
	private final GestureDrawline mDrawline;

	public GestureContentView(Context context, GestureDrawline.GestureCallBack callBack) {
		super(context);
		for (int i = 0; i < mPoints.length; i++) {
			mPoints[i] = new ImageView(context);
			mPoints[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			GestureDrawline.setPointState(mPoints[i], Constants.POINT_STATE_NORMAL);
			addView(mPoints[i]);
		}
		mDrawline = new GestureDrawline(context, mPoints, callBack);
		addView(mDrawline);
	}

	/** 把手势控件放进指定的容器, 宽度与容器一致 */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = MeasureSpec.getSize(widthMeasureSpec);
		// With no width to go by, the screen width is used, so the grid never measures to zero.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || size == 0) {
			size = getResources().getDisplayMetrics().widthPixels;
		}
		int cell = size / 3;
		// Points are measured at three quarters of a cell: a 900 px width gives cell 300 and point
		// 225, while onLayout places each point in 300 - 2*37 = 226 px.
		int nodeSpec = MeasureSpec.makeMeasureSpec(cell - cell / 4, MeasureSpec.EXACTLY);
		for (ImageView p : mPoints) {
			p.measure(nodeSpec, nodeSpec);
		}
		int fullSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		mDrawline.measure(fullSpec, fullSpec);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 每个点居中于自己的格子, 四周各留 1/8 格
		int cell = (r - l) / 3;
		int inset = cell / 8;
		for (int i = 0; i < mPoints.length; i++) {
			int left = (i % 3) * cell + inset;
			int top = (i / 3) * cell + inset;
			mPoints[i].layout(left, top, left + cell - 2 * inset, top + cell - 2 * inset);
		}
		mDrawline.layout(0, 0, r - l, b - t);
	}

	/** delayTime 毫秒后清除连线, 所有点恢复为正常状态 */
	public void clearDrawlineState(long delayTime) {
		mDrawline.clearDrawlineState(delayTime);
	}
}
