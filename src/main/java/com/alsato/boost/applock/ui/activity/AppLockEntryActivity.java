/*
 * Prepares the app lock and starts its setup flow through AppLockHelper, then finishes at once so
 * this activity is never left on screen.
 */
package com.alsato.boost.applock.ui.activity;

import android.os.Bundle;

import com.alsato.boost.applock.AppLockHelper;
import com.alsato.boost.common.ui.activity.BaseCleanLibActivity;

/**
 * 应用锁的进入页面，
 * #note 此Activity会自动关闭
 */
public class AppLockEntryActivity extends BaseCleanLibActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppLockHelper.prepareAppLock(this);
		AppLockHelper.startAppLockSetup(this);
		this.finish();
	}
}
