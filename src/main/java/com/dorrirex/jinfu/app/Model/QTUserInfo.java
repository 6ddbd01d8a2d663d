/*
 * Keeps the single user record in memory (name, nickname, session id, hashed gesture password and
 * a retry counter) and stores it in a private SharedPreferences file named "QTUserInfo". loadInfo
 * reads that file, saveInfo writes every field back, and setInfoWithParameter takes a
 * semicolon-separated login string and switches the gesture record when the user changes. Each
 * gesture password is stored under a key equal to the user name, so every user keeps a separate
 * gesture. Gestures are kept as md5 of the pattern plus the user name, and validGesture checks a
 * new pattern against that hash.
 */
package com.dorrirex.jinfu.app.Model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.dorrirex.jinfu.tools.QTShared;

public class QTUserInfo {
    private static final int DEFAULT_RETRYCOUNT = 5;

    /**
     * Created lazily on the first call to shared().
     */
    private static QTUserInfo mShared;
    public int gestureValidRetryCount;
    public String gesturePassword;
    public String userName;
    public String nickName;
    public String sessionID;  //sessionid的内容为空时为未登录 ，当以非空时，为登录

    public boolean isGestureUsed(){
        if ((gesturePassword == null) || (gesturePassword.isEmpty())) {
            return false;
        }
        return true;
    }

    public boolean isLogin(){
        if ((sessionID == null) || (sessionID.isEmpty())){
            return false;
        }
        return true;
    }


    public static QTUserInfo shared(){
        if (mShared == null){
            mShared = new QTUserInfo();
        }
        return mShared;
    }

    private final static String PROPERTY_NAME = "QTUserInfo";

    public void loadInfo(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences(PROPERTY_NAME,
                Context.MODE_PRIVATE);
        // The user name must be read first, because the gesture password key below is that name.
        userName = sharedPre.getString("username", "");
        nickName = sharedPre.getString("nickname", "");
        sessionID = sharedPre.getString("sessionid", "");
        gesturePassword = sharedPre.getString(userName, "");
        // The counter falls back to 5 when nothing has been saved yet.
        gestureValidRetryCount = sharedPre.getInt("retrycount",DEFAULT_RETRYCOUNT);
    }

    public void saveInfo(Context context){
        SharedPreferences sharedPre = context.getSharedPreferences(PROPERTY_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPre.edit();
        e.putString("username", userName);
        e.putString("nickname", nickName);
        // Stored under the current user name, so another user's saved gesture stays untouched.
        e.putString(userName, gesturePassword);
        e.putString("sessionid", sessionID);
        e.putInt("retrycount",gestureValidRetryCount);
        // commit writes synchronously before returning.
        e.commit();
    }

    public void clearInfo(Context context){
        // Clears only the gesture; name, nickname and session id stay and are saved again.
        gesturePassword = "";
        saveInfo(context);
    }

    public void setInfoWithParameter(String parameter,Context context){
        // For "nick;sid;user" this yields nickName "nick", sessionID "sid" and user "user"; for
        // "nick" alone the session id becomes "", which means logged out.
        String nameList[] = parameter.split(";");
        if (nameList.length > 0) {
            nickName = nameList[0];
            sessionID = nameList.length > 1 ? nameList[1] : "";
            String name = nameList.length > 2 ? nameList[2] : "";
            // The comparison ignores case, so "User" after "user" keeps the old name, gesture and
            // counter; a null userName never matches, so the switch runs.
            if (!name.equalsIgnoreCase(userName)) {
                userName = name;
                SharedPreferences sharedPre = context.getSharedPreferences(PROPERTY_NAME,
                        Context.MODE_PRIVATE);
                // Loads the new user's own gesture hash, or "" if that user never set one.
                gesturePassword = sharedPre.getString(userName, "");
                // 切换新用户名
                resetGestureRetryCount();
            }
            saveInfo(context);
        }
    }

    /*******************************************************
     * 手势密码相关，用于内部的手势密码管理的相关方法
     * *****************************************************
     */


    public boolean validGestureRetryCount(){
        if (gestureValidRetryCount > 0 )
            return true;
        return false;
    }

    public void retryCountUseOnce(){
        // Stops at zero, so the counter never goes negative.
        if (gestureValidRetryCount > 0 ){
            gestureValidRetryCount--;
        }
    }

    public void resetGestureRetryCount() {
        gestureValidRetryCount = DEFAULT_RETRYCOUNT;
    }

    public static void saveGesturePasswordFromIntent(Context context, Intent data) {
        Bundle parameters = data.getExtras();
        String gesture = parameters.getString(QTConst.PARAM_GESTURE_CODE);
        assert gesture != null && !gesture.isEmpty();
        // Salting with the user name gives the same pattern a different hash for each user; this
        // works on the shared instance because the method is static.
        shared().gesturePassword = QTShared.md5(gesture + shared().userName);
        shared().resetGestureRetryCount();
        shared().saveInfo(context);
    }

    public boolean validGesture(String gesture) {
        String encodeValue = QTShared.md5(gesture + userName);
        // Hashes with this object's user name but compares against the shared instance's stored
        // hash, ignoring the case of the hex digits.
        if (encodeValue.equalsIgnoreCase(shared().gesturePassword)) {
            return true;
        }
        return false;
    }

}
