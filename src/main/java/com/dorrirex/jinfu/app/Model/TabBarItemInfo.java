/*
 * Reads a JSON array from an assets file into a list of tab entries and turns each entry's page
 * into a loadable URL.
 */
package com.dorrirex.jinfu.app.Model;

import android.content.Context;

import com.dorrirex.jinfu.tools.QTProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of tab.json: its barID, its name, its page (a view name or a whole URL) and its icon
 * names for the normal and the selected state.
 */
public class TabBarItemInfo {
    public String barID;
    public String barName;
    public String url;
    public String ico;
    public String icoHover;

    /**
     * A url that already starts with http is used as it is; any other value, such as "home",
     * becomes QT_BASE_URL followed by "home".
     */
    public String getFullURL() {
        return url.startsWith("http") ? url : QTProtocol.QT_BASE_URL + url;
    }

    public static ArrayList<TabBarItemInfo> fromAssetsFile(final String filePath, Context context) {
        try (Scanner scanner = new Scanner(context.getAssets().open(filePath), "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token. Keys that are
            // missing become empty strings through optString.
            JSONArray jsonArray = new JSONArray(scanner.useDelimiter("\\A").next());
            ArrayList<TabBarItemInfo> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                TabBarItemInfo item = new TabBarItemInfo();
                item.barID = jsonObject.optString("barID");
                item.barName = jsonObject.optString("barName");
                item.url = jsonObject.optString("url");
                item.ico = jsonObject.optString("ico");
                item.icoHover = jsonObject.optString("icoHover");
                list.add(item);
            }
            return list;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
