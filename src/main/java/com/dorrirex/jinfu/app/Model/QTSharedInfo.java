/*
 * Holds the title, text, image link and target link of a share action, filled by fromJson from a
 * URL-encoded JSON string; a null result means the input could not be decoded or parsed.
 */
package com.dorrirex.jinfu.app.Model;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class QTSharedInfo {
    public String title;
    public String content;
    public String imgUrl;
    public String sharedUrl;

    public static QTSharedInfo fromJson(final String jsonString) {
        QTSharedInfo result = new QTSharedInfo();
        try {
            // The input arrives percent-encoded, so it is decoded before JSON parsing; a "+"
            // becomes a space here.
            String newdata = URLDecoder.decode(jsonString,"utf8");
            Log.v("ShareText:",newdata);
            JSONObject jsonObject = new JSONObject(newdata);
            // optString yields an empty string for a missing key, so absent fields are "" rather
            // than null.
            result.title = jsonObject.optString("title");
            result.content = jsonObject.optString("content");
            result.imgUrl = jsonObject.optString("imgUrl");
            // The JSON key is "shareUrl", which differs from the field name.
            result.sharedUrl = jsonObject.optString("shareUrl");

        } catch (JSONException e) {
            // Callers must check for null, because both failure paths discard the partly filled
            // object.
            result = null;
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }
}
