/*
 * Share target that stands for one activity found by the package manager. Its id, label and icon
 * come from that activity's ResolveInfo. `share` saves the day's thumbnail and sends it, with a
 * text and subject, straight to that activity.
 */
package com.calmenex.adiary.domain;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.calmenex.adiary.R;

public class SystemShareMethod extends ShareMethod {

	private ResolveInfo mInfo;
	private PackageManager mPm;

	SystemShareMethod(ResolveInfo info, PackageManager pm) {
		mInfo = info;
		mPm = pm;
	}

	@Override
	public String getId() {
		return mInfo.activityInfo.name;
	}

	@Override
	public CharSequence getName() {
		return mInfo.loadLabel(mPm);
	}

	@Override
	public Drawable getIcon() {
		return mInfo.loadIcon(mPm);
	}

	/**
	 * Uses the inherited `saveThumbnail`; when it yields no Uri, nothing is started and the call
	 * returns quietly.
	 */
	@Override
	public void share(Context context, ADate day, Bitmap thumbnail) {
		Uri thumbnailUri = saveThumbnail(day, thumbnail);
		if (thumbnailUri != null) {
			
			Intent share=new Intent(Intent.ACTION_SEND);
			// An explicit package and class target the chosen activity directly, instead of
			// letting the system pick a receiver for ACTION_SEND.
			share.setClassName(mInfo.activityInfo.packageName, mInfo.activityInfo.name);
			share.setType("image/jpeg");
			
			share.putExtra(Intent.EXTRA_TEXT, context.getText(R.string.share_text));
			share.putExtra(Intent.EXTRA_SUBJECT, context.getText(R.string.share_subject));
			share.putExtra(Intent.EXTRA_STREAM, thumbnailUri);
			
			context.startActivity(share);
		}
	}

	@Override
	public String toString() {
		return getId() + " " + getName();
	}

}
