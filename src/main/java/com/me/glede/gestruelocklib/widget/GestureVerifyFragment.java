/*
 * Checks a drawn gesture against an OnGestureVerifyCallBack, which owns the stored code and the
 * retry count. setGestureView attaches a GestureContentView to the layout's container, and each
 * finished drawing goes to checkedSuccess or checkedFail. When no callback is set, drawings are
 * ignored.
 */
package com.me.glede.gestruelocklib.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.me.glede.gestruelocklib.R;

public class GestureVerifyFragment extends Fragment {
	
	/** 提示文本 */
	private TextView mTextTip;
	/** 手势控件容器 */
	private FrameLayout mGestureContainer;
	/** 该项目的核心 - 手势密码View */
	private GestureContentView mGestureContentView;

	private OnGestureVerifyCallBack gestureVerifyCallback = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lib_gesture_verify, container, false);
        setGestureView(view);
		return view;
	}

    /**
     * Protected so that a subclass can pass its own view, which must contain the text_tip and
     * gesture_container ids.
     */
    protected void setGestureView(View view) {
        // 提示文本信息
        mTextTip = (TextView) view.findViewById(R.id.text_tip);
        // 手势控件容器
        mGestureContainer = (FrameLayout) view
                .findViewById(R.id.gesture_container);

        // 自定义手势控件类
        mGestureContentView = new GestureContentView(
                getActivity(), new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {
                // With no callback, the drawing is neither judged nor cleared here.
                if(gestureVerifyCallback != null){
                    // A count of 0 or less fails before validPassword is called, so even the right
                    // code is refused once retries run out.
                    if(gestureVerifyCallback.getValidRetryCount() > 0
                            && gestureVerifyCallback.validPassword(inputCode)){ // 输入密码正确
                        checkedSuccess();
                    }else{ // 输入密码错误
                        checkedFail();
                    }
                }
            }

            public void checkedSuccess() {
                // 成功回调
                mGestureContentView.clearDrawlineState(0);
                Toast.makeText(getActivity(), "密码正确", Toast.LENGTH_SHORT).show();

                if(gestureVerifyCallback!=null){
                    gestureVerifyCallback.onSuccess();
                }
            }

            public void checkedFail() {
                if(gestureVerifyCallback!=null){
                    // onFailed runs before the count is read, so the tip shows the value after the
                    // callback updates it, e.g. 2 if onFailed lowers 3 to 2.
                    gestureVerifyCallback.onFailed();
                    mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误,还可以输入 "
                            + String.valueOf(gestureVerifyCallback.getValidRetryCount())+" 次" + "</font>"));
                }else{
                    mTextTip.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));
                }
                mGestureContentView.clearDrawlineState(0);
                // Ensures the tip is shown even if the layout or the caller had hidden it.
                mTextTip.setVisibility(View.VISIBLE);

                //左右移动动画
                Animation shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                mTextTip.startAnimation(shakeAnimation);
            }
        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
    }

    public void setTipText(CharSequence text){
        // mTextTip is null until onCreateView has run, so calls made earlier are dropped.
        if(mTextTip != null){
            mTextTip.setText(text);
        }
    }
	
	  /**
	   * The field is read on every drawing, so the callback can be set or replaced at any time.
	   */
	  public void setOnGestureVerifyCallBack(OnGestureVerifyCallBack callback){
		  gestureVerifyCallback=callback;
	  }
	  
	  /**
	   * Implemented by the caller, which keeps the stored code and decides how the retry count
	   * changes on each failure.
	   */
	  public interface OnGestureVerifyCallBack{
		  public int getValidRetryCount();
		  public void onFailed();
		  public void onSuccess();
		  public boolean validPassword(String inputCode); 
	  }
}
