/*
 * Base activity that registers each new instance with ActivityManager and turns the hardware back
 * key into goBack. goBack sets NAVBACK_RESULT_CODE and then pops through ActivityManager.
 * Subclasses can silence the back key with disableKeyBack, and they get a reusable title fragment
 * from setFragmentTitle, which must run before mFragmentTitle is read.
 */
package com.dorrirex.jinfu.app.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;

import com.dorrirex.jinfu.app.Fragment.FragmentTitle;
import com.dorrirex.jinfu.app.Model.QTConst;

public class ActivityBase extends ActivityBaseLock {

	private static final String	TAG	= "ActivityBase";
	protected FragmentTitle		mFragmentTitle;
	/**
	 * When true, the back key is still consumed but does nothing.
	 */
	protected boolean			mDisableKeyBack	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityManager.getActivityManager().pushActivity(this);
	}

	public void goBack()
	{
		setResult(QTConst.NAVBACK_RESULT_CODE);
		ActivityManager.getActivityManager().popActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rs = false;
		Log.v(TAG, "onKeyDown:" + getLocalClassName());
		// The back key is always reported as handled, so the framework's default finish never
		// runs; other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			rs = true;
			if (mDisableKeyBack == false) {
				goBack();
			}
		}
		else {
			rs = super.onKeyDown(keyCode, event);
		}

		return rs;
	}

	protected void disableKeyBack()
	{
		mDisableKeyBack = true;
	}

	protected void setFragmentTitle(FragmentManager fm, int fragmentTitleID)
	{
		// Reuses the fragment the FragmentManager already holds, for example after recreation, and
		// adds a new one only when none exists, so titles are never stacked.
		mFragmentTitle = (FragmentTitle) fm.findFragmentById(fragmentTitleID);
		if (mFragmentTitle == null) {
			mFragmentTitle = new FragmentTitle();
			fm.beginTransaction().add(fragmentTitleID, mFragmentTitle).commit();
		}
	}

}
