/*
 * Static helpers shared across the app. They cover logging under one tag, parsing JSON string
 * arrays, SHA-1 and MD5 hex digests, calendar-month and calendar-day comparison, device and
 * subscriber identifiers, string joining and lookup, and a 0–1 value lookup curve. They also start
 * activities so that a missing target gives a statistics event and a toast instead of an
 * exception. Each member is independent and keeps no state.
 */
package com.calmenex.adiary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.domain.Stat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class Util {
	public static final String TAG = "adiary";
	private static final String DEFAULT_USER_KEY = "null_user";
	private static final String LOG_TAG = "Utils";

	public static void v(String msg) {
		_logPrint(Log.VERBOSE, msg, null);
	}

	public static void v(String msg, Throwable tr) {
		_logPrint(Log.VERBOSE, msg, tr);
	}

	public static void i(String msg) {
		_logPrint(Log.INFO, msg, null);
	}

	public static void i(String msg, Throwable tr) {
		_logPrint(Log.INFO, msg, tr);
	}

	public static void d(String msg) {
		_logPrint(Log.DEBUG, msg, null);
	}

	/**
	 * The message is formatted before _logPrint runs, even if the log level is filtered out.
	 */
	public static void d(String format, Object... args) {
		_logPrint(Log.DEBUG, String.format(format, args), null);
	}

	public static void d(String msg, Throwable tr) {
		_logPrint(Log.DEBUG, msg, tr);
	}

	public static void w(String msg) {
		_logPrint(Log.WARN, msg, null);
	}

	public static void w(String msg, Throwable tr) {
		_logPrint(Log.WARN, msg, tr);
	}

	public static void e(String msg) {
		_logPrint(Log.ERROR, msg, null);
	}

	public static void e(String msg, Throwable tr) {
		_logPrint(Log.ERROR, msg, tr);
	}

	/**
	 * Only the five levels used by the public wrappers are handled. Any other level value logs
	 * nothing.
	 */
	private static void _logPrint(int level, String msg, Throwable tr) {
		if (tr == null) {
			switch (level) {
			case Log.VERBOSE:
				Log.v(TAG, msg);
				break;
			case Log.INFO:
				Log.i(TAG, msg);
				break;
			case Log.DEBUG:
				Log.d(TAG, msg);
				break;
			case Log.WARN:
				Log.w(TAG, msg);
				break;
			case Log.ERROR:
				Log.e(TAG, msg);
				break;
			}
		} else {
			switch (level) {
			case Log.VERBOSE:
				Log.v(TAG, msg, tr);
				break;
			case Log.INFO:
				Log.i(TAG, msg, tr);
				break;
			case Log.DEBUG:
				Log.d(TAG, msg, tr);
				break;
			case Log.WARN:
				Log.w(TAG, msg, tr);
				break;
			case Log.ERROR:
				Log.e(TAG, msg, tr);
				break;
			}
		}
	}

	public static ArrayList<String> jsonToList(String json) {
		ArrayList<String> result = new ArrayList<String>();
		// A null or empty string gives an empty list without parsing. A parse error is logged and
		// returns whatever entries were added before it.
		boolean empty = TextUtils.isEmpty(json);
		try {
			if (!empty) {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					result.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		return result;
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public static void sleep(long timeout) {
		try {
			// An interrupt is rethrown as an unchecked RuntimeException, so callers do not need a
			// checked catch.
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static String getUserKey(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String userKey = tm.getSubscriberId();
		// A null or empty subscriber id falls back to the fixed "null_user" key, so callers always
		// get a non-empty string.
		if (TextUtils.isEmpty(userKey)) {
			userKey = DEFAULT_USER_KEY;
		}

		return userKey;
	}

	public static final String genSHA1(String src) {
		StringBuilder sb = new StringBuilder();
		// A null or empty input returns an empty string rather than the digest of empty input.
		if (!TextUtils.isEmpty(src)) {
			try {
				MessageDigest messageDigest = MessageDigest
						.getInstance("SHA-1");
				messageDigest.update(src.getBytes("UTF-8"));
				byte[] digest = messageDigest.digest();
				for (int i = 0; i < digest.length; i++) {
					// Masking with 0xFF turns the signed byte into 0–255, and the loop pads to two
					// digits. For example, byte -1 becomes "ff" and byte 10 becomes "a" then "0a",
					// so SHA-1 output is always 40 hex characters.
					String shaHex = Integer.toHexString(digest[i] & 0xFF);
					while (shaHex.length() < 2) {
						shaHex = '0' + shaHex;
					}
					sb.append(shaHex);
				}
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.toString();
	}

	public static final String genMd5(String src) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(src)) {
			try {
				MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.update(src.getBytes("UTF-8"));
				byte[] digest = messageDigest.digest();
				for (int i = 0; i < digest.length; i++) {
					// Same hex encoding as genSHA1, giving 32 hex characters for MD5's 16 bytes.
					String shaHex = Integer.toHexString(digest[i] & 0xFF);
					while (shaHex.length() < 2) {
						shaHex = '0' + shaHex;
					}
					sb.append(shaHex);
				}
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * Year and month are both compared, so January of two different years is not the same month.
	 */
	public static boolean sameMonth(Calendar d1, Calendar d2) {
		return d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR)
				&& d1.get(Calendar.MONTH) == d2.get(Calendar.MONTH);
	}

	public static boolean sameMonth(Calendar d1, Date d2) {
		// Date arguments are converted through Calendar.getInstance(), so comparisons use the
		// default time zone.
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		return sameMonth(d1, cal2);
	}

	public static boolean sameMonth(Date d1, Date d2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d1);
		return sameMonth(cal1, d2);
	}

	public static boolean sameDay(Calendar d1, Calendar d2) {
		// A same day needs matching year, month and day of month.
		return sameMonth(d1, d2) && d1.get(Calendar.DAY_OF_MONTH) == d2.get(Calendar.DAY_OF_MONTH);
	}

	public static boolean sameDay(Calendar d1, Date d2) {
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		return sameDay(d1, cal2);
	}

	public static boolean sameDay(Date d1, Date d2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d1);
		return sameDay(cal1, d2);
	}

	public static File getPictureDirectory() {
		File res;
		File root = Environment.getExternalStorageDirectory();
		res = new File(root, "adiary_pictures");
		// The directory is created on first use, including any missing parents.
		if (!res.exists()) {
			res.mkdirs();
		}
		return res;
	}

	public static final String getDeviceKey(Context context) {
		return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	}

	public static class CategoryComparator implements Comparator<String> {
		private ConfigManager manager;

		public CategoryComparator(ConfigManager manager) {
			this.manager = manager;
		}

		@Override
		public int compare(String c1, String c2) {
			// Sorts categories in ascending order of the int color ConfigManager gives each one.
			return manager.getColor(c1) - manager.getColor(c2);
		}
	};

	/**
	 * Joins with a bare comma and no spaces, so {"a","b","c"} gives "a,b,c". An empty array gives
	 * "".
	 */
	public static String join(String[] strs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < strs.length; i++) {
			sb.append(strs[i]);
			if (i < strs.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	public static int indexOf(Object[] array, Object key) {
		for (int i = 0; i < array.length; i++) {
			Object obj = array[i];
			// key.equals is called, so a null key throws, while null array elements are simply
			// skipped. Returns the first matching index, or -1.
			if (key.equals(obj)) {
				return i;
			}
		}
		return -1;
	}

	public static String readString(InputStream ins) throws IOException {
		// Reads the whole stream into memory, then closes it, so the caller must not use the
		// stream afterwards.
		String content = IOUtils.toString(ins);
		IOUtils.closeQuietly(ins);
		return content;
	}

	/**
	 * 将目标值在0~1范围内的线性值映射为为人脑更容易接受的非线性值
	 * 
	 * @param f
	 *            输入的线性值
	 * @return 输入的非线性值
	 */
	public static float nonlinearTranslate(float f) {
		// Scales f to 0–100 and truncates, for example 0.257 gives 25.7 and then 25. Values below
		// 0 clamp to 0 and values at or above 1.0 clamp to 99, so NONLINEAR_ARRAY needs at least
		// 100 entries.
		int indexInArray = (int) (f * 1000.0 / 10.0);

		if (indexInArray > 99) {
			indexInArray = 99;
		}

		if (indexInArray < 0) {
			indexInArray = 0;
		}
		return Const.NONLINEAR_ARRAY[indexInArray];
	}
	
	public static boolean startActivityGracefully(Activity ctx, Intent i) {
		boolean succeeded = true;
		try {
			ctx.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// A missing handler records the intent's action as a statistics event and returns
			// false instead of throwing.
			Stat.onEvent(ctx, "noActivity", i.getAction());
			Toast.makeText(ctx, R.string.activity_not_found,
					Toast.LENGTH_LONG).show();
			succeeded = false;
		}
		
		return succeeded;
	}

	public static boolean startActivityForResultGracefully(Activity ctx,
			Intent i, int requestCode) {
		// This overload always shows the toast on failure.
		return startActivityForResultGracefully(ctx, i, requestCode, true);
	}

	public static boolean startActivityForResultGracefully(Activity ctx,
			Intent i, int requestCode, boolean showToastOnError) {
		boolean succeeded = true;
		try {
			ctx.startActivityForResult(i, requestCode);
		} catch (ActivityNotFoundException e) {
			Stat.onEvent(ctx, "noActivity", i.getAction());
			if (showToastOnError) {
				Toast.makeText(ctx, R.string.activity_not_found,
						Toast.LENGTH_LONG).show();
			}
			succeeded = false;
		}
		return succeeded;
	}
	
	public static boolean matchOneOfThem(String target, String... keys) {
		boolean res = false;
		for (String key: keys) {
			// Matches by substring, not equality, and stops at the first key found. With no keys
			// the result is false.
			if (target.contains(key)) {
				res = true;
				break;
			}
		}
		return res;
	}
}
