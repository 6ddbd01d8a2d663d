/*
 * Lock screen that checks the drawn gesture against QTUserInfo and, on a match, may refresh the
 * web session before closing. Intent extras decide whether back is allowed (it is disabled unless
 * PARAM_ENABLE_BACK is true) and whether a session login is tried. A correct gesture resets the
 * retry count; sessionLogin then either runs LoginRequestTask, whose completion stores cookies and
 * calls successClose, or calls successClose directly. Each wrong gesture spends one retry. The
 * forgot-gesture link opens WebLoginActivity, and a successful login result clears stored info and
 * follows the success path.
 */
package com.dorrirex.jinfu.app.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.me.glede.gestruelocklib.widget.GestureVerifyFragment;
import com.dorrirex.jinfu.app.Fragment.FragmentTitle;
import com.dorrirex.jinfu.app.Model.QTConst;
import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.app.R;
import com.dorrirex.jinfu.tools.QTHttpRequest;
import com.dorrirex.jinfu.tools.QTProtocol;
import com.dorrirex.jinfu.tools.QTShared;
import com.dorrirex.jinfu.tools.ToastUtils;

import java.net.HttpCookie;
import java.util.List;

public class GestureVerifyActivity extends ActivityBase implements
		GestureVerifyFragment.OnGestureVerifyCallBack, FragmentTitle.OnFragmentTitleListener {

	private GestureVerifyFragment	gestureVerifyFragment;
	/**
	 * Read from PARAM_SESSIONLOGIN; when false, sessionLogin skips the network request.
	 */
	private boolean					mSessionLogin	= false;
	/**
	 * Created on first use by showLoading.
	 */
	private ToastUtils				toastUtils		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_gesture_verify );
		// Back starts disabled, so the lock can only be dismissed when the caller explicitly
		// passes true.
		boolean bDisable = true;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey( QTConst.PARAM_ENABLE_BACK )) {
				if (bundle.getBoolean( QTConst.PARAM_ENABLE_BACK ) == true) {
					bDisable = false;
				}
			}

			if (bundle.containsKey( QTConst.PARAM_SESSIONLOGIN )) {
				mSessionLogin = bundle.getBoolean( QTConst.PARAM_SESSIONLOGIN );
			}
		}

		TextView textGestureForget = (TextView) findViewById( R.id.id_gesture_forget );
		textGestureForget.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// LOGIN_REQUEST_CODE sends the login outcome back to onActivityResult below.
				ActivityManager.getActivityManager().startActivity(
						WebLoginActivity.class, QTConst.LOGIN_REQUEST_CODE, null );
			}

		} );

		FragmentManager fm = getSupportFragmentManager();
		setFragmentTitle( fm, R.id.id_fragment_title );

		gestureVerifyFragment = (GestureVerifyFragment) fm
				.findFragmentById( R.id.id_fragment_gesture_verify );
		if (gestureVerifyFragment == null) {
			gestureVerifyFragment = new GestureVerifyFragment();
			fm.beginTransaction()
					.add( R.id.id_fragment_gesture_verify, gestureVerifyFragment )
					.commit();
		}

		// Shows the user's nickname as the prompt; Html.fromHtml applies the font colour.
		gestureVerifyFragment
				.setTipText( Html
						.fromHtml( "<font color='#8C806F'>"
								+ QTUserInfo.shared().nickName + "</font>" ) );
		gestureVerifyFragment.setOnGestureVerifyCallBack( this );
		mFragmentTitle.setTitle( "手势密码校验" );
		if (bDisable) {
			disableKeyBack();
		}
		else {
			mFragmentTitle.showBackButton();
		}
	}

	@Override
	public void onSuccess()
	{
		// Written through saveInfo before sessionLogin starts, so the reset does not depend on the
		// request's outcome.
		QTUserInfo.shared().resetGestureRetryCount();
		QTUserInfo.shared().saveInfo( this );

		sessionLogin();
	}

	@Override
	public void onFailed()
	{
		// Each wrong gesture spends one retry and saves the count; getValidRetryCount reads the
		// remaining value back.
		QTUserInfo.shared().retryCountUseOnce();
		QTUserInfo.shared().saveInfo( this );

	}

	@Override
	public int getValidRetryCount()
	{
		return QTUserInfo.shared().gestureValidRetryCount;
	}

	@Override
	public boolean validPassword(String password)
	{
		return QTUserInfo.shared().validGesture( password );
	}

	@Override
	public void OnTitleButtonClick(View v)
	{
		if (mFragmentTitle.isLeftButton( v.getId() )) {
			goBack();
		}
	}

	@Override
	public void OnSearch(String text)
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful login result unlocks; any other result leaves the lock screen in
		// place.
		if (resultCode == QTConst.LOGIN_RESULT_CODE) {
			// Stored info is cleared first, so the retry reset and saveInfo in onSuccess act on
			// the cleared state.
			QTUserInfo.shared().clearInfo( this );
			onSuccess();
		}
	}

	public void successClose()
	{
		Bundle bundle = new Bundle();
		// The payload is the literal string "true", not a gesture code; callers match on
		// GESTURE_RESULT_VERIFY_CODE.
		bundle.putString( QTConst.PARAM_GESTURE_CODE, "true" );
		Intent backIntent = new Intent();
		backIntent.putExtras( bundle );
		ActivityManager.getActivityManager().popActivityWithResult(
				QTConst.GESTURE_RESULT_VERIFY_CODE, backIntent );
	}

	public void sessionLogin()
	{
		// rs records whether the async request has taken over closing the screen; if it has not,
		// the screen closes at once.
		boolean rs = false;
		if (mSessionLogin) {
			if (QTUserInfo.shared().isLogin()) {
				rs = true;
				gestureVerifyFragment
						.setTipText( Html
								.fromHtml( "<font color='#006600'>加载中，请稍候……</font>" ) );

				// A temporary WebView supplies the default user agent string for the request and
				// is destroyed right after it is read.
				WebView webView = new WebView( this );
				String userAgent = webView.getSettings().getUserAgentString();
				webView.destroy();
				LoginRequestTask loginReq = new LoginRequestTask();
				String sessionURL = QTProtocol.getEncryptLoginURL( QTUserInfo
						.shared().sessionID );
				// params[0] is the session URL and params[1] the user agent, matching
				// doInBackground.
				loginReq.execute( sessionURL, userAgent );
			}
		}
		if (rs == false) {
			successClose();
		}
	}

	/**
	 * Posts to the session URL off the UI thread and returns QTHttpRequest's success flag, or
	 * false on any exception.
	 */
	private class LoginRequestTask extends AsyncTask<String, Integer, Boolean> {
		private QTHttpRequest	mRequest	= null;
		private String			mURL		= null;

		@Override
		protected Boolean doInBackground(String... params)
		{
			Boolean rc;

			try {
				mURL = params[0];
				mRequest = new QTHttpRequest( params[1], null );
				mRequest.requestURL_POST( mURL, null );
				rc = mRequest.success;
			}
			catch (Exception e) {
				rc = false;
			}
			return rc;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Cookies are stored only on success, but successClose runs either way, so a failed
			// session refresh still unlocks.
			if (result == true) {
				List<HttpCookie> cookies = mRequest.getCookies( mURL );
				QTShared.setCookies( mURL, cookies, getApplicationContext() );
			}

			successClose();
		}
	}

	protected void showLoading()
	{
		// Reuses the toast helper and reinitialises it when it is no longer valid.
		if (toastUtils == null) {
			toastUtils = new ToastUtils( this, "加载中，请稍候..." );
		}
		else if (toastUtils.valid() == false) {
			toastUtils.reInitToast( this, "加载中，请稍候..." );
		}
		toastUtils.showToastAlong( new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog)
			{

			}

		} );

	}

	protected void stopLoading()
	{
		// Does nothing when showLoading was never called or the toast is not running.
		if (toastUtils != null) {
			if (toastUtils.isRunning()) {
				toastUtils.cancel();
			}
		}
	}

}
