package com.githang.viewpagerindicator;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * This interface is for a PagerAdapter to be able to supply an icon for a
 * given tab view.
 */
public interface IconPagerAdapter {

    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    public int getIconResId(int index);
    
    /**
     * Drawable-based alternative to getIconResId; the Context lets an implementation load or build
     * the drawable.
     */
    Drawable getIconDrawable(int index, Context context);
    
    // From PagerAdapter
    public int getCount();
}
