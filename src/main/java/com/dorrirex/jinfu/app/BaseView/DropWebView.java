/*
 * Layout container meant to hold a pull-to-refresh wrapper and a web view, which the attribute
 * constructor looks up by id.
 */
package com.dorrirex.jinfu.app.BaseView;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorrirex.jinfu.app.R;

public class DropWebView extends RelativeLayout {

    private SwipeRefreshLayout mSwipeLayout;

    private WebView mWebView;

    /**
     * Passes null attributes and skips both lookups, so both fields stay null when built this way.
     */
    public DropWebView(Context context) {
        super(context, null);
    }

    public DropWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        mWebView = (WebView) findViewById(R.id.webView);

    }
}
