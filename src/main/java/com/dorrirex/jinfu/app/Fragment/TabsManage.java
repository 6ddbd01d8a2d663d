/*
 * Process-wide holder of the tab bar setup read from the tab.json asset, together with a map from
 * each tab's barID to its position. loadTabs must run before the other methods return anything;
 * getTabFragments builds one web fragment per tab, and findTabIndexWithID turns an ID into that
 * position.
 */
package com.dorrirex.jinfu.app.Fragment;

import android.content.Context;

import com.dorrirex.jinfu.app.Model.TabBarItemInfo;
import com.dorrirex.jinfu.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabsManage {

    private static TabsManage mShared = null;
    private ArrayList<TabBarItemInfo> mTabList = new ArrayList<>();
    private HashMap<String, Integer> mMapTabIndex = new HashMap<>();

    public static TabsManage shared() {
        // Created on first call and reused afterwards.
        if (mShared == null) {
            mShared = new TabsManage();
        }
        return mShared;
    }

    public void loadTabs(Context context) {
        ArrayList<TabBarItemInfo> tabList = TabBarItemInfo.fromAssetsFile("tab.json", context);
        // The map is cleared even when parsing returns null; then the old list is kept but every
        // lookup returns -1 until a later load succeeds. With duplicate barIDs the later tab's
        // index wins.
        mMapTabIndex.clear();
        if (tabList != null) {
            mTabList = tabList;
            for (int i = 0; i < mTabList.size(); i++) {
                mMapTabIndex.put(mTabList.get(i).barID, i);
            }
        }
    }

    public List<FragmentBase> getTabFragments() {
        List<FragmentBase> fragments = new ArrayList<>();
        for (int i = 0; i < mTabList.size(); i++) {
            FragmentWebView fragment = new FragmentWebView();
            TabBarItemInfo tabInfo = mTabList.get(i);
            fragment.setTitle(tabInfo.barName);
            fragment.setUrl(tabInfo.getFullURL());
            // An icon ID of 0 leaves the tab using the named icons; when either name is missing or
            // empty the default drawable is used instead.
            fragment.setIconId(0);
            fragment.iconHoverName = tabInfo.icoHover;
            fragment.iconName = tabInfo.ico;
            if (tabInfo.ico == null || tabInfo.icoHover == null
                    || tabInfo.ico.isEmpty() || tabInfo.icoHover.isEmpty()) {
                fragment.setIconId(R.drawable.tab_1);
            }
            fragments.add(fragment);
        }
        return fragments;
    }

    public int findTabIndexWithID(String barID) {
        // Returns -1 for an ID not in the last loaded list.
        int index = -1;
        if (mMapTabIndex.containsKey(barID)) {
            index = mMapTabIndex.get(barID);
        }
        return index;
    }
}
