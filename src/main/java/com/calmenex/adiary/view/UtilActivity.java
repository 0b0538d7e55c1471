/*
 * Hides the title bar, goes fullscreen in landscape, and reports create, resume and pause to Stat.
 * It also builds the about dialog, gives click-and-vibrate and keyboard-hiding helpers, and runs a
 * category round trip: showSelectCategoryDialog starts CategoryActivity for a result, and
 * onActivityResult hands the chosen category to the empty onCategorySelected hook.
 */
package com.calmenex.adiary.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.method.LinkMovementMethod;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calmenex.adiary.CategoryActivity;
import com.calmenex.adiary.Const;
import com.calmenex.adiary.R;
import com.calmenex.adiary.ReleaseUtils;
import com.calmenex.adiary.domain.Stat;

public class UtilActivity extends AppActivity {

	/**
	 * Links showSelectCategoryDialog to onActivityResult; results with any other code go to the
	 * superclass.
	 */
	private static final int REQUEST_SELECT_CATEGORY = 100;

	@Override
	protected void onResume() {
		super.onResume();
		Stat.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses should call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isLandscape()) {
			getWindow().setFlags(
	                   WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                   WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		}
		Stat.initReportPolicy(this);
		Stat.onError(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog id 3 is the about dialog
		if(Const.Dialog.ID_ABOUT == id){
			String ver = ReleaseUtils.getVersionName(this);		
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.about_dialog);
			
			final TextView et=(TextView) dialog.findViewById(R.id.copyright_text);
			et.setMovementMethod(LinkMovementMethod.getInstance());
			
			// The title is the app name, then " v", then the version name, so version 1.2 gives
			// "<name> v1.2".
			dialog.setTitle(new StringBuilder(getResources().getString(R.string.app_name)).append(" v").append(ver).toString());
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	public boolean isLandscape() {
		// The configuration's orientation, whatever the device's natural one or its rotation.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	protected void vibrate() {
		// The content root only supplies the click sound, so this needs the content view to exist.
		final View view = findViewById(android.R.id.content);
		view.playSoundEffect(SoundEffectConstants.CLICK);
		
		final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(Const.VIBRATE_LENGTH);
	}
	
	protected void closeIME(View v){	
		InputMethodManager man = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the view's window token is used, so any view attached to this window works.
		man.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The data intent is read only on RESULT_OK, and the category is null if the extra is
		// absent.
		if(RESULT_OK == resultCode && REQUEST_SELECT_CATEGORY == requestCode){
			final String category = data.getStringExtra("com.calmenex.adiary.SELECTED_CATEGORY");
			onCategorySelected(category);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Does nothing here; subclasses override it to receive the picked category.
	 */
	public void onCategorySelected(String category) {		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Stat.onPause(this);
	}

	protected void showSelectCategoryDialog(String currentCategory) {
		final Intent intent = new Intent(this, CategoryActivity.class);
		intent.putExtra("com.calmenex.adiary.CURRENT_CATEGORY", currentCategory);
		this.startActivityForResult(intent, REQUEST_SELECT_CATEGORY);
		overridePendingTransition(R.anim.zoomout_enter, R.anim.zoomout_exit);
	}

}
