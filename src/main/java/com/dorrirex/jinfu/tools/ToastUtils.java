package com.dorrirex.jinfu.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * A wait indicator with a message, which the back key cancels; plus a plain toast and a dialog to
 * choose one of several items.
 */
public class ToastUtils {

    private Context mContext;
    private ProgressDialog mDialog;

    public ToastUtils(Context context, String message) {
        reInitToast(context, message);
    }

    public void reInitToast(Context context, String message) {
        mContext = context;
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
    }

    // Shows the indicator until cancel(); the back key cancels it and calls the listener.
    public void showToastAlong(DialogInterface.OnCancelListener listener) {
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    public boolean isRunning() {
        return mDialog.isShowing();
    }

    public void cancel() {
        mDialog.dismiss();
    }

    // False once the screen the indicator belongs to is finishing.
    public boolean valid() {
        return !(mContext instanceof Activity) || !((Activity) mContext).isFinishing();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void buildDialog(Context context, String title, final String[] items, String cancel,
                                   final DialogItemClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(items[which]);
                    }
                })
                .setNegativeButton(cancel, null)
                .show();
    }

    public interface DialogItemClickListener {
        void onClick(String item);
    }
}
