package com.dorrirex.jinfu.app.Fragment;

import android.content.Context;

import com.dorrirex.jinfu.app.Model.TabBarItemInfo;
import com.dorrirex.jinfu.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lazily created single instance holding the tabs from tab.json and a map from barID to list
 * position.
 */
public class TabsManage {

    private static TabsManage mShared = null;
    private ArrayList<TabBarItemInfo> mTabList = new ArrayList<>();
    private HashMap<String, Integer> mMapTabIndex = new HashMap<>();

    public static TabsManage shared() {
        if (mShared == null) {
            mShared = new TabsManage();
        }
        return mShared;
    }

    public void loadTabls(Context context) {
        ArrayList<TabBarItemInfo> lIndex;
        lIndex = TabBarItemInfo.fromAssetsFile("tab.json", context);
        // The map is cleared even when the file gives null. The old list stays, but every ID
        // lookup then returns -1.
        mMapTabIndex.clear();
        if (lIndex != null) {
            mTabList = lIndex;
            for (int i = 0; i < mTabList.size(); i++) {
                // If a barID appears twice, the later index wins.
                mMapTabIndex.put(mTabList.get(i).barID, i);
            }
        }
    }

    public List<FragmentBase> getTabFragments() {
        List<FragmentBase> lInfo = new ArrayList<>();
        for (int i = 0; i < mTabList.size(); i++) {
            FragmentWebView userFragment = new FragmentWebView();
            TabBarItemInfo tabInfo = mTabList.get(i);
            userFragment.setTitle(tabInfo.barName);
            userFragment.setUrl(tabInfo.getFullURL());
            userFragment.setIconId(0);
            userFragment.iconHoverName = tabInfo.icoHover;
            userFragment.iconName = tabInfo.ico;
            // Falls back to the built-in icon when either icon name is missing or empty.
            if (tabInfo.ico == null || tabInfo.icoHover == null
                    || tabInfo.ico.isEmpty() || tabInfo.icoHover.isEmpty()) {
                userFragment.setIconId(R.drawable.tab_1);
            }
            lInfo.add(userFragment);
        }
        return lInfo;
    }

    public int findTabIndexWithID(String barID) {
        // -1 when the ID is unknown.
        int iIndex = -1;
        if (mMapTabIndex.containsKey(barID)) {
            iIndex = mMapTabIndex.get(barID);
        }
        return iIndex;
    }
}
