/*
 * Generic browser screen that loads the URL passed as PARAM_URL_NAME into a FragmentWebView under
 * a FragmentTitle. It sets up the title's right button and title view from the fragment's page
 * info and updates the title when a page finishes loading. onActivityResult routes results from
 * child screens. It reloads the page or runs JavaScript callbacks in it, and starts gesture
 * editing after a login or a verified change request. It also saves a newly drawn gesture and
 * reports the new status through getSetGestureStatusJS.
 */
package com.dorrirex.jinfu.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dorrirex.jinfu.app.Fragment.FragmentTitle;
import com.dorrirex.jinfu.app.Fragment.FragmentWebView;
import com.dorrirex.jinfu.app.Model.QTConst;
import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.app.R;
import com.dorrirex.jinfu.tools.QTProtocol;

public class WebviewActivity extends ActivityBase implements
		 FragmentTitle.OnFragmentTitleListener,
		FragmentWebView.OnFragmentWebviewListener {

	protected FragmentWebView	mFragmentWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_webview );

		FragmentManager fm = getSupportFragmentManager();
		setFragmentTitle( fm, R.id.id_wa_fragment_title );

		mFragmentWebView = (FragmentWebView) fm
				.findFragmentById( R.id.id_wa_fragment_webview );
		if (mFragmentWebView == null) {
			mFragmentWebView = new FragmentWebView();
			fm.beginTransaction()
					.add( R.id.id_wa_fragment_webview, mFragmentWebView )
					.commit();
		}

		// Without extras or a URL, nothing is loaded.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String urlParam = bundle.getString( QTConst.PARAM_URL_NAME );
			if (urlParam != null) {
				mFragmentWebView.loadUrl( urlParam );
			}
		}

		mFragmentTitle.showBackButton();

		// When mPageInfo is null, only the back button and the page title are set.
		if (mFragmentWebView.mPageInfo != null) {
			if (mFragmentWebView.mPageInfo.hasRightButton()) {
				mFragmentTitle.showRightButton(
						mFragmentWebView.mPageInfo.top_right_title,
						mFragmentWebView.mPageInfo.top_right_icon );
			}
			mFragmentTitle.showTitleView( mFragmentWebView.mPageInfo.top );
		}
		mFragmentTitle.setTitle( mFragmentWebView.getPageTitle() );

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.v( "onActivityResult", String.valueOf( requestCode ) + ","
				+ String.valueOf( resultCode ) );
		// Branch order matters: a login result for WEBACTIVITY_REQUEST_CODE is handled here by
		// reloading and never reaches the LOGIN_RESULT_CODE switch below.
		if (requestCode == QTConst.WEBACTIVITY_REQUEST_CODE
				&& (resultCode == QTConst.WEBACTIVITY_RESULT_REFRESH_CODE || resultCode == QTConst.LOGIN_RESULT_CODE)) {
			if (mFragmentWebView != null) {
				mFragmentWebView.reload();
			}
		}
		else if (resultCode == QTConst.NAVBACK_RESULT_CODE) {
			if (mFragmentWebView != null) {
				mFragmentWebView.runJS( QTProtocol.getReloadCallBackJS() );
			}
		}
		else if (resultCode == QTConst.LOGIN_RESULT_CODE) {
			switch (requestCode) {

			// 重新设置手势密码
			case QTConst.LOGIN_SETGESTURE_CODE:
				ActivityManager.getActivityManager().startActivity(
						GestureEditActivity.class,
						QTConst.GESTURE_REQUEST_EDIT_CODE, null );
				break;

			// After a login made for cancelling, stored user info is cleared and the page is sent
			// gesture status 0.
			case QTConst.LOGIN_CANCELGESTURE_CODE:
				QTUserInfo.shared().clearInfo( this );
				if (mFragmentWebView != null) {
					mFragmentWebView.runJS( QTProtocol
							.getSetGestureStatusJS( 0 ) );
				}
				break;

			default:
				break;
			}

		}
		else if (requestCode == QTConst.GESTURE_REQUEST_EDIT_CODE
				&& resultCode == QTConst.GESTURE_RESULT_EDIT_CODE) {
			// data carries the code under PARAM_GESTURE_CODE from GestureEditActivity.onSuccess;
			// the page is then sent status 1.
			QTUserInfo.saveGesturePasswordFromIntent( this, data );
			if (mFragmentWebView != null) {
				mFragmentWebView.runJS( QTProtocol.getSetGestureStatusJS( 1 ) );
			}
		}
		else if (resultCode == QTConst.GESTURE_RESULT_VERIFY_CODE
				&& requestCode == QTConst.GESTURE_REQUEST_CHANGE_CODE) {
			// A verified old gesture for a change request leads straight to drawing a new one.
			ActivityManager.getActivityManager().startActivity(
					GestureEditActivity.class,
					QTConst.GESTURE_REQUEST_EDIT_CODE, null );
		}
	}

	@Override
	public void OnTitleButtonClick(View v)
	{
		if (mFragmentTitle.isLeftButton( v.getId() )) {
			goBack();
		}
		else if( mFragmentTitle.isRightButton( v.getId() ) ) {
			if( mFragmentWebView.mPageInfo != null ) {
				// The right-button URL is first tried as an app protocol; only when loadQTProtocol
				// returns false is it opened in a new window.
				if( mFragmentWebView.loadQTProtocol( mFragmentWebView.mPageInfo.top_right_url ) == false ) {
					mFragmentWebView.openNewWindow( mFragmentWebView.mPageInfo.top_right_url );
				}
			}
		}
	}

	@Override
	public void OnSearch(String text)
	{
		Toast tst = Toast.makeText( this, text, Toast.LENGTH_SHORT );
		tst.show();
	}

	@Override
	public void OnWebLoadFinished(FragmentWebView fragmentWebView)
	{
		String title = fragmentWebView.getPageTitle();
		// Keeps the current title when the loaded page has an empty one.
		if (mFragmentTitle != null && !title.isEmpty()) {
			mFragmentTitle.setTitle( title );
		}
	}

	@Override
	public void OnStartCapture()
	{
	}

	@Override
	public void OnStartAlbum()
	{
	}

}
