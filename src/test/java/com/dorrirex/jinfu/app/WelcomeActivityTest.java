/*
 * Drives the welcome screen through its two paths under Robolectric, using Screens to start
 * screens, follow the intents they start and pass results back. Each test first clears the app
 * singletons, so a gesture password stored by one test cannot steer another. With no stored
 * gesture, idling the main looper leads from the welcome screen to MainActivity. With one, it
 * opens GestureVerifyActivity as a session login, and MainActivity follows once the verify
 * screen's result is handed back.
 */
package com.dorrirex.jinfu.app;

import android.content.Intent;
import android.widget.TextView;

import com.dorrirex.jinfu.app.Activity.GestureVerifyActivity;
import com.dorrirex.jinfu.app.Model.QTUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    /** The app's start: also the README's start command, which prints the screen it reaches. */
    @Test
    public void start() {
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, new Intent());
        // Nothing starts while the welcome screen is only set up; the next screen waits on a
        // posted task.
        assertNull(shadowOf(welcome).peekNextStartedActivity());
        assertTrue(welcome.findViewById(R.id.iconImageView).getLayoutParams().width > 0);
        // Advances the clock three seconds and runs the main-looper tasks that come due, letting
        // the delayed start fire.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        MainActivity main = Screens.next(welcome);
        assertTrue(welcome.isFinishing());

        TextView title = (TextView) main.findViewById(R.id.id_title_textview);
        android.view.ViewGroup tabs = (android.view.ViewGroup) main.findViewById(R.id.indicator);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Joins the tab labels with commas, e.g. three tabs give "a, b, c".
            names.append(i == 0 ? "" : ", ").append(((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println("Screen: " + main.getClass().getSimpleName() + " | title: " + title.getText() + " | tabs: " + names);
        assertEquals("首页", title.getText().toString());
        assertEquals(3, tabs.getChildCount());
    }

    @Test
    public void storedGestureOpensVerificationWhoseResultOpensMain() {
        // Loads the stored profile before changing it, so the save writes the loaded fields plus
        // the new password.
        QTUserInfo.shared().loadInfo(RuntimeEnvironment.getApplication());
        QTUserInfo.shared().gesturePassword = "abc";
        QTUserInfo.shared().saveInfo(RuntimeEnvironment.getApplication());
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, new Intent());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        GestureVerifyActivity verify = Screens.next(welcome);
        assertTrue(verify.getIntent().getBooleanExtra("sessionLogin", false));
        verify.successClose();
        // Feeds verify's result code and intent to the welcome screen under the request code it
        // used.
        Screens.returnResult(welcome, verify);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
