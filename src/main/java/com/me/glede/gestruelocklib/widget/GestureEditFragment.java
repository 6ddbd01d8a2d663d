/*
 * Runs a two-step gesture setup: a first drawing of at least four points is stored and shown on
 * the indicator, and a second drawing must match it exactly. Input arrives through the
 * GestureDrawline callback built in onCreateView, and the fields mIsFirstInput and mFirstPassword
 * carry state between the two drawings. A match reports the code through onSuccess and returns to
 * the first step. A mismatch shakes the tip, calls clearState and reports onFailed.
 */
package com.me.glede.gestruelocklib.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.me.glede.gestruelocklib.R;

public class GestureEditFragment extends Fragment implements View.OnClickListener {
	/** 是否为第一次输入密码 */
	private boolean mIsFirstInput = true;
	/** 存储第一次输入的手势密码 */
	private String mFirstPassword = null;

	/** 手势密码回调接口 */
	private OnGestureEditCallback gestureEditCallback = null;

	/** 可视化进度指示条 */
	private LockIndicator mLockIndicator;
	/** 提示文本 */
	private TextView mTextTip;
	/** 手势控件容器 */
	private FrameLayout mGestureContainer;
	/** 该项目的核心 - 手势密码View */
	private GestureContentView mGestureContentView;
	/** 重新绘制按钮 */
	private TextView mTextReset;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lib_gesture_edit, container,
				false);

		// 中间线条上的进度指示
		mLockIndicator = (LockIndicator) view.findViewById(R.id.lock_indicator);
		// 提示文本信息
		mTextTip = (TextView) view.findViewById(R.id.text_tip);
		// 手势控件容器
		mGestureContainer = (FrameLayout) view
				.findViewById(R.id.gesture_container);
		// 重新绘制按钮
		mTextReset = (TextView) view.findViewById(R.id.text_reset);
		mTextReset.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this has to come after it; until
		// showRetry(true) is called, taps on the reset text do nothing.
		mTextReset.setClickable(false);

		// 自定义手势控件类
		mGestureContentView = new GestureContentView(
				getActivity(), new GestureDrawline.GestureCallBack() {
					@Override
					public void onGestureCodeInput(String inputCode) {
						// 判断长度是否合法
						if (!isInputPassValidate(inputCode)) {
							// A code that is too short, such as "123", is rejected here without
							// changing mIsFirstInput, so the user stays on the same step.
							mTextTip.setText(Html
									.fromHtml("<font color='#c70c1e'>最少链接4个点, 请重新输入</font>"));
							mGestureContentView.clearDrawlineState(0);
							return;
						}
						
						// On the first step the code is only stored and shown on the indicator;
						// nothing is reported to the callback.
						if (mIsFirstInput) { // 第一次输入密码
							mFirstPassword = inputCode;
							updateCodeList(inputCode);
							mGestureContentView.clearDrawlineState(0);
							mTextTip.setText(R.string.setup_gesture_pattern_again);
							mIsFirstInput = false;
						} else { // 再次输入以确认密码
							// String equality means the same points in the same order, so "1235"
							// against "1253" fails.
							if (inputCode.equals(mFirstPassword)) {
								Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
								mGestureContentView.clearDrawlineState(0);
								mIsFirstInput = true;
								// mFirstPassword is left set, but with mIsFirstInput true the next
								// valid drawing overwrites it.
								updateCodeList("");
								if(gestureEditCallback!=null){
									gestureEditCallback.onSuccess(inputCode);
								}
							} else {
								mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>两次绘制不一致，请重新绘制</font>"));
								// 左右移动动画
								Animation shakeAnimation = AnimationUtils
										.loadAnimation(getActivity(),
												R.anim.shake);
								mTextTip.startAnimation(shakeAnimation);
								mGestureContentView.clearDrawlineState(0);
								// clearState drops the first code as well, so after a mismatch the
								// user starts again from the first drawing, not just the
								// confirmation.
								clearState();
								if(gestureEditCallback!=null){
									gestureEditCallback.onFailed();
								}
							}
						}

					}
				});
		// 设置手势解锁显示到哪个布局里面
		mGestureContentView.setParentView(mGestureContainer);

		return view;
	}

	
	/***
	 * 恢复最初状态
	 */
	public void clearState() {
		// Resets every piece of setup state (first code, indicator, drawn lines, step flag and
		// reset button), so it suits both the reset button and a failed confirmation.
		mFirstPassword = null;
		updateCodeList("");
		mGestureContentView.clearDrawlineState(0);
		mIsFirstInput = true;
        showRetry(false);
	}

	/**
	 * 显示或者取消显示重试提示文本操作
	 * 
	 * @param show
	 *            控制显示或者不显示重试提示文本
	 */
	public void showRetry(boolean show) {
		// The same view shows the reset label when active and the hint text when inactive.
		mTextReset.setText(show ? R.string.reset_gesture_code: R.string.set_gesture_pattern_reason);
        mTextReset.setClickable(show);
	}

	/**
	 * 更新进度UI
	 * 
	 * @param password
	 *            密码
	 */
	private void updateCodeList(String password) {
		// 更新选择的图案
		mLockIndicator.setPath(password);
	}


	/**
	 * 检查输入的密码是否合法
	 * 
	 * @param password
	 * @return
	 */
	private boolean isInputPassValidate(String password) {
		// isEmpty covers both null and "", so length() is never called on null.
		if (TextUtils.isEmpty(password) || password.length() < 4) {
			return false;
		}
		return true;
	}

	
	@Override
	public void onClick(View v) {
		// Only the reset text is registered with this listener.
		switch (v.getId()) {
		// 重新绘制
		case R.id.text_reset:
			clearState();
			break;

		default:
			break;
		}
	}
	
	
	  public void setOnGestureEditCallback(OnGestureEditCallback callback){
		  gestureEditCallback=callback;
	  }
	  
	  
	  public interface OnGestureEditCallback{
		  /**
		   * 手势设置或者编辑密码失败
		   */
		  public void onFailed();
		  /**
		   * 手势设置或编辑密码成功
		   */
		  public void onSuccess(String inputCode);
	  }
}
