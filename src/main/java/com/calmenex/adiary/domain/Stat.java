/*
 * Forwards app lifecycle, error and custom-event reports to MobclickAgent, but only when a boolean
 * resource switch allows it. Every method checks its flag on each call, so flipping the resource
 * value turns reporting on or off with no other code change. Each call reads `enable_stat`, except
 * `onError`, which reads `enable_error_report`. The string constants are event identifiers for
 * callers to pass to the `onEvent` overloads.
 */
package com.calmenex.adiary.domain;

import android.content.Context;

import com.calmenex.adiary.R;
import com.umeng.analytics.MobclickAgent;

public class Stat {
	
	/**
	 * Event ids and item values handed to `onEvent`; they are sent as the raw strings shown here.
	 */
	public static final String NO_ACTIVITY = "noActivity";
	public static final String newDiary = "newDiary";
	public static final String changeCategory = "chgCategory";
	public static final String useContent = "useContent";
	public static final String setEmoji = "setEmoji";
	public static final String setPictogram="setPictogram";
	public static final String setWeather="setWeather";
	public static final String chgCate_Inner="chgCate_Inner";
	public static final String chgCate_Outer="chgCate_Outer";
	public static final String setHotword = "setHotword";
	public static final String shareDiary = "shareDiary";
	
	public static final String doCapturePicture= "doCapturePicture";
	public static final String doSelectPicture = "doSelectPicture";
	
	public static final String CROP_NO_RESULT = "cropNoResult";
	
	
	
	public final static void onResume(Context context) {
		if (context.getResources().getBoolean(R.bool.enable_stat)) {
			MobclickAgent.onResume(context);
		}
	}
	
	public final static void onPause(Context context) {
		if (context.getResources().getBoolean(R.bool.enable_stat)) {
			MobclickAgent.onPause(context);
		}
	}
	
	/**
	 * Uses its own flag, so error reports can stay on while usage statistics are off, and the
	 * reverse.
	 */
	public final static void onError(Context context) {
		if (context.getResources().getBoolean(R.bool.enable_error_report)) {
			MobclickAgent.onError(context);
		} 
	}

	public final static void onEvent(Context context, String eventCate, String eventItem) {
		if (context.getResources().getBoolean(R.bool.enable_stat)) {
			MobclickAgent.onEvent(context, eventCate, eventItem);
		}
	}

	public final static void onEvent(Context context, String eventCate,
			String eventItem, int aValue) {
		if (context.getResources().getBoolean(R.bool.enable_stat)) {
			MobclickAgent.onEvent(context, eventCate, eventItem, aValue);
		}
	}

	public final static void onEvent(Context context, String aID) {
		if (context.getResources().getBoolean(R.bool.enable_stat)) {
			MobclickAgent.onEvent(context, aID);
		}
	}

	/**
	 * Sets the default report policy to the value 0 as given, and only when statistics are
	 * enabled.
	 */
	public static void initReportPolicy(Context context) {
		if (context.getResources().getBoolean(R.bool.enable_stat)) {
			MobclickAgent.setDefaultReportPolicy(context, 0);
		}
	}
}
