/*
 * Error panel whose image and caption both forward taps to one listener set through
 * setErrorViewClickListener. The children are located in onFinishInflate, and nothing is wired
 * when the layout has no error image.
 */
package com.dorrirex.jinfu.app.BaseView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirex.jinfu.app.R;

public class QTErrorView extends RelativeLayout {

    private TextView mErrorTextView;
    private ImageView mErrorImageView;

    /**
     * Null until set, and clicks are dropped while it is null. The listener receives the tapped
     * child view.
     */
    private OnClickListener errorViewClickListener = null;

    public QTErrorView(Context context) {
        super(context);
    }

    public QTErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QTErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        View loadView = findViewById(R.id.errorImageView);
        // The caption is looked up only when the image exists, and it must then exist too, or
        // setting its click listener throws.
        if (loadView != null) {

            mErrorTextView = (TextView)findViewById(R.id.errorTextView);
            mErrorTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (errorViewClickListener !=  null) {
                        errorViewClickListener.onClick(view);
                    }
                }
            });

            mErrorImageView = (ImageView) loadView;
            mErrorImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (errorViewClickListener !=  null) {
                        errorViewClickListener.onClick(view);
                    }
                }
            });
        }
    }

    public void setErrorViewClickListener(OnClickListener click) {

        errorViewClickListener = click;
    }
}
