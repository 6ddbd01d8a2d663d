/*
 * Robolectric tests that drive MainActivity's home-page WebView through its link handler. They
 * cover the avatar flow (album pick or camera, crop in ClipImageActivity, then upload, whose
 * outcome shows as a toast), the share link that builds a chooser, and the session cookie that a
 * gesture login leaves and that destroy removes. setUp resets Screens, starts SiteStub, empties
 * the JVM cookie store and builds a fresh activity, so no test sees cookies from an earlier one;
 * tearDown stops SiteStub. The helpers chain: click feeds a link to the WebView client, choose
 * opens the picture dialog and picks an item, and waitFor pumps the main looper until an
 * asynchronous reply arrives.
 */
package com.dorrirex.jinfu.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dorrirex.jinfu.app.Activity.GestureVerifyActivity;
import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.photo.ClipImageActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CookieHandler;
import java.net.URLEncoder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvatarShareTest {

    /**
     * Kept as a field so a test can later drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        SiteStub.start();
        clearNativeCookies();
        openMain();
    }

    private void openMain() {
        // setup() runs create, start and resume, so the fragment and its WebView exist before the
        // lookup below.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        main = controller.get();
        // The WebView belongs to the fragment of the tab shown after setup, which is the home tab.
        web = (WebView) main.getCurrentFragmentWebView().getView().findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        SiteStub.stop();
    }

    // The JVM-wide store the app's native requests also fill (QTHttpRequest sets it as the default).
    private static void clearNativeCookies() {
        // Only a java.net.CookieManager default has a store to empty; with no handler or another
        // type installed, nothing is cleared.
        if (CookieHandler.getDefault() instanceof java.net.CookieManager) {
            ((java.net.CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        }
    }

    private void click(String link) {
        // Loads a page of the app's own site first, so the link is judged as one clicked from that
        // page.
        web.loadUrl(QTProtocol.QT_BASE_URL + "home");
        // The client must claim the link by returning true rather than let the WebView navigate to
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    /**
     * Item 0 is the album and item 1 the camera. getNextStartedActivityForResult also consumes the
     * start, so a later call sees only newer ones.
     */
    private ShadowActivity.IntentForResult choose(int item) {
        click("QTD://UploadPic");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("选择图像", shadowOf(dialog).getTitle().toString());
        assertEquals("从相册选取", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(item);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Writes a 60x40 opaque PNG. Pixel i goes to column i % 60 and row i / 60; for example, i = 61
     * lands at (1, 1) and i = 2399 at (59, 39).
     */
    private static File png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 60 * 40; i++) {
                bitmap.setPixel(i % 60, i / 60, 0xFF000000 | i * 40503); // a photo's varied pixels: '+' in its Base64
            }
            // The try-with-resources closes the stream before the file is returned, so the file is
            // complete when the app reads it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Polls up to 400 times, 25 ms apart (about 10 s), idling the main looper each round so posted
     * callbacks such as toasts run. It returns the final check so the caller can assert on it.
     */
    private boolean waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return done.call();
    }

    /** Album pick, crop and upload; returns the toast the upload ends with. */
    private String uploadFromAlbum() throws Exception {
        // The album picker must be started with request code 1.
        ShadowActivity.IntentForResult picker = choose(0);
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        File picked = png(new File(main.getCacheDir(), "picked.png"));
        // Delivers a file: URI as the picker's result, the way a gallery app would.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ClipImageActivity clip = Screens.next(main);
        // The crop screen must get a plain file path, so the file: URI has to be turned into its
        // path.
        assertEquals(picked.getPath(), clip.getIntent().getStringExtra(ClipImageActivity.EXTRA_PATH));
        clip.findViewById(R.id.clip_ok).performClick();
        // Hands the crop screen's result back to main, which then starts the upload.
        Screens.returnResult(main, clip);
        // Cleared so that waitFor waits for the upload's toast and not an earlier one.
        ShadowToast.reset();
        assertTrue("no upload reply", waitFor(() -> ShadowToast.getLatestToast() != null));
        return ShadowToast.getTextOfLatestToast();
    }

    private void gestureLogin() throws Exception {
        QTUserInfo user = QTUserInfo.shared();
        user.userName = "ann";
        user.sessionID = "s3ss10n";
        // The stored gesture is the MD5 of the pattern digits followed by the user name ("1235" +
        // "ann"), the same scheme GestureTest checks for "14789user".
        user.gesturePassword = QTShared.md5("1235ann");
        GestureVerifyActivity verify = Screens.start(GestureVerifyActivity.class,
                new Intent(main, GestureVerifyActivity.class).putExtra("sessionLogin", true));
        // Calls onSuccess directly, as if the right pattern had been drawn.
        verify.onSuccess();
        // The screen finishes only after its login request completes in the background, hence the
        // wait; its result code must then be 9997.
        assertTrue(waitFor(verify::isFinishing));
        assertEquals(9997, shadowOf(verify).getResultCode());
    }

    /** The host's media store: the framework asks it to scan a capture's file output (targetSdk < 30). */
    public static class HostMedia extends ContentProvider {
        @Override public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void albumPictureIsCroppedAndAnUploadWithoutSessionIsRefused() throws Exception {
        // No login has happened and the cookies were emptied in setUp, so the upload carries no
        // session and the toast must be the refusal.
        assertEquals("未登录", uploadFromAlbum());
    }

    @Test
    public void cameraAsksForItsPermissionAndItsPictureGoesToTheCrop() throws Exception {
        // While the permission is denied, choosing the camera must not start a capture and must
        // request the permission instead.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, choose(1).intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Feeds the denial back to the activity, which must answer with a toast starting with the
        // failure text.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取拍照权限失败"));

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Registered under MediaStore.AUTHORITY before the capture, so the framework's media call
        // finds a provider.
        Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
        ShadowActivity.IntentForResult camera = choose(1);
        assertEquals(2, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // No real camera runs here: the test writes the picture itself at the output path the app
        // expects, then returns a result with no data.
        File shot = png(new File(Environment.getExternalStorageDirectory(), "qtuser_temp.png"));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ClipImageActivity clip = Screens.next(main);
        assertEquals(shot.getPath(), clip.getIntent().getStringExtra(ClipImageActivity.EXTRA_PATH));
        // The crop screen stays open, so it accepted the path.
        assertFalse(clip.isFinishing());
    }

    @Test
    public void shareOpensTheShareSheetAndBadJsonToasts() throws Exception {
        String json = "{\"title\":\"分享标题\",\"content\":\"内容 & more\",\"imgUrl\":\"http://img.example/a.png\","
                + "\"shareUrl\":\"http://mobile.app-portal.example/h5/page/view.do?viewName=home\"}";
        // The JSON is URL-encoded into the link and ends with ';'.
        click("QTD://Share/" + URLEncoder.encode(json, "UTF-8") + ";");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent. Its text is the content, a newline, then shareUrl;
        // the image URL is attached as the stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("分享标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("内容 & more\nhttp://mobile.app-portal.example/h5/page/view.do?viewName=home",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("http://img.example/a.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A truncated JSON object must produce a toast and start nothing.
        click("QTD://Share/" + URLEncoder.encode("{\"title\":", "UTF-8"));
        assertEquals("分享信息无效", ShadowToast.getTextOfLatestToast());
        // This also shows that the earlier getNextStartedActivity consumed the chooser.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void gestureLoginCookieIsSentWithTheUploadAndClearedOnDestroy() throws Exception {
        gestureLogin();
        String cookie = CookieManager.getInstance().getCookie(QTProtocol.QT_HOST);
        // The gesture login left a JSESSIONID with a hex value in the WebView's cookie store for
        // QT_HOST.
        assertTrue(cookie, cookie.matches("JSESSIONID=[0-9a-f]+"));
        clearNativeCookies(); // only the page's cookie can carry the session now
        // With the native store emptied, the upload succeeds only if it sends the WebView's
        // cookie; the page then gets the uploaded file's URL through uploadImageHead.
        assertEquals("头像上传成功", uploadFromAlbum());
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches(
                "javascript:uploadImageHead\\(\"http://mobile\\.app-portal\\.example/upload/[0-9a-f]+\\.png\"\\);"));

        // Destroying the activity must remove the session cookie from the WebView store.
        controller.pause().stop().destroy();
        assertNull(CookieManager.getInstance().getCookie(QTProtocol.QT_HOST));
    }
}
