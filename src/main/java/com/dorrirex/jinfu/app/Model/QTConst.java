/*
 * Integer request and result codes, intent extra keys and a temporary image file name, gathered
 * here so that the code starting a screen and the code answering it use the same values.
 */
package com.dorrirex.jinfu.app.Model;

public class QTConst {
    public final static int LOGIN_RESULT_CODE = 9000;
    public final static int LOGIN_REQUEST_CODE = 9000;
    /**
     * Derived from the login result code, 9000 + 1 = 9001, and the next line gives 9002, so
     * changing the base value moves both gesture codes with it.
     */
    public final static int LOGIN_SETGESTURE_CODE = LOGIN_RESULT_CODE + 1;
    public final static int LOGIN_CANCELGESTURE_CODE = LOGIN_RESULT_CODE + 2;

    public final static int WEBACTIVITY_REQUEST_CODE = 9999;
    public final static int WEBACTIVITY_RESULT_REFRESH_CODE = 9999;

    public final static int GESTURE_REQUEST_EDIT_CODE = 9998;
    public final static int GESTURE_RESULT_EDIT_CODE = 9998;
    public final static int GESTURE_REQUEST_VERIFY_CODE = 9997;
    public final static int GESTURE_RESULT_VERIFY_CODE = 9997;
    public final static int GESTURE_REQUEST_CHANGE_CODE = 9996;

    public final static int NAVBACK_RESULT_CODE = 10000;

    /**
     * These small codes (1 to 3) lie well below the 9000-and-up range above, so the two groups
     * cannot collide.
     */
    public final static int START_ALBUM_REQUESTCODE = 1; //用于打开相册
    public final static int CAMERA_WITH_DATA =  2; //用于打开相机
    public final static int CROP_RESULT_CODE = 3;   //用于图像裁剪


    public final static String PARAM_URL_NAME = "urlParam";
    public final static String PARAM_SESSIONLOGIN = "sessionLogin";
    public final static String PARAM_ENABLE_BACK = "enableBack";
    public final static String PARAM_GESTURE_CODE = "gesturePassword";

    /**
     * A bare file name with no directory, so the caller decides where it is placed.
     */
    public static final String TMP_PATH = "qtuser_temp.png";


}
