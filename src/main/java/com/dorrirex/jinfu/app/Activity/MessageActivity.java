/*
 * Shows a web view that opens on the message page and switches between the message and feedback
 * pages as FragmentMessageTitle callbacks arrive; back pops through ActivityManager. Unlike
 * WebviewActivity, it sets up no FragmentTitle and leaves the load-finished, capture and album
 * callbacks empty.
 */
package com.dorrirex.jinfu.app.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.dorrirex.jinfu.app.Fragment.FragmentMessageTitle;
import com.dorrirex.jinfu.app.Fragment.FragmentWebView;
import com.dorrirex.jinfu.app.R;
import com.dorrirex.jinfu.tools.QTProtocol;

public class MessageActivity extends ActivityBase implements
		FragmentMessageTitle.OnFragmentInteractionListener, FragmentWebView.OnFragmentWebviewListener {

	protected FragmentWebView	mFragmentWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_message );

		FragmentManager fm = getSupportFragmentManager();
		// Reuses an existing fragment after recreation and adds one only when it is missing.
		mFragmentWebView = (FragmentWebView) fm
				.findFragmentById( R.id.id_wa_fragment_webview );
		if (mFragmentWebView == null) {
			mFragmentWebView = new FragmentWebView();
			fm.beginTransaction()
					.add( R.id.id_wa_fragment_webview, mFragmentWebView )
					.commit();
		}

		// Loads the message page right away, even when the fragment was only just committed.
		onMessage();
	}

	@Override
	public void onMessage()
	{
		mFragmentWebView.loadUrl( QTProtocol.getMessageURL() );
	}

	@Override
	public void onFeedback()
	{
		mFragmentWebView.loadUrl( QTProtocol.getFeedbackURL() );
	}

	@Override
	public void onBack()
	{
		// Pops directly, so no NAVBACK_RESULT_CODE is set as goBack would set it.
		ActivityManager.getActivityManager().popActivity();
	}

	@Override
	public void OnWebLoadFinished(FragmentWebView fragmentWebView)
	{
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
