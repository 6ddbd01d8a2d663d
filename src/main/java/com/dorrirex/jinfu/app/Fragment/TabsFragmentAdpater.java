/*
 * Feeds the tab fragments, in list order, both to a ViewPager and to an icon tab indicator, which
 * asks this adapter for each page's title and icon. The list is kept by reference, so later
 * changes to it show in getCount and getItem.
 */
package com.dorrirex.jinfu.app.Fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;

import com.githang.viewpagerindicator.IconPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the tab fragments; a tab's icon is its resource, or its two named drawables
 * for the normal and the selected state.
 */
public class TabsFragmentAdpater extends FragmentPagerAdapter implements IconPagerAdapter {

    private List<FragmentBase> mFragments;

    public TabsFragmentAdpater(List<FragmentBase> fragments, FragmentManager fm) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public FragmentBase getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTitle();
    }

    @Override
    public int getIconResId(int index) {
        return mFragments.get(index).getIconId();
    }

    @Override
    public Drawable getIconDrawable(int index, Context context) {
        FragmentBase fragment = mFragments.get(index);
        // A nonzero resource id takes precedence; the two named drawables are looked up only when
        // the id is 0.
        if (fragment.getIconId() != 0) {
            return ContextCompat.getDrawable(context, fragment.getIconId());
        }
        StateListDrawable drawable = new StateListDrawable();
        // The selected state must be added before the empty state set, because a StateListDrawable
        // uses the first entry that matches and the empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_selected}, namedDrawable(context, fragment.iconHoverName));
        drawable.addState(new int[]{}, namedDrawable(context, fragment.iconName));
        return drawable;
    }

    private Drawable namedDrawable(Context context, String name) {
        return ContextCompat.getDrawable(context,
                context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }
}
