/*
 * Draws the nine nodes of a gesture code as a small grid, using the pressed drawable for each
 * digit 1..9 found in the string given to setPath and the normal drawable otherwise. Order and
 * repeats in the code do not matter, only which digits occur.
 */
package com.me.glede.gestruelocklib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.me.glede.gestruelocklib.R;

/**
 * Small 3x3 preview of a gesture code: the code's points are highlighted.
 */
public class LockIndicator extends View {

	private final Drawable mNormal;
	private final Drawable mPressed;
	private final int mGap;
	private String mPath = "";

	public LockIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mNormal = ContextCompat.getDrawable(context, R.drawable.lock_pattern_node_normal);
		mPressed = ContextCompat.getDrawable(context, R.drawable.lock_pattern_node_pressed);
		mGap = (int) (4 * getResources().getDisplayMetrics().density);
	}

	/** 显示手势密码对应的点, "" 为清空 */
	public void setPath(String code) {
		mPath = code == null ? "" : code;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is three normal nodes at their intrinsic size, plus two gaps and the
		// padding; resolveSize lets the parent limit it.
		int w = mNormal.getIntrinsicWidth() * 3 + mGap * 2 + getPaddingLeft() + getPaddingRight();
		int h = mNormal.getIntrinsicHeight() * 3 + mGap * 2 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Cells are square and the grid is centred in the larger dimension; each node is a cell
		// less the gap, at least 1 px, centred in its cell. For example, 60 px of content gives
		// cell 20, and with a 4 px gap each node is 16 px.
		int cell = Math.min(w, h) / 3;
		int node = Math.max(cell - mGap, 1);
		int left0 = getPaddingLeft() + (w - cell * 3) / 2;
		int top0 = getPaddingTop() + (h - cell * 3) / 2;
		for (int i = 0; i < 9; i++) {
			Drawable d = mPath.indexOf((char) ('1' + i)) >= 0 ? mPressed : mNormal;
			int left = left0 + (i % 3) * cell + (cell - node) / 2;
			int top = top0 + (i / 3) * cell + (cell - node) / 2;
			d.setBounds(left, top, left + node, top + node);
			d.draw(canvas);
		}
	}
}
