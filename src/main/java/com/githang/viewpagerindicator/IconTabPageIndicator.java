/*
 * Builds one TextView tab per adapter page when setViewPager is called, and listens to the pager
 * to keep the tabs' selected state in step with it. Tapping a tab moves the pager, or runs the
 * selection again if that page is already current, so the listener also hears repeated taps.
 * setViewPager must be called after the pager has its adapter, and again whenever the pages
 * change, because tabs are built only there.
 */
package com.githang.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager whose adapter is an IconPagerAdapter: each tab shows the page
 * title over its icon, the current one is selected, and the listener hears of every selection.
 */
public class IconTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager mViewPager;
    private OnTabReselectedListener mTabReselectedListener;

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        // The cast fails at runtime unless the adapter implements IconPagerAdapter.
        IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
        // Icon size comes from the style behind the tabView theme attribute; with no value there
        // the size is 0 and the icons get empty bounds.
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.TabView, R.attr.tabView, 0);
        int iconWidth = a.getDimensionPixelSize(R.styleable.TabView_iconWidth, 0);
        int iconHeight = a.getDimensionPixelSize(R.styleable.TabView_iconHeight, 0);
        a.recycle();

        for (int i = 0; i < iconAdapter.getCount(); i++) {
            final int index = i;
            TextView tabView = new TextView(getContext(), null, R.attr.tabView);
            tabView.setText(adapter.getPageTitle(i));
            Drawable icon = iconAdapter.getIconDrawable(i, getContext());
            icon.setBounds(0, 0, iconWidth, iconHeight);
            tabView.setCompoundDrawables(null, icon, null, null);
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager.getCurrentItem() == index) {
                        onPageSelected(index);
                    } else {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            // Width 0 with weight 1 shares the row equally among the tabs.
            addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Marks the current tab at once, since the pager does not report a page that is already
        // selected; this also calls the listener.
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Selection is set on each child by index, so tab i must correspond to page i.
     */
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (mTabReselectedListener != null) {
            mTabReselectedListener.onTabReselected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }
}
