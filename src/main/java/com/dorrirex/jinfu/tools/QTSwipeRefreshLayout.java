/*
 * Adds no behaviour to SwipeRefreshLayout; it has only the two-argument constructor that inflation
 * from XML uses.
 */
package com.dorrirex.jinfu.tools;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout around a page's WebView.
 */
public class QTSwipeRefreshLayout extends SwipeRefreshLayout {

    public QTSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
