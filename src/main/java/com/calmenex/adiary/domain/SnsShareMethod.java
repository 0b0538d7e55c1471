/*
 * A share method backed by one Site. share finds the newest share request for the day and site
 * through ShareManager. With none it checks binding and shares. An ongoing request is ignored. A
 * shared one offers to view or resend, and a failed one offers to retry. Sharing saves the
 * thumbnail and inserts a pending request. If the site is bound it then starts the share service.
 * Otherwise it passes both Uris to SNSBindActivity.
 */
package com.calmenex.adiary.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.R;
import com.calmenex.adiary.SNSBindActivity;
import com.calmenex.adiary.domain.database.DbShareRequest;

public class SnsShareMethod extends ShareMethod
{
	private static final String TAG = "SnsShareMethod";
	
	private ShareManager mManager;
	private Site mSite;

	public SnsShareMethod(ShareManager manager, Site site) {
		mManager = manager;
		mSite = site;
	}

	@Override
	public String getId() {
		return mSite.getSiteKey();
	}

	@Override
	public CharSequence getName() {
		return mSite.getSiteName();
	}

	@Override
	public Drawable getIcon() {
		return mSite.getLogo();
	}

	@Override
	public void share(final Context context, final ADate day, final Bitmap thumbnail) {
		// Reads ShareManager's cached cursor; before the first query completes this returns null
		// and the day is handled as never shared.
		DbShareRequest lastRequest = mManager.getLastShareRequest(day.getInDays(), getId());
	
		if(lastRequest == null) {
			checkBindStatusAndShare(context, day, thumbnail);
			
		} else if(lastRequest.isOngoing()) {
			Log.w(TAG, "The diary is in sharing progress. Ignore this request.");
			//Do nothing.
		} else {
			int status = lastRequest.getStatus();
			// A finished request with any status other than shared or failed shows no dialog.
			if(status == ShareManager.STATUS_SHARED) {
				//Really Share again?
				new AlertDialog.Builder(context)
				.setTitle(R.string.confirm_dialog_title)
				.setMessage(context.getString(R.string.duplicate_share_confirm_message, mSite.getSiteName()) )
				.setPositiveButton(R.string.btn_view, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Looks up the diary by the same day count that keys the share request.
						DiaryApp app = (DiaryApp) context.getApplicationContext();
						Diary diary = app.getDataManager().getDiary(day.getInDays());
						String showUrl = diary.getShowUrl();
						// Only opens a browser when the diary has a show URL; otherwise the tap
						// does nothing more.
						if(showUrl != null) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(showUrl));
							context.startActivity(i);
						}
					}
				})
				.setNeutralButton(R.string.btn_resend, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Resending goes through the binding check again, the same as a first
						// share.
						checkBindStatusAndShare(context, day, thumbnail);
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.setCancelable(true)
				.show();
				
			} else if(status == ShareManager.STATUS_SHARE_FAILED) {
				new AlertDialog.Builder(context)
				.setTitle(R.string.confirm_dialog_title)
				.setMessage(context.getString(R.string.error_confirm_message, lastRequest.getShortDisplayableError(context.getResources())) )
				.setPositiveButton(R.string.yes, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						checkBindStatusAndShare(context, day, thumbnail);
					}
				})
				.setNegativeButton(R.string.no, null)
				.setCancelable(true)
				.show();
			}
		}
		
	}
	
	private void checkBindStatusAndShare(final Context context, final ADate day, final Bitmap thumbnail) {

		// For an unbound site, the user is asked before binding; declining ends the share.
		if(!mSite.isBinded()) {
			new AlertDialog.Builder(context)
			.setTitle(R.string.confirm_dialog_title)
			.setMessage(context.getString(R.string.bind_sns_confirm_message, mSite.getSiteName()) )
			.setPositiveButton(R.string.yes, new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					doBindSnsSite(context, day, thumbnail);
				}
			})
			.setNegativeButton(R.string.no, null)
			.setCancelable(true)
			.show();
		} else {
			doShare(context, day, thumbnail);
		}
	}
	
	private void doShare(Context context, ADate day, Bitmap thumbnail) {
		// The thumbnail is written first; if that fails, no request row is created and the service
		// is not started.
		Uri thumbnailUri = saveThumbnail(day, thumbnail);
		
		if(thumbnailUri == null) {
			Log.e(TAG, "Can not save thumbnail file");
		} else {
			// The row is inserted before the service starts, so the service receives the row's
			// Uri.
			Uri uri = newShareRequest(context, day);
			mManager.startShareService(uri, thumbnailUri);
		}
	}

	private Uri newShareRequest(Context context, ADate day) {
		// A new row is keyed by the day count and site key, with STATUS_PENDING.
		DbShareRequest request = new DbShareRequest(day.getInDays(), mSite.getSiteKey(), ShareManager.STATUS_PENDING);
		return request.save(context.getContentResolver());
	}
	
	public void doBindSnsSite(Context context, ADate day, Bitmap thumbnail) {
		// As in doShare, the pending request is created before binding. Here thumbnail_uri is put
		// as a Parcelable Uri, while ShareManager.startShareService puts it as a String.
		Uri thumbnailUri = saveThumbnail(day, thumbnail);
		if(thumbnailUri == null) {
			Log.e(TAG, "Can not save thumbnail file");
		} else {
			Uri uri = newShareRequest(context, day);
			
			Intent i = new Intent(context, SNSBindActivity.class);
			i.putExtra("site_key", mSite.getSiteKey());
			i.putExtra("request_uri", uri);
			i.putExtra("thumbnail_uri", thumbnailUri);
			context.startActivity(i);
		}
	}
	
	
}
