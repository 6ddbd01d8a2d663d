/*
 * Brings up the gesture-lock screen when the app returns from the background. onStop records the
 * stop time and sets a flag when all of these hold: this is the top activity, the app is in the
 * background, gestures are in use and no GestureVerifyActivity exists. The next onResume starts
 * GestureVerifyActivity only when the flag is set, a root activity exists, this is still on top
 * and more than 30000 ms have passed. onResume then clears the flag.
 */
package com.dorrirex.jinfu.app.Activity;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.dorrirex.jinfu.app.Model.QTUserInfo;
import com.dorrirex.jinfu.tools.QTShared;

public class ActivityBaseLock extends FragmentActivity {
	private static final String	TAG					= "ActivityBaseLock";
	/**
	 * Set only in onStop; read and reset in every onResume.
	 */
	private boolean				mbNeedShowGesture	= false;
	private long				mStopTime			= 0;

	@Override
	protected void onStop()
	{
		super.onStop();

		mStopTime = System.currentTimeMillis();
		if (this == ActivityManager.getActivityManager().getTopActivity()) {
			if (QTShared.isAppOnBackground( this )) {
				if (QTUserInfo.shared().isGestureUsed()) {
					if (ActivityManager.getActivityManager().activityExists( GestureVerifyActivity.class ) == false) {
						Log.v( TAG, "NeedShowGesture:" + getLocalClassName() );
						mbNeedShowGesture = true;
					}
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mbNeedShowGesture) {
			if (ActivityManager.getActivityManager().getRootActivity() != null) {
				if (this == ActivityManager.getActivityManager().getTopActivity()) {
					// For example, a stop at 10000 and a resume at 45000 give 35000, which exceeds
					// 30000 and shows the lock; a resume at 30000 gives 20000 and does not.
					long interval = (System.currentTimeMillis() - mStopTime);
					if (QTUserInfo.shared().isGestureUsed() && (interval > 30000)) {
						// Checked again because the activity stack may have changed while stopped.
						if (ActivityManager.getActivityManager().activityExists( GestureVerifyActivity.class ) == false) {
							ActivityManager.getActivityManager().startActivity( GestureVerifyActivity.class );
							Log.v( TAG, "ShowGesture:" + getLocalClassName() );
						}
					}
				}
			}
		}
		// Cleared unconditionally so a short absence does not leave a pending lock for a later
		// resume.
		mbNeedShowGesture = false;
	}
}
