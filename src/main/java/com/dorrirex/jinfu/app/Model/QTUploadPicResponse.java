/*
 * Parses the server's JSON reply to an image upload into status, message and image link, and
 * reports success through isSuccess.
 */
package com.dorrirex.jinfu.app.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  上传图片的负载
 */
public class QTUploadPicResponse {
    public int status;
    public String message;
    public String imgUrl;

    public QTUploadPicResponse() {
        // Starts as -1 so that an object not yet filled reads as failed.
        status = -1;
        message = null;
        imgUrl = null;
    }

    public boolean isSuccess() {
        // Only status 1 counts as success; any other value, including 0 and -1, is a failure.
        if (status == 1) return true;

        return false;
    }

    public static QTUploadPicResponse fromJson(final String jsonString)
    {
        QTUploadPicResponse rspInfo = new QTUploadPicResponse();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // optInt gives 0 when "status" is missing, which is still a failure but differs from
            // the -1 used for unparsable text.
            rspInfo.status = jsonObject.optInt("status");
            rspInfo.message = jsonObject.optString("message");
            rspInfo.imgUrl =  jsonObject.optString("imgUrl");

        } catch (JSONException e) {
            // On a parse error the result is still returned, never null, with status -1 and a
            // fixed message.
            rspInfo.status = -1;
            rspInfo.message = "数据解析错误。";
        }
        return rspInfo;
    }

}
