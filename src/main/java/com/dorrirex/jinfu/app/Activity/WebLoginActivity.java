/*
 * Opens the login page for the stored user name by placing its URL under PARAM_URL_NAME in the
 * intent extras before WebviewActivity.onCreate reads them.
 */
package com.dorrirex.jinfu.app.Activity;

import android.os.Bundle;

import com.dorrirex.jinfu.app.Model.QTConst;
import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.tools.QTProtocol;

public class WebLoginActivity extends WebviewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Bundle bundle = new Bundle();
		String userName = QTUserInfo.shared().userName;
		final String urlParam = QTProtocol.getLoginURL( userName );
		bundle.putString( QTConst.PARAM_URL_NAME, urlParam );
		// Must come before super.onCreate, which reads the URL from these extras.
		getIntent().putExtras( bundle );

		super.onCreate( savedInstanceState );
	}

}
