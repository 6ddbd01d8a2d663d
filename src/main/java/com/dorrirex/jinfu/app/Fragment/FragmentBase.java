package com.dorrirex.jinfu.app.Fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.dorrirex.jinfu.app.Model.WebPageInfoManage;

/**
 * A tab page: its title, URL and icon (a resource id, or the drawable names for the normal and the
 * selected state), and the page info of its URL.
 */
public class FragmentBase extends Fragment {

    private String title;
    private String url;
    private int iconId;
    public String iconName;
    public String iconHoverName;
    public WebPageInfoManage.WebPageInfo mPageInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Page URLs end in viewName=NAME, and page info is keyed by that name.
        mPageInfo = WebPageInfoManage.shared().findPageInfo(Uri.parse(url).getQueryParameter("viewName"));
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
