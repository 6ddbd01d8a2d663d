/*
 * Loads per-page screen settings (top bar, title, left and right buttons, bottom bar and pull-down
 * refresh) from a JSON array into a map keyed by view name, and answers lookups from it.
 * fromAssetsFile reads an asset file whole and passes the text to fromJsonString. fromJsonString
 * builds a WebPageInfo for each array object through dataFromJSonObject, and findPageInfo returns
 * the entry for a view name. One shared instance holds the map.
 */
package com.dorrirex.jinfu.app.Model;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dorrirex.jinfu.tools.QTShared;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPageInfoManage {
    private static WebPageInfoManage mShared=null;
    /**
     * Null until the first array parses, and replaced wholesale by each later successful parse.
     */
    private Map<String, WebPageInfo> mMapPages;

    public static WebPageInfoManage shared(){
        if (mShared == null){
            mShared = new WebPageInfoManage();
        }
        return mShared;
    }

    public void fromJsonString(final String jsonString) {
        if ((jsonString == null) || (jsonString.isEmpty())) {
            // Null or empty input leaves any previously loaded map in place.
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            // Created only after the array parses, so malformed text keeps the old map.
            mMapPages = new HashMap<String, WebPageInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    WebPageInfo item = new WebPageInfo();
                    if (item.dataFromJSonObject(jsonObject)) {
                        // Entries that fail to fill are skipped; if two share a viewName, the
                        // later one overwrites the earlier.
                        mMapPages.put(item.viewName, item);
                    }
                }
            }

        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void fromAssetsFile(final String filePath, Context context){
        if ((context == null) || (filePath == null))
            return;
        AssetManager assetFile = context.getAssets();
        try (InputStream is = assetFile.open(filePath)) {
            // The buffer is sized from available() and filled by one read call, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buff = new byte[size];

            is.read(buff);
            String stringJson = new String(buff,"UTF-8");
            Log.v("JsonFile", stringJson);
            this.fromJsonString(stringJson);
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    public WebPageInfo findPageInfo(final String viewName) {
        WebPageInfo pageInfo = null;
        // Returns null when nothing has been loaded or the name is unknown.
        if (mMapPages != null) {
            if (mMapPages.containsKey(viewName))
                pageInfo =  mMapPages.get(viewName);
        }
        return pageInfo;
    }

    /**
     * An inner, non-static class, so each instance belongs to a manager, as when it is built
     * inside fromJsonString.
     */
    public class WebPageInfo {
        public String viewName;
        public boolean top;
        public String top_title;
        public boolean bottom;
        public String top_right_title;
        public String top_right_url;
        public String top_left_title;
        public String top_left_url;
        public int title_type;
        public String top_left_icon;
        public String top_right_icon;
        public boolean useDownRefresh;

        public WebPageInfo() {
            // Stays 0 when the JSON has no "title_type".
            title_type = 0;
        }

        public boolean hasRightButton(){
            // A button exists when either its title or its icon is non-empty; missing keys read as
            // "".
            if  (((top_right_title != null) && (!top_right_title.isEmpty())) ||
                    ((top_right_icon != null) && (!top_right_icon.isEmpty())))

                return true;
            return false;
        }

        public boolean hasLeftButton(){
            if  (((top_left_title != null) && (!top_left_title.isEmpty())) ||
                    ((top_left_icon != null) && (!top_left_icon.isEmpty())))

                return true;
            return false;

        }

        public boolean dataFromJSonObject(JSONObject jsonObject) {
            boolean nRet = false;
            try {
                if (jsonObject == null) {
                    return false;
                }
                this.viewName = jsonObject.optString("viewName");
                // viewName is required; an empty one returns false and the entry is dropped.
                if (!this.viewName.isEmpty()) {
                    this.top = QTShared.boolWithString(jsonObject.optString("top"));
                    this.top_title = jsonObject.optString("top_title");
                    this.bottom = QTShared.boolWithString(jsonObject.optString("bottom"));
                    this.top_right_title = jsonObject.optString("top_right_title");
                    this.top_right_url = jsonObject.optString("top_right_url");
                    this.top_left_title = jsonObject.optString("top_left_title");
                    this.top_left_url = jsonObject.optString("top_left_url");
                    this.top_left_icon = jsonObject.optString("top_left_icon");
                    this.top_right_icon =  jsonObject.optString("top_right_icon");
                    String stringTitleType = jsonObject.optString("title_type");
                    // A non-numeric value makes parseInt throw; the catch below then returns
                    // false, so the whole entry is dropped even though earlier fields were set.
                    if ((stringTitleType != null) && (!stringTitleType.isEmpty()))
                        this.title_type = Integer.parseInt(stringTitleType);
                    // The flag is read from the JSON key "refresh".
                    this.useDownRefresh = QTShared.boolWithString(jsonObject.optString("refresh"));

                    nRet = true;

                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            return nRet;
        }
    }

}
