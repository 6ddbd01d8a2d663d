/*
 * Overlay that plays a frame animation with a caption while content loads, then swaps to a static
 * error image and retry text when loading fails. The child views are found once in
 * onFinishInflate. If the layout has no loading image, run, stop, error and setAnimaText do
 * nothing. Taps on the image or the caption go to one optional listener set through
 * setAnimaClickListener, and the view itself consumes every touch.
 */
package com.dorrirex.jinfu.app.BaseView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.jinfu.app.R;

public class LoadingErorView extends RelativeLayout {

    protected static final String TEXT_RUN_DEFAULT = "奔跑ing";
    protected static final String TEXT_LOAD_ERROR_DEFAULT = "真是个美丽的邂逅，点击重试！";

    private AnimationDrawable animaLoading;

    /**
     * Null until set; taps are ignored while it is null. When set, it receives whichever child was
     * tapped, the image or the caption.
     */
    private OnClickListener animaClickListener = null;

    private ImageView animaLoadingView;

    private TextView animaText;


    public LoadingErorView(Context context) {
        super(context);
    }

    public LoadingErorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingErorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public LoadingErorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View loadView = findViewById(R.id.animaLoadingView);
        // Everything below is skipped when the layout lacks the loading image. The caption is only
        // looked up on this path, so it must exist whenever the image does.
        if (loadView != null) {

            animaText = (TextView)findViewById(R.id.animaText);
            animaText.setText(TEXT_RUN_DEFAULT);
            animaText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (animaClickListener !=  null) {
                        animaClickListener.onClick(view);
                    }
                }
            });

            animaLoadingView = (ImageView) loadView;
            animaLoadingView.setBackgroundResource(R.drawable.loading_anim);
            // getBackground returns the drawable set on the line above, so this cast requires
            // loading_anim to inflate to an AnimationDrawable.
            animaLoading = (AnimationDrawable) animaLoadingView.getBackground();
            animaLoadingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (animaClickListener !=  null) {
                        animaClickListener.onClick(view);
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true consumes every touch, so taps never reach views beneath this overlay
        // while it is shown.
        return true;
    }

    public void setAnimaText(String txt) {
        if (animaText != null) {
            animaText.setText(txt);
        }
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void run() {

        // Acts only when no animation is running, so repeated calls during loading do not keep
        // resetting the caption. When there is no drawable, the caption is still reset.
        if (animaLoading == null || !animaLoading.isRunning()) {
            setAnimaText(TEXT_RUN_DEFAULT);

            if (animaLoading != null) {
                animaLoading.run();
            }
        }
    }

    public void stop() {
        if (animaLoading != null) {
            animaLoading.stop();
        }
    }

    public void error() {
        if (animaLoadingView != null) {
            // Replaces the animated background with the static error image and shows the retry
            // caption. Retry is handled by the listener given to setAnimaClickListener.
            animaLoadingView.setBackgroundResource(R.drawable.loaderror);
            animaText.setText(TEXT_LOAD_ERROR_DEFAULT);
        }
    }

    public void setAnimaClickListener(OnClickListener click) {

        animaClickListener = click;
    }
}
