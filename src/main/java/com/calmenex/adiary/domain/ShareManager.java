/*
 * A single shared instance lists the available share methods and caches the share-request rows. On
 * creation it collects one method per site from the DataManager and one per app that handles
 * ACTION_SEND for image/jpeg. It then sorts them so ids matching SNSKeywords come first, and by
 * name within each group. Registering a listener starts an asynchronous query of share requests,
 * newest first. When it completes, the old cursor is closed, the new one is observed and every
 * listener is notified. Later changes to those rows rerun the query. Status lookups scan the
 * cached cursor and return the first match, which is the newest.
 */
package com.calmenex.adiary.domain;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.Util;
import com.calmenex.adiary.domain.database.DbShareRequest;
import com.calmenex.adiary.providers.DiaryProvider;
import com.calmenex.adiary.service.ShareService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareManager {

	/**
	 * Share request status codes: -1 failed, 0 not shared, 1 pending, 5 uploading, 80 sending, 100
	 * shared.
	 */
	public static final int STATUS_NOT_SHARED = 0;
	public static final int STATUS_SHARED = 100;
	public static final int STATUS_SENDING = 80;
	public static final int STATUS_UPLOADING = 5;
	public static final int STATUS_SHARE_FAILED = -1;
	public static final int STATUS_PENDING = 1;
	
	/**
	 * One token identifies the share-request query, so a pending query can be canceled before a
	 * new one starts.
	 */
	private static final int QUERY_TOKEN_SHARE_REQUEST = 0;

	/**
	 * Latest share-request cursor. It stays null until the first query completes, and this class
	 * closes it when a newer one arrives.
	 */
	private Cursor mCursor;
	private QueryHandler mQueryHandler;
	private Context mContext;
	private CopyOnWriteArrayList<ShareStatusChangedListener> mListeners;
	private MyContentObserver mObserver;
	private ArrayList<ShareMethod> mSupportedMethods;
	
	/**
	 * Passed to Util.matchOneOfThem with each method id to decide which methods sort ahead of the
	 * others.
	 */
	public static String[] SNSKeywords = {
		"google.android.apps.plus",
		"facebook",
		"twitter",
		"sina.weibo",
	};
	
	/**
	 * Created on the first getInstance call; later calls ignore their Context argument.
	 */
	private static ShareManager sInstance;
	
	private ShareManager(Context ctx) {
		// mContext must be set before initSupportedShareMethods, which casts it to DiaryApp and
		// queries its package manager.
		this.mContext = ctx.getApplicationContext();
		initSupportedShareMethods();
		this.mListeners = new CopyOnWriteArrayList<ShareStatusChangedListener>();
		this.mQueryHandler = new QueryHandler(ctx.getContentResolver());
		// The observer is tied to the query handler, so its onChange calls run on the thread whose
		// looper created this manager.
		this.mObserver = new MyContentObserver(mQueryHandler);
	}
	
	private void initSupportedShareMethods() {
		this.mSupportedMethods = new ArrayList<ShareMethod>();
		initSnsShareMethods();
		initSystemShareMethods();
		sortMethods();
	}

	private void sortMethods() {
		Collections.sort(mSupportedMethods, new Comparator<ShareMethod>() {
			@Override
			public int compare(ShareMethod ma, ShareMethod mb) {
				// When only ma's id matches a keyword, ma goes first, and when only mb's matches,
				// mb goes first; when both or neither match, the names decide.
				if(Util.matchOneOfThem(ma.getId(), SNSKeywords)
						&& !Util.matchOneOfThem(mb.getId(), SNSKeywords))
					return -1;
				if(!Util.matchOneOfThem(ma.getId(), SNSKeywords)
						&& Util.matchOneOfThem(mb.getId(), SNSKeywords))
					return 1;
				// The names must be String instances; any other CharSequence would make this cast
				// throw.
				return ((String) ma.getName()).compareTo((String) mb.getName());
			}
			
		});
	}

	public static ShareManager getInstance(Context ctx) {
		if(sInstance == null) {
			sInstance = new ShareManager(ctx);
		}
		return sInstance;
	}
	
	public ArrayList<ShareMethod> getSupportedShareMethods() {
		// Returns the stored list itself, not a copy.
		return mSupportedMethods;
	}
	
	public void registerChangeListener(ShareStatusChangedListener l) {
		mListeners.add(l);
		// Every registration reruns the query, so the new listener gets a callback once the result
		// arrives.
		queryShareStatus();
	}
	
	public void unregisterChangeListener(ShareStatusChangedListener l) {
		mListeners.remove(l);
		if(mListeners.isEmpty()) {
			// When the last listener leaves, a pending query is canceled; the cached cursor is
			// kept.
			mQueryHandler.cancelOperation(QUERY_TOKEN_SHARE_REQUEST);
		}
	}
	
	public int getLastShareStatus(Diary diary, String shareMethodId) {
		return getLastShareStatus(diary.getDay(), shareMethodId);
	}
	
	/**
	 * Columns 1, 2 and 3 are read as day, method id and status. Returns STATUS_NOT_SHARED when
	 * there is no cursor yet or no row matches.
	 */
	public int getLastShareStatus(int day, String shareMethodId) {
		int status = STATUS_NOT_SHARED;
		if(mCursor != null) {
			// Rewinds to before the first row so moveToNext starts at row 0 on every call.
			mCursor.moveToPosition(-1);
			while(mCursor.moveToNext()) {
				int aDay = mCursor.getInt(1);
				String site = mCursor.getString(2);
				// shareMethodId must be non-null; a null site column simply fails to match.
				if(aDay == day && shareMethodId.equals(site)) {
					status = mCursor.getInt(3);
					//In this case, the candidates is sorted by created_at DESC.
					break;
				}
			}
		}
		return status;
	}
	
	/**
	 * Same scan as getLastShareStatus, but returns the whole row as a DbShareRequest, or null when
	 * nothing matches.
	 */
	public DbShareRequest getLastShareRequest(int day, String shareMethodId) {
		DbShareRequest request = null;
		if(mCursor != null) {
			mCursor.moveToPosition(-1);
			while(mCursor.moveToNext()) {
				int aDay = mCursor.getInt(1);
				String site = mCursor.getString(2);
				if(aDay == day && shareMethodId.equals(site)) {
					request = DbShareRequest.fromCursor(mCursor);
					//In this case, the candidates is sorted by created_at DESC.
					break;
				}
			}
		}
		return request;
	}

	public void startShareService(Uri requestUri, Uri thumbnailUri) {
		// The request row's Uri becomes the intent data, and the thumbnail Uri travels as a String
		// extra, so thumbnailUri must be non-null.
		Intent intent = new Intent(mContext, ShareService.class);
		intent.setData(requestUri);
		intent.putExtra("thumbnail_uri", thumbnailUri.toString());
		mContext.startService(intent);
	}
	
	void queryShareStatus() {
		// Canceling first keeps a burst of change notifications from queuing several identical
		// queries.
		mQueryHandler.cancelOperation(QUERY_TOKEN_SHARE_REQUEST);
		mQueryHandler.startQuery(QUERY_TOKEN_SHARE_REQUEST, null,
				DiaryProvider.CShareRequest.CONTENT_URI,
				DbShareRequest.PROJECTION, null, null,
				"created_at DESC");
	}
	
	private void initSystemShareMethods() {
		// Finds every activity that accepts a JPEG through ACTION_SEND and wraps each one in a
		// SystemShareMethod.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		PackageManager pm = mContext.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
	
		mContext.getResources();
		
		for (ResolveInfo info : activities) {
			String packageName = info.activityInfo.packageName;
			mSupportedMethods.add(new SystemShareMethod(info, pm));
		}
	}

	private void initSnsShareMethods() {
		// The application context must be a DiaryApp, or this cast throws.
		DiaryApp myApp = (DiaryApp) mContext;
		DataManager dataManager = myApp.getDataManager();
		List<Site> sites = dataManager.getSites();
		for(Site s: sites) {
			mSupportedMethods.add(new SnsShareMethod(this, s));
		}
	}

	private class MyContentObserver extends ContentObserver {

		public MyContentObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			// Any change to the observed rows refreshes the cache by querying again.
			queryShareStatus();
		}
	}
	
	private class QueryHandler extends AsyncQueryHandler {

		public QueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// The previous cursor is closed before it is replaced.
			if(ShareManager.this.mCursor != null) {
				ShareManager.this.mCursor.close();
			}
			ShareManager.this.mCursor = cursor;
			// Watches the new cursor so that changes to its rows trigger MyContentObserver and a
			// fresh query.
			ShareManager.this.mCursor.registerContentObserver(mObserver);
			
			// CopyOnWriteArrayList lets a listener unregister while this loop runs.
			for(ShareStatusChangedListener l: mListeners) {
				l.onShareStatusChanged(ShareManager.this);
			}
		}
	}
	
	public static interface ShareStatusChangedListener {
		public void onShareStatusChanged(ShareManager manager);
	}

}
