package com.dorrirex.jinfu.app;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts screens the way the app does, hands results back, and clears the app's singletons. */
public final class Screens {

    /** Clears the singletons that outlive a test in Robolectric's shared class loader. */
    public static void reset() throws Exception {
        for (String name : new String[]{"app.Activity.ActivityManager#mActivityManager", "app.Model.QTUserInfo#mShared",
                "app.Fragment.TabsManage#mShared", "app.Model.WebPageInfoManage#mShared"}) {
            String[] parts = name.split("#");
            Field field = Class.forName("com.dorrirex.jinfu." + parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen that from started last; null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null) {
            return null;
        }
        shadowOf(from).getNextStartedActivity();
        try {
            return (T) start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the finished child's result to the parent under the request code it was started with. */
    public static void returnResult(Activity parent, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull(started);
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
