/*
 * Activity base that gives subclasses the application object cast to DiaryApp.
 */
package com.calmenex.adiary.view;

import android.app.Activity;

import com.calmenex.adiary.DiaryApp;

public class AppActivity extends Activity {

	public DiaryApp getApp() {
		return (DiaryApp) getApplication();
	}
}
