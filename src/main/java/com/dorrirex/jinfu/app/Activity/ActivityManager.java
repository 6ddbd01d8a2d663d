/*
 * Keeps a process-wide stack of open screens above a separate root screen, so code without an
 * Activity at hand can start screens, return results and close them. getActivityManager creates
 * the one shared instance on first use. pushActivity adds a screen, and getTopActivity serves as
 * the Context for the start methods and getAppName, falling back to the root once the stack is
 * empty. Popping finishes each screen it removes; the root is never on the stack, so
 * popAllActivity leaves it open.
 */
package com.dorrirex.jinfu.app.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrirex.jinfu.app.R;

import java.util.Stack;

/**
 * The app's screen stack: MainActivity is the root, every ActivityBase pushes itself on creation,
 * and screens are started from, and closed at, the top of the stack.
 */
public class ActivityManager {

    private static ActivityManager mActivityManager;
    private final Stack<Activity> mActivityStack = new Stack<>();
    private Activity mRootActivity;

    public static ActivityManager getActivityManager() {
        if (mActivityManager == null) {
            mActivityManager = new ActivityManager();
        }
        return mActivityManager;
    }

    public void setRootActivity(Activity activity) {
        mRootActivity = activity;
    }

    public Activity getRootActivity() {
        return mRootActivity;
    }

    public void pushActivity(Activity activity) {
        mActivityStack.push(activity);
    }

    // The last pushed screen, or the root when none is pushed.
    public Activity getTopActivity() {
        return mActivityStack.isEmpty() ? mRootActivity : mActivityStack.peek();
    }

    public void popActivity() {
        if (!mActivityStack.isEmpty()) {
            mActivityStack.pop().finish();
        }
    }

    /**
     * The result is set on the top screen before it is popped, because popActivity finishes it and
     * the result has to be in place by then.
     */
    public void popActivityWithResult(int resultCode, Intent data) {
        if (!mActivityStack.isEmpty()) {
            mActivityStack.peek().setResult(resultCode, data);
            popActivity();
        }
    }

    public void popAllActivity() {
        while (!mActivityStack.isEmpty()) {
            popActivity();
        }
    }

    /**
     * Compares exact runtime classes, so a subclass of cls does not match, and the root screen is
     * not checked.
     */
    public boolean activityExists(Class<?> cls) {
        for (Activity activity : mActivityStack) {
            if (activity.getClass() == cls) {
                return true;
            }
        }
        return false;
    }

    public void startActivity(Class<?> cls) {
        Activity top = getTopActivity();
        top.startActivity(new Intent(top, cls));
    }

    public void startActivity(Class<?> cls, int requestCode, Bundle extras) {
        Activity top = getTopActivity();
        Intent intent = new Intent(top, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        top.startActivityForResult(intent, requestCode);
    }

    public String getAppName() {
        return getTopActivity().getString(R.string.app_name);
    }
}
