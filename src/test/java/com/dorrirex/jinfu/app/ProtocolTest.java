package com.dorrirex.jinfu.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrirex.jinfu.app.Activity.MessageActivity;
import com.dorrirex.jinfu.app.Activity.WebLoginActivity;
import com.dorrirex.jinfu.app.Activity.WebviewActivity;
import com.dorrirex.jinfu.app.BaseView.QTErrorView;
import com.dorrirex.jinfu.app.Fragment.FragmentWebView;
import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.tools.QTProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static final String HOME = QTProtocol.QT_BASE_URL + "home";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        main = Screens.start(MainActivity.class, new Intent());
    }

    private static FragmentWebView frag(Activity a) {
        return a instanceof MainActivity ? ((MainActivity) a).getCurrentFragmentWebView() : (FragmentWebView)
                ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.id_wa_fragment_webview);
    }

    private static WebView web(Activity a) {
        return (WebView) frag(a).getView().findViewById(R.id.webView);
    }

    private static String loaded(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks link on the screen's WebView, page loaded first (getUrl is the last URL loaded). */
    private static boolean click(Activity a, String page, String link) {
        WebView w = web(a);
        w.loadUrl(page);
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link);
    }

    private static boolean click(Activity a, String link) {
        return click(a, HOME, link);
    }

    private static void pageLoads(WebView w) {
        shadowOf(w).getWebViewClient().onPageStarted(w, w.getUrl(), null);
        shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
    }

    @Test
    public void newTabOpensWebScreenWhoseCloseReloadReloadsTheTab() {
        String invest = QTProtocol.QT_BASE_URL + "invest";
        assertTrue(click(main, "QTD://NewTabUrl/" + invest + ";"));
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(9999, started.requestCode);
        assertEquals(WebviewActivity.class.getName(), started.intent.getComponent().getClassName());
        WebviewActivity child = Screens.next(main);
        assertEquals(invest, loaded(child));
        click(child, "QTD://CloseThisTabReload/");
        assertTrue(child.isFinishing());
        assertEquals(9999, shadowOf(child).getResultCode());
        Screens.returnResult(main, child);
        assertEquals(1, shadowOf(web(main)).getReloadInvocations());

        click(main, "QTD://NewTabUrl/" + invest);
        child = Screens.next(main);
        click(child, "QTD://CloseThisTabReload/setEncrypt/nick;session;user;");
        assertEquals(9000, shadowOf(child).getResultCode());
        QTUserInfo user = QTUserInfo.shared();
        assertEquals(Arrays.asList("nick", "session", "user"), Arrays.asList(user.nickName, user.sessionID, user.userName));
        Screens.returnResult(main, child);
        assertEquals(2, shadowOf(web(main)).getReloadInvocations());
    }

    @Test
    public void newMenuSwitchesTabAndClosesPushedScreens() {
        click(main, "QTD://NewTabUrl/" + HOME);
        WebviewActivity child = Screens.next(main);
        click(child, "QTD://NewTabUrl/" + HOME);
        WebviewActivity grandChild = Screens.next(child);
        click(grandChild, "QTD://NewMenuUrl/user");
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(child.isFinishing() && grandChild.isFinishing());
    }

    @Test
    public void pageCallsRunTheirScripts() {
        click(main, "QTD://App_Call/a'/b");
        assertEquals("javascript:App_Callback('a\\u0027','b');", loaded(main));
        click(main, "QTD://getGesture");
        assertEquals("javascript:setGestureStatus(0);", loaded(main));
        QTUserInfo.shared().gesturePassword = "x";
        click(main, "QTD://getGesture");
        assertEquals("javascript:setGestureStatus(1);", loaded(main));
        click(main, "QTD://OpenJS/go(1)");
        assertEquals("javascript:go(1);", loaded(main));
    }

    @Test
    public void messagesAndSettingOpenTheirScreens() {
        click(main, "QTD://OpenAppMsg");
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, "QTD://OpenSetting");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9999, started.requestCode);
        assertEquals(WebviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(QTProtocol.getSettingURL(), started.intent.getStringExtra("urlParam"));
    }

    @Test
    public void loadingAndDownRefreshSwitches() {
        click(main, "QTD://ShowLoading");
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog && wait.isShowing() && shadowOf(wait).isCancelable());
        click(main, "QTD://HideLoading");
        assertFalse(wait.isShowing());
        click(main, "QTD://ShowLoading");
        wait.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(((ViewGroup) web(main).getParent().getParent()).getChildAt(1) instanceof QTErrorView);
        View swipe = frag(main).getView().findViewById(R.id.swipe_container);
        click(main, "QTD://EnableDownRefresh");
        assertTrue(swipe.isEnabled());
        click(main, "QTD://DisableDownRefresh");
        assertFalse(swipe.isEnabled());
    }

    @Test
    public void foreignPagesUnknownFunctionsAndTelLinks() {
        assertTrue(click(main, "http://other.example/page", "QTD://OpenAppMsg"));
        assertTrue(click(main, "http://other.example/page?from=app-portal.example", "QTD://OpenAppMsg"));
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertTrue(click(main, "QTD://Nope/1"));
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("错误的功能", alert.getTitle().toString());
        assertEquals("Nope", alert.getMessage().toString());
        assertTrue(click(main, "tel:10086"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void webScreenShowsTitleAndButtonsAndBackReloadsTheCaller() {
        click(main, "QTD://NewTabUrl/" + HOME);
        WebviewActivity child = Screens.next(main);
        assertEquals(HOME, loaded(child));
        assertEquals("首页", text(child, R.id.id_title_textview));
        TextView back = (TextView) child.findViewById(R.id.id_title_left_btn);
        assertTrue(back.getVisibility() == View.VISIBLE && back.getCompoundDrawables()[0] != null);
        assertEquals("消息", text(child, R.id.id_title_right_btn));
        child.findViewById(R.id.id_title_right_btn).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(child).getNextStartedActivity().getComponent().getClassName());

        back.performClick();
        assertTrue(child.isFinishing());
        assertEquals(10000, shadowOf(child).getResultCode());
        Screens.returnResult(main, child);
        assertEquals("javascript:reloadPage();", loaded(main));
    }

    @Test
    public void loginPageLoadsWithTheStoredUserName() {
        click(main, "QTD://setEncrypt/nick;sid;bob");
        click(main, "QTD://setGesture");
        assertEquals(9001, shadowOf(main).peekNextStartedActivityForResult().requestCode);
        WebLoginActivity login = Screens.next(main);
        assertEquals(QTProtocol.getLoginURL("bob"), loaded(login));
        assertEquals("登录", text(login, R.id.id_title_textview));
    }

    @Test
    public void messageScreenSwitchesPagesAndColoursAndCloses() {
        click(main, "QTD://OpenAppMsg");
        MessageActivity msg = Screens.next(main);
        assertEquals(QTProtocol.getMessageURL(), loaded(msg));
        TextView feed = (TextView) msg.findViewById(R.id.id_title_feedback_btn);
        TextView message = (TextView) msg.findViewById(R.id.id_title_message_btn);
        int white = ContextCompat.getColor(msg, R.color.messagewhite), gray = ContextCompat.getColor(msg, R.color.messagegray);
        feed.performClick();
        assertEquals(QTProtocol.getFeedbackURL(), loaded(msg));
        assertEquals(Arrays.asList(white, gray), Arrays.asList(feed.getCurrentTextColor(), message.getCurrentTextColor()));
        message.performClick();
        assertEquals(QTProtocol.getMessageURL(), loaded(msg));
        assertEquals(Arrays.asList(gray, white), Arrays.asList(feed.getCurrentTextColor(), message.getCurrentTextColor()));
        msg.findViewById(R.id.id_title_left_btn).performClick();
        assertTrue(msg.isFinishing());
    }

    @Test
    public void pageAlertAndConfirmShowDialogsAndAnswerThePage() {
        WebView w = web(main);
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        JsResult alerted = new JsResult(r -> { }), cancelled = new JsResult(r -> { }), confirmed = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(w, HOME, "hi", alerted));
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("系统提示", alert.getTitle().toString());
        assertEquals("hi", alert.getMessage().toString());
        assertTrue(alerted.getResult());
        for (JsResult result : new JsResult[]{cancelled, confirmed}) {
            assertTrue(chrome.onJsConfirm(w, HOME, "sure?", result));
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("取消", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            assertEquals("确定", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            confirm.getButton(result == cancelled ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(cancelled).wasCancelled() && !cancelled.getResult());
        assertTrue(confirmed.getResult() && !shadowOf(confirmed).wasCancelled());
    }

    @Test
    public void failedLoadShowsErrorViewWhoseTapReloadsAndPullRefreshes() {
        WebView w = web(main);
        shadowOf(w).getWebViewClient().onReceivedError(w, -2, "down", HOME);
        ViewGroup box = (ViewGroup) w.getParent().getParent();
        View error = box.getChildAt(1);
        assertTrue(error instanceof QTErrorView && error.getVisibility() == View.VISIBLE);
        assertEquals(R.id.swipe_container, box.getChildAt(0).getId());
        error.findViewById(R.id.errorTextView).performClick();
        assertEquals(1, shadowOf(w).getReloadInvocations());

        pageLoads(w);
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertTrue(box.getChildAt(0).isEnabled());
        frag(main).onRefresh();
        assertEquals(2, shadowOf(w).getReloadInvocations());

        click(main, "QTD://NewMenuUrl/user");
        pageLoads(web(main));
        assertFalse(frag(main).getView().findViewById(R.id.swipe_container).isEnabled());

        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll(); // the frames that end the swipe, dropping the home tab's view
        pager.computeScroll();
        ShadowLooper.idleMainLooper();
        click(main, "QTD://NewMenuUrl/home"); // which comes back anew
        WebView again = web(main);
        assertFalse(again == w);
        shadowOf(again).getWebViewClient().onReceivedError(again, -2, "down", HOME);
        assertTrue(((ViewGroup) again.getParent().getParent()).getChildAt(1) instanceof QTErrorView);
    }
}
