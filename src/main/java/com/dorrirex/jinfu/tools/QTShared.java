/*
 * Static helpers that keep no state of their own. The cookie methods all act on the single
 * process-wide WebView CookieManager, so setCookies, getCookies and clearCookie see the same
 * store. The dialog helpers build and show an AlertDialog at once.
 */
package com.dorrirex.jinfu.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;

import com.dorrirex.jinfu.app.Model.QTSharedInfo;

import java.math.BigInteger;
import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Shared helpers: app state, the WebView cookie store, title buttons, screen sizes, dialogs,
 * sharing and string conversions.
 */
public class QTShared {

    /**
     * True when this app's process is listed but not at foreground importance. False when it is
     * foreground, when it is not listed, or when the list is null.
     */
    public static boolean isAppOnBackground(Context context) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    // Puts the cookies of a native request into the WebView's cookie store for url, on the path
    // the server gave them (the site's root when none).
    public static void setCookies(String url, List<HttpCookie> cookies, Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (HttpCookie cookie : cookies) {
            // HttpCookie's string form carries the name and value, and the path is added as a
            // cookie attribute. For example, a cookie sid=ab with no path is set as "sid=ab;
            // path=/".
            cookieManager.setCookie(url, cookie + "; path=" + (cookie.getPath() == null ? "/" : cookie.getPath()));
        }
    }

    public static String getCookies(Context context, String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public static void clearCookie(Context context) {
        CookieManager.getInstance().removeAllCookie();
    }

    // Shows the button with its text and the drawable named icon, either of which may be empty.
    public static void showTitleButton(String text, String icon, Button button, Context context) {
        // getIdentifier returns 0 when no drawable has that name, and 0 is also used for an empty
        // name, so in both cases no left drawable is shown.
        int iconId = (icon == null || icon.isEmpty()) ? 0
                : context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        button.setText(text);
        button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        button.setVisibility(View.VISIBLE);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3dp at density
        // 1.5 is 4.5, which gives 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void QTAlert(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    // A dialog with the message and both buttons; dismissing it counts as cancel.
    public static void QTConfirm(Context context, String message, final DialogInterface.OnClickListener cancelListener,
                                 DialogInterface.OnClickListener okListener, boolean cancelable) {
        // cancelListener must not be null when cancelable is true, because the cancel callback
        // below calls it with BUTTON_NEGATIVE.
        new AlertDialog.Builder(context)
                .setTitle("系统提示")
                .setMessage(message)
                .setNegativeButton("取消", cancelListener)
                .setPositiveButton("确定", okListener)
                .setCancelable(cancelable)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                })
                .show();
    }

    public static void showShare(Activity activity, QTSharedInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, info.title);
        // Content and link are sent as one text, joined by a newline. imgUrl must not be null, and
        // only a non-empty value is attached as a stream.
        intent.putExtra(Intent.EXTRA_TEXT, info.content + "\n" + info.sharedUrl);
        if (!info.imgUrl.isEmpty()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(info.imgUrl));
        }
        activity.startActivity(Intent.createChooser(intent, info.title));
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The digest is read as a positive BigInteger and zero-padded to 32 hex digits, so
            // leading zero bytes are kept.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean boolWithString(String value) {
        // Only "1" and "true" in any case count as true; null, "0", "yes" and every other value
        // give false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
