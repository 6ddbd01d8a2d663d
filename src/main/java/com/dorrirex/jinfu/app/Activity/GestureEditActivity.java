/*
 * Hosts a GestureEditFragment under a title bar so the user can draw a new gesture password. When
 * the fragment reports success, the drawn code goes into an Intent under PARAM_GESTURE_CODE and
 * the activity is popped with GESTURE_RESULT_EDIT_CODE. WebviewActivity.onActivityResult then
 * saves that code and notifies its page. The title's back button pops with no result payload.
 */
package com.dorrirex.jinfu.app.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.me.glede.gestruelocklib.widget.GestureEditFragment;
import com.dorrirex.jinfu.app.Fragment.FragmentTitle;
import com.dorrirex.jinfu.app.Model.QTConst;
import com.dorrirex.jinfu.app.R;

public class GestureEditActivity extends ActivityBase implements
		GestureEditFragment.OnGestureEditCallback, FragmentTitle.OnFragmentTitleListener {

	private GestureEditFragment	gestureEditFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_gesture_edit );

		FragmentManager fm = getSupportFragmentManager();
		// Must run before mFragmentTitle is dereferenced below.
		setFragmentTitle( fm, R.id.id_fragment_title );

		gestureEditFragment = (GestureEditFragment) fm
				.findFragmentById( R.id.id_fragment_gesture_edit );
		if (gestureEditFragment == null) {
			gestureEditFragment = new GestureEditFragment();
			fm.beginTransaction()
					.add( R.id.id_fragment_gesture_edit, gestureEditFragment )
					.commit();
		}

		// The callback is attached to reused and new fragments alike, so a recreated fragment also
		// reports back here.
		gestureEditFragment.setOnGestureEditCallback( this );
		mFragmentTitle.setTitle( "设置手势密码" );
		mFragmentTitle.showBackButton();

	}

	@Override
	public void onSuccess(String inputPassword)
	{
		Bundle bundle = new Bundle();
		bundle.putString( QTConst.PARAM_GESTURE_CODE, inputPassword );
		Intent backIntent = new Intent();
		backIntent.putExtras( bundle );
		ActivityManager.getActivityManager().popActivityWithResult( QTConst.GESTURE_RESULT_EDIT_CODE,
				backIntent );
	}

	@Override
	public void onFailed()
	{}

	@Override
	public void OnTitleButtonClick(View v)
	{
		// Only the left button is handled; it pops without setting a result.
		if (mFragmentTitle.isLeftButton( v.getId() )) {
			ActivityManager.getActivityManager().popActivity();
		}
	}

	@Override
	public void OnSearch(String text)
	{
	}

}
