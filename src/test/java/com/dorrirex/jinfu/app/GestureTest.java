/*
 * Robolectric tests of the gesture lock: setting a pattern (a web login first, then the same
 * pattern drawn twice), verifying it at start with a retry counter kept in preferences, the forget
 * path through web login, changing and cancelling, and locking after more than 30 seconds in the
 * background. The helpers feed QTD links to a screen's WebView client, turn digit strings into
 * touch strokes on the 3x3 grid, and use Screens to pass results between activities. The tests
 * share QTUserInfo.shared(), the "QTUserInfo" preferences and the WebView cookie store; setUp
 * resets Screens, and tearDown stops SiteStub, which the login tests start.
 */
package com.dorrirex.jinfu.app;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrirex.jinfu.app.Activity.GestureEditActivity;
import com.dorrirex.jinfu.app.Activity.GestureVerifyActivity;
import com.dorrirex.jinfu.app.Activity.WebLoginActivity;
import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.stub.SiteStub;
import com.dorrirex.jinfu.tools.QTProtocol;
import com.dorrirex.jinfu.tools.QTShared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Before
    public void setUp() throws Exception {
        Screens.reset();
    }

    @After
    public void tearDown() {
        SiteStub.stop();
    }

    private static WebView web(Activity a) {
        // MainActivity keeps its WebView in the current tab's fragment; other screens are searched
        // from the window's decor view.
        View root = a instanceof MainActivity ? ((MainActivity) a).getCurrentFragmentWebView().getView() : a.getWindow().getDecorView();
        return (WebView) root.findViewById(R.id.webView);
    }

    /** Clicks a link on a page of the app's domain. */
    private static void click(Activity a, String url) {
        WebView web = web(a);
        web.loadUrl(QTProtocol.QT_BASE_URL + "home");
        // The return value is not checked here, unlike the click helpers in the other tests.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Draws the points of code (digits 1..9) in one stroke on the screen's grid. */
    private static void draw(Activity a, String code) {
        // Idling first lets the layout finish so the grid has a width; otherwise cell would be 0
        // and every touch would hit the corner.
        ShadowLooper.idleMainLooper();
        View grid = ((ViewGroup) a.findViewById(R.id.gesture_container)).getChildAt(0);
        // Digit d maps to n = d - '1', at column n % 3 and row n / 3, touched at the cell's
        // centre. For example, '5' gives n = 4, at (1.5 cell, 1.5 cell), and '9' gives n = 8, at
        // (2.5 cell, 2.5 cell).
        float cell = grid.getWidth() / 3f;
        // Sends length + 1 events: DOWN on the first point, MOVE on each later point, then UP on
        // the last point again (the min clamps the index). For "123" that is DOWN at 1, MOVE at 2,
        // MOVE at 3, UP at 3.
        for (int i = 0; i <= code.length(); i++) {
            int n = code.charAt(Math.min(i, code.length() - 1)) - '1';
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == code.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long t = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (n % 3 + 0.5f) * cell, (n / 3 + 0.5f) * cell, 0));
        }
    }

    private static CharSequence tip(Activity a) {
        return ((TextView) a.findViewById(R.id.text_tip)).getText();
    }

    private static int retries(Context c) {
        // Returns -1 when no count is stored.
        return c.getSharedPreferences("QTUserInfo", 0).getInt("retrycount", -1);
    }

    private static void await(Activity a) throws InterruptedException {
        // Waits up to 200 rounds of 25 ms (about 5 s) and returns without failing if the screen
        // never finishes; callers assert afterwards.
        for (int i = 0; i < 200 && !a.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    private static MainActivity loggedInWithGesture(String user) {
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        // The setEncrypt link stores the nick name, session "s1" and user name.
        click(main, "QTD://setEncrypt/nick;s1;" + user);
        // Saves the gesture "1235" through the same intent-based path a GestureEditActivity result
        // would use.
        QTUserInfo.saveGesturePasswordFromIntent(main, new Intent().putExtra("gesturePassword", "1235"));
        return main;
    }

    /** The app's start with a gesture stored: WelcomeActivity opens the lock with sessionLogin. */
    private static <T extends Activity> T lockedStart(String user) {
        loggedInWithGesture(user);
        WelcomeActivity welcome = Screens.start(WelcomeActivity.class, new Intent());
        // Three seconds of looper time let WelcomeActivity's delayed step run and start the lock
        // screen, which Screens.next then returns.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return Screens.next(welcome);
    }

    private static String lastJS(MainActivity main) {
        return shadowOf(web(main)).getLastLoadedUrl();
    }

    @Test
    public void j7SetGestureLogsInThenStoresThePatternDrawnTwice() {
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        click(main, "QTD://setEncrypt/nick;s1;user");
        click(main, "QTD://setGesture");
        // peek leaves the start in place for Screens.next. With no gesture yet, the link first
        // opens the login screen with request code 9001.
        assertEquals(9001, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        WebLoginActivity login = Screens.next(main);
        // The close link carrying setEncrypt ends the login and stores the session, after which
        // main opens the editor with 9998.
        click(login, "QTD://CloseThisTabReload/setEncrypt/nick;s1;user");
        Screens.returnResult(main, login);
        assertEquals(9998, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        GestureEditActivity edit = Screens.next(main);

        // Three points are too few; the tip shows that message, with its first character coloured
        // 0xFFC70C1E.
        draw(edit, "123");
        assertEquals("最少链接4个点, 请重新输入", tip(edit).toString());
        assertEquals(0xFFC70C1E, ((Spanned) tip(edit)).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // "1235" is accepted as the first drawing, "1478" does not match it, and the tip asks to
        // draw again; "14789" twice then succeeds.
        draw(edit, "1235");
        draw(edit, "1478");
        assertEquals("两次绘制不一致，请重新绘制", tip(edit).toString());
        draw(edit, "14789");
        draw(edit, "14789");
        assertEquals(9998, shadowOf(edit).getResultCode());
        Screens.returnResult(main, edit);
        // The preference stored under the user's name holds MD5 of the pattern followed by the
        // user name.
        assertEquals(QTShared.md5("14789user"), main.getSharedPreferences("QTUserInfo", 0).getString("user", ""));
        assertTrue(QTUserInfo.shared().validGesture("14789"));
        assertEquals("javascript:setGestureStatus(1);", lastJS(main));
    }

    @Test
    public void j8WrongPatternCostsASavedRetryAndTheRightOneLogsIn() throws Exception {
        SiteStub.start();
        GestureVerifyActivity verify = lockedStart("user");
        // A wrong pattern lowers the saved counter from 5 to 4 and sets no session cookie.
        draw(verify, "1236");
        assertEquals("密码错误,还可以输入 4 次", tip(verify).toString());
        assertEquals(4, retries(verify));
        assertNull(CookieManager.getInstance().getCookie(QTProtocol.getEncryptLoginURL("s1")));
        // The right pattern logs in with session "s1", sets a 32-character JSESSIONID and resets
        // the counter to 5.
        draw(verify, "1235");
        await(verify);
        assertEquals(9997, shadowOf(verify).getResultCode());
        assertEquals(5, retries(verify));
        assertTrue(CookieManager.getInstance().getCookie(QTProtocol.getEncryptLoginURL("s1")).matches("JSESSIONID=\\w{32}"));
    }

    @Test
    public void j8NoRetryLeftRefusesTheRightPatternAndForgetPasses() throws Exception {
        SiteStub.start();
        GestureVerifyActivity verify = lockedStart("user");
        // Five wrong drawings bring the counter to 0, so the sixth, correct drawing is refused and
        // the screen stays open.
        for (int i = 0; i < 6; i++) {
            draw(verify, i < 5 ? "1236" : "1235");
        }
        assertEquals("密码错误,还可以输入 0 次", tip(verify).toString());
        assertFalse(verify.isFinishing());
        // The forget button opens the login with request code 9000; after login the gesture is
        // dropped and the lock finishes with 9997.
        verify.findViewById(R.id.id_gesture_forget).performClick();
        assertEquals(9000, shadowOf(verify).peekNextStartedActivityForResult().requestCode);
        WebLoginActivity login = Screens.next(verify);
        click(login, "QTD://CloseThisTabReload/setEncrypt/nick;s1;user");
        Screens.returnResult(verify, login);
        assertFalse(QTUserInfo.shared().isGestureUsed());
        await(verify);
        assertEquals(9997, shadowOf(verify).getResultCode());
        assertEquals(5, retries(verify));
    }

    @Test
    public void j9ChangeVerifiesThenEditsAndCancelClearsTheGesture() {
        MainActivity main = loggedInWithGesture("user");
        click(main, "QTD://changeGesture");
        // Changing the pattern first opens the verify screen (9996), which shows a back button; a
        // correct drawing there makes main open GestureEditActivity with 9998.
        assertEquals(9996, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        GestureVerifyActivity verify = Screens.next(main);
        assertEquals(View.VISIBLE, verify.findViewById(R.id.id_title_left_btn).getVisibility());
        draw(verify, "1235");
        Screens.returnResult(main, verify);
        // getNext consumes the editor's start, so the next peek sees only the cancel flow.
        IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9998, edit.requestCode);
        assertEquals(GestureEditActivity.class.getName(), edit.intent.getComponent().getClassName());

        // Cancelling needs a login first (9002); afterwards the gesture is gone and the page is
        // told status 0.
        click(main, "QTD://cancelGesture");
        assertEquals(9002, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        WebLoginActivity login = Screens.next(main);
        click(login, "QTD://CloseThisTabReload/setEncrypt/nick;s1;user");
        Screens.returnResult(main, login);
        assertFalse(QTUserInfo.shared().isGestureUsed());
        assertEquals("javascript:setGestureStatus(0);", lastJS(main));

        // With no gesture stored, both links only show a toast.
        click(main, "QTD://changeGesture");
        assertEquals("请先设置手势密码！", ShadowToast.getTextOfLatestToast());
        click(main, "QTD://cancelGesture");
        assertEquals("您尚未设置手势密码！", ShadowToast.getTextOfLatestToast());
    }

    // The app's System.currentTimeMillis() follows the looper clock only in instrumented classes.
    @Test
    @Config(instrumentedPackages = "com.dorrirex.jinfu.app.Activity")
    public void j10MoreThan30SecondsInTheBackgroundLocksOnResume() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        QTUserInfo.saveGesturePasswordFromIntent(c.get(), new Intent().putExtra("gesturePassword", "1235"));
        // Lists this package as a cached process, so the app does not count as in the foreground.
        RunningAppProcessInfo app = new RunningAppProcessInfo();
        app.processName = c.get().getPackageName();
        app.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) c.get().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));

        c.pause().stop();
        // Thirty-one seconds pass on the looper clock while stopped, so resuming must start the
        // lock screen.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        c.restart().start().resume();
        assertEquals(GestureVerifyActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop();
        // Twenty seconds is under the 30-second limit, so this resume starts nothing; the earlier
        // start was already consumed by getNextStartedActivity.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        c.restart().start().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}
