/*
 * Hosts a WebView inside a pull-to-refresh layout and routes its navigation through a custom URL
 * scheme handled in the app. shouldOverrideUrlLoading hands each URL to loadQTProtocol, which
 * either runs an app command (closing pages, switching tabs, gesture password screens, sharing,
 * running script, picking a photo) or dials a tel: link, and lets every other URL load normally.
 * The page start, finish and error callbacks drive a waiting toast, the swipe spinner and an error
 * overlay inserted next to the web content, and they share mWebLoadError to decide whether that
 * overlay stays up. The host context must implement OnFragmentWebviewListener, and the first page
 * load waits until the fragment is visible to the user.
 */
package com.dorrirex.jinfu.app.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dorrirex.jinfu.app.Activity.ActivityManager;
import com.dorrirex.jinfu.app.Activity.GestureVerifyActivity;
import com.dorrirex.jinfu.app.Activity.MessageActivity;
import com.dorrirex.jinfu.app.Activity.WebLoginActivity;
import com.dorrirex.jinfu.app.Activity.WebviewActivity;
import com.dorrirex.jinfu.app.BaseView.QTErrorView;
import com.dorrirex.jinfu.app.MainActivity;
import com.dorrirex.jinfu.app.Model.QTConst;
import com.dorrirex.jinfu.app.Model.QTSharedInfo;
import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.app.R;
import com.dorrirex.jinfu.tools.QTProtocol;
import com.dorrirex.jinfu.tools.QTShared;
import com.dorrirex.jinfu.tools.QTSwipeRefreshLayout;
import com.dorrirex.jinfu.tools.ToastUtils;

public class FragmentWebView extends FragmentBase implements SwipeRefreshLayout.OnRefreshListener {

    private QTSwipeRefreshLayout mSwipeLayout;

    private WebView mWebView;

    /**
     * Set by the legacy error callback or by a failed finish, and cleared on every page start, so
     * it only describes the current page.
     */
    private boolean mWebLoadError = false;

    private final static String mQTErrorViewTag = "LoadingErrorView";

    private ToastUtils toastUtils = null;

    public FragmentWebView() {

    }

    // 获取WebView的标题
    public String getPageTitle() {
        String title = "";
        // A null WebView also takes this branch, so title lookups work before the view exists;
        // pages outside the app's domain get the empty string and no fallbacks.
        if (mWebView == null || QTProtocol.isDomain(mWebView.getUrl())) {
            title = null;
            // After a failed load the WebView title is skipped, because it would describe the
            // error page rather than the intended one.
            if (!mWebLoadError && mWebView != null) {
                title = mWebView.getTitle();
            }
            if (title == null || title.isEmpty()) {
                if (mPageInfo != null)
                    title = mPageInfo.top_title;
            }
            if (title == null || title.isEmpty()) {
                title = ActivityManager.getActivityManager().getAppName();
            }
        }
        return title;
    }

    // 处理电话协议
    public boolean callTel(String url) {
        boolean bret = false;
        // Any URL with the tel: scheme is handed to the system as a view intent, and the true
        // result stops the WebView from trying to load it itself.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            bret = true; // 拦截拨打电话
        }
        return bret;
    }

    // 处理QT协议
    public boolean loadQTProtocol(String url) {
        // Starts as true, so every URL in the custom scheme is consumed, even one that is invalid
        // or names an unknown function; other URLs return callTel's result, so only tel: links are
        // consumed among them.
        boolean bret = true;
        if (QTProtocol.isQTProtocol(url)) {
            QTProtocol protocol = QTProtocol.fromURL(url);
            if (protocol.isValid()) {
                if (protocol.isAppCallBack()) { // 其他应用回调的数据
                    mWebView.loadUrl(protocol.getAppCallBackJS());
                } else if (protocol.isCloseTab()) { // 关闭Tab
                    ActivityManager.getActivityManager().popActivity();
                } else if (protocol.isCloseTabAndReload()) { // 关闭Tab并已刷新
                    String paramStr = protocol.getParameters();
                    boolean bLogin = false;
                    // The parameters of this command are themselves a nested command: they get the
                    // scheme prefix, are run recursively before the page closes, and if that
                    // nested command sets user info the closing page reports the login result code
                    // instead of the refresh code.
                    if (paramStr != null && paramStr.isEmpty() == false) {
                        paramStr = "QTD://" + paramStr;
                        loadQTProtocol(paramStr);
                        QTProtocol qtParam = QTProtocol.fromURL(paramStr);
                        bLogin = qtParam.isSetEncrypt();
                    }
                    if (bLogin == false)
                        ActivityManager.getActivityManager().popActivityWithResult(QTConst.WEBACTIVITY_RESULT_REFRESH_CODE, new Intent());
                    else
                        ActivityManager.getActivityManager().popActivityWithResult(QTConst.LOGIN_RESULT_CODE, new Intent());
                } else if (protocol.isStartLoading()) { // 开始加载
                    startRefresh();
                } else if (protocol.isStopLoading()) { // 停止刷新
                    stopRefresh();
                } else if (protocol.isNewMenu()) { // 切换菜单
                    // The cast assumes the root activity is MainActivity; the tab switch happens
                    // first, then every stacked page is popped so the root shows that tab.
                    MainActivity mainActivity = (MainActivity) ActivityManager.getActivityManager().getRootActivity();
                    if (mainActivity != null) {
                        mainActivity.changeTabWithID(protocol.getParameters());
                    }
                    ActivityManager.getActivityManager().popAllActivity();
                } else if (protocol.isDisableDownRefresh()) { //　禁止下拉刷新
                    mSwipeLayout.setEnabled(false);
                    // Recorded in the page info as well, so hideErrorView keeps the swipe gesture
                    // off after a later successful load.
                    if (mPageInfo != null) mPageInfo.useDownRefresh = false;
                } else if (protocol.isEnableDownRefresh()) { //　使用下拉刷新
                    mSwipeLayout.setEnabled(true);
                    if (mPageInfo != null) mPageInfo.useDownRefresh = true;
                } else if (protocol.isSetGesture()) { // 开启手势加密
                    ActivityManager.getActivityManager().startActivity(WebLoginActivity.class, QTConst.LOGIN_SETGESTURE_CODE, null);
                } else if (protocol.isCancelGesture()) { // 关闭手势加密
                    if (QTUserInfo.shared().isGestureUsed()) {
                        ActivityManager.getActivityManager().startActivity(WebLoginActivity.class, QTConst.LOGIN_CANCELGESTURE_CODE, null);
                    } else {
                        ToastUtils.showToast(getActivity(), "您尚未设置手势密码！");
                    }
                } else if (protocol.isChangeGesture()) { // 更改手势加密
                    if (QTUserInfo.shared().isGestureUsed()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(QTConst.PARAM_ENABLE_BACK, true);
                        ActivityManager.getActivityManager().startActivity(GestureVerifyActivity.class, QTConst.GESTURE_REQUEST_CHANGE_CODE, bundle);
                    } else {
                        ToastUtils.showToast(getActivity(), "请先设置手势密码！");
                    }
                } else if (protocol.isNewTab()) { // 打开新窗口
                    openNewWindow(protocol.getParameters());
                } else if (protocol.isSetEncrypt()) { // 设置用户信息
                    QTUserInfo.shared().setInfoWithParameter(protocol.getParameters(), getActivity());
                } else if (protocol.isGetGesture()) { // 获取手势密码状态
                    // Answers the page by running script with 1 when a gesture password is set and
                    // 0 otherwise.
                    String jsCode = QTProtocol.getSetGestureStatusJS(QTUserInfo.shared().isGestureUsed() ? 1 : 0);
                    runJS(jsCode);
                } else if (protocol.isOpenAppMsg()) { // 应用消息
                    ActivityManager.getActivityManager().startActivity(MessageActivity.class);
                } else if (protocol.isOpenSetting()) { // 系统设置页面
                    openNewWindow(QTProtocol.getSettingURL());
                } else if (protocol.isOpenJS()) { // 执行JS
                    runJS(protocol.getOpenJS());
                } else if (protocol.isUploadPic()) { // 上传图片
                    selectPhoto();
                } else if (protocol.isOpenShare()) {
                    String paramStr = protocol.getParameters();
                    QTSharedInfo sharedInfo = QTSharedInfo.fromJson(paramStr);
                    if (sharedInfo != null) {
                        QTShared.showShare(getActivity(), sharedInfo);
                    } else {
                        ToastUtils.showToast(getActivity(), "分享信息无效");
                    }
                } else {
                    // Unrecognised function names are shown to the user rather than ignored.
                    QTShared.QTAlert("错误的功能", protocol.getFunction(), getContext());
                }
            }
        } else {
            bret = callTel(url);
        }
        return bret;
    }

    // 执行JS
    public void runJS(final String js) {
        // The string goes straight to loadUrl, so it runs as script only when it carries the
        // javascript: scheme; mWebView must already exist.
        mWebView.loadUrl(js);
    }

    // 选择图片或拍照
    public void selectPhoto() {
        final String[] items = new String[]{"从相册选取", "拍照"};
        ToastUtils.buildDialog(getActivity(), "选择图像", items, "取消", new ToastUtils.DialogItemClickListener() {
            @Override
            public void onClick(String item) {
                // The picked option is matched by its label text against the same array that built
                // the dialog.
                if (item.equals(items[0])) {
                    startAlbum();
                } else if (item.equals(items[1])) {
                    startCapture();
                }
            }
        });
    }

    private void startAlbum() {
        // The listener is null after onDetach, so picks made after detaching are dropped.
        if (mListener != null) {
            mListener.OnStartAlbum();
        }
    }

    private void startCapture() {
        if (mListener != null) {
            mListener.OnStartCapture();
        }
    }

    // 打开一个新的Activity
    public void openNewWindow(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(QTConst.PARAM_URL_NAME, url);
        // Started with a request code so the opener can receive the new page's result, such as the
        // refresh or login codes sent when it closes.
        ActivityManager.getActivityManager().startActivity(WebviewActivity.class, QTConst.WEBACTIVITY_REQUEST_CODE, bundle);
    }

    // 重新加载网页
    public void reload() {
        if (mWebView != null) {
            // A null original URL means nothing has loaded yet, so reload would have nothing to
            // repeat; the stored URL is loaded instead.
            if (mWebView.getOriginalUrl() != null) {
                mWebView.reload();
            } else {
                loadUrl(getUrl());
            }
        }
    }

    // 加载网页
    public void loadUrl(String url) {
        if (url != null && !url.isEmpty()) {
            // Only the first URL is stored, so later navigations never replace it and reload falls
            // back to the fragment's starting page.
            if (getUrl() == null) {
                setUrl(url);
            }
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.v("setUserVisibleHint", "setUserVisibleHint:" + String.valueOf(isVisibleToUser) + "," + getUrl());
        super.setUserVisibleHint(isVisibleToUser);
        // Loads lazily on first visibility only; mFirstVisibled stops repeat loads each time the
        // tab comes back into view. If the view isn't created yet, onCreateView does the first
        // load instead.
        if (getUserVisibleHint() && !mFirstVisibled) {
            mFirstVisibled = true;
            if (mWebView != null)
                loadUrl(getUrl());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        // An error view cached for an earlier layout can't join this one.
        mQTErrorView = null;
        Log.v("FWV::onCreateView", "onCreateView:" + getUrl());

        mSwipeLayout = (QTSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.SwipeColor1, R.color.SwipeColor2,
                R.color.SwipeColor3, R.color.SwipeColor4);
        //　默认关闭下拉刷新功能
        mSwipeLayout.setEnabled(false);

        mWebView = (WebView) view.findViewById(R.id.webView);
        // 关闭系统弹出的长按输入框
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Every load goes to the network instead of reusing cached pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);  // 保存表单数据
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);  // 自适屏幕
        // Loads here only if already visible; otherwise setUserVisibleHint triggers the first
        // load.
        if (getUserVisibleHint()) {
            loadUrl(getUrl());
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Scheme URLs from pages outside the domain are swallowed with no action, and
                // returning true also stops the WebView from trying to load the scheme itself.
                if (QTProtocol.isQTProtocol(url) && !QTProtocol.isDomain(view.getUrl())) {
                    return true; // 仅处理本站页面发起的协议
                }
                if (loadQTProtocol(url)) {
                    return true; // 不加载页面
                }
                // Remembers the last URL the WebView was allowed to load.
                mLastStartUrl = url;
                return false; // 可以加载页面
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // 开始加载网页
                startRefresh();
                // Reset at each start so a failure on an earlier page can't mark this one as
                // failed.
                mWebLoadError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 完成加载网页
                if (mWebLoadError == false && view.getOriginalUrl() != null) {
                    if (view.getOriginalUrl().isEmpty() == false && !URLUtil.isAboutUrl(view.getUrl())) {
                        hideErrorView();
                    } else {
                        showErrorView();
                        mWebLoadError = true;
                    }
                }
                //　加载完成
                OnWebLoadFinished();
                stopRefresh();
            }

            // HTTP error responses are ignored here, so a page served with an error status still
            // counts as loaded.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload only stops the indicators; it neither sets the error flag nor
                // shows the overlay.
                super.onReceivedError(view, request, error);
                stopRefresh();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The legacy overload marks the page failed, so the later finish callback leaves
                // the overlay visible instead of hiding it.
                super.onReceivedError(view, errorCode, description, failingUrl);
                stopRefresh();
                mWebLoadError = true;
                showErrorView();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert dialog replaces the loading indicators; the result is confirmed at
                // once, so the page's script carries on without waiting for the dialog to close.
                stopRefresh();
                QTShared.QTAlert("系统提示", message, view.getContext());
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                stopRefresh();
                // The first listener cancels and the second confirms; the page's script gets its
                // answer only when the user picks one.
                QTShared.QTConfirm(view.getContext(), message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                result.cancel();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                result.confirm();
                            }
                        }, true);
                // Returning true tells the WebView the app shows the dialog and will settle the
                // result itself.
                return true;
            }
        });

        return view;
    }

    public void OnWebLoadFinished() {
        // Only reports while the fragment is visible, so tabs loading off-screen don't notify the
        // host.
        if (mListener != null && getUserVisibleHint()) {
            mListener.OnWebLoadFinished(this);
        }
    }

    private OnFragmentWebviewListener mListener;

    public interface OnFragmentWebviewListener {
        void OnStartAlbum();

        void OnStartCapture();

        void OnWebLoadFinished(FragmentWebView fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that doesn't implement the listener throws, so every host
        // activity must implement it.
        if (context instanceof OnFragmentWebviewListener) {
            mListener = (OnFragmentWebviewListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentWebviewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onRefresh() {
        // Without a WebView there is nothing to reload, so the spinner is stopped at once instead
        // of spinning forever.
        if (mWebView != null) {
            reload();
        } else {
            mSwipeLayout.setRefreshing(false);
        }
    }

    public void startRefresh() {
        // The waiting toast is created on first use and rebuilt whenever it is no longer valid.
        if (toastUtils == null)
            toastUtils = new ToastUtils(getContext(), "请稍候...");
        // During a pull-to-refresh the swipe spinner already shows progress, so the toast is
        // skipped to avoid two indicators.
        if (mSwipeLayout.isRefreshing() == false) {
            if (toastUtils.valid() == false)
                toastUtils.reInitToast(getContext(), "请稍候...");
            toastUtils.showToastAlong(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the waiting dialog aborts the load and shows the error overlay,
                    // which offers a retry.
                    mWebView.stopLoading();
                    showErrorView();
                }
            });
        } else {
            //　下拉刷新时不再启动动画
            Log.v("BaseFragment", "mSwipeLayout.isRefreshing()");
        }
    }

    public void stopRefresh() {
        // Clears both indicators, whichever one startRefresh used.
        if (toastUtils != null && toastUtils.isRunning()) {
            toastUtils.cancel();
        }
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
    }

    //　加载错误显示的错误提示View
    private QTErrorView mQTErrorView;

    public void initErrorView() {
        if (mQTErrorView == null) {
            // Inflated once per layout and reused for later errors.
            mQTErrorView = (QTErrorView) View.inflate(getContext(), R.layout.error_view, null);
            // The tag lets showErrorView find out whether the overlay is already in the layout.
            mQTErrorView.setTag(mQTErrorViewTag);
            mQTErrorView.setErrorViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload();
                }
            });
        }
    }

    public void showErrorView() {
        initErrorView();
        if (mQTErrorView != null) {
            // The overlay goes into the WebView's grandparent, which must be a ViewGroup; mWebView
            // must already exist.
            ViewGroup vg = (ViewGroup) mWebView.getParent().getParent();
            // The tag check keeps the same view from being added twice, since adding a view that
            // already has a parent throws.
            if (vg.findViewWithTag(mQTErrorViewTag) == null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Inserted at index 1, right after the container's first child, filling the
                // container.
                vg.addView(mQTErrorView, 1, lp);
            }
            mQTErrorView.setVisibility(View.VISIBLE);
        }
        //　错误的时候屏蔽下拉刷新功能
        mSwipeLayout.setEnabled(false);
    }

    public void hideErrorView() {
        if (mQTErrorView != null) {
            mQTErrorView.setVisibility(View.INVISIBLE);
        }
        //　重新启用下拉刷新功能
        if ((mPageInfo == null || mPageInfo.useDownRefresh == true)
                && QTProtocol.isDomain(mWebView.getUrl())) {
            mSwipeLayout.setEnabled(true);
        } else {
            mSwipeLayout.setEnabled(false);
        }
    }

    //　标记是否启动
    protected boolean mFirstVisibled;
    //　用于控制协议跳转相关内容
    protected String mLastStartUrl;
}
