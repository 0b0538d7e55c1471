/*
 * Adds a picture mode to the text diary editor, on the frame tab. A picture comes from the camera
 * or from a gallery pick, and every successful result ends in applyBitmap, which keeps and shows
 * it. A camera shot is written to a timestamped file first. It is then cropped by an external crop
 * activity, or by an internal center crop when none starts. On back, whether the editor is enabled
 * decides the outcome: the picture is written out as a JPEG and the cell type set to 10, or the
 * cell type is switched back to 0.
 */
package com.calmenex.adiary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.calmenex.adiary.domain.Cell;
import com.calmenex.adiary.domain.Stat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyEditorActivity extends DailyEditorTextActivity {

	/**
	 * Tab index for the frame (picture) tab. It shares the value 3 with REQUEST_CAPTURE_IMAGE, but
	 * tab indexes and request codes are separate spaces.
	 */
	protected static final int IDX_FRAME = 3;
	private static final int REQUEST_CAPTURE_IMAGE = 3;
	/**
	 * Used both for the gallery pick and for the crop activity, so both results are handled by one
	 * branch of onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 5;

	private static final String TAG = "DailyEditorActivity";

	private ImageButton btnCamera;
	private ImageButton btnPicture;
	private ImageView btnFinish;
	private ImageView pictureView;
	private Bitmap picture;
	private int photo_size;
	/**
	 * Set before the camera is launched and read when its result returns. It is kept in the saved
	 * instance state so a recreated activity still knows where the camera wrote.
	 */
	private File mCurrentPhotoFile;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		photo_size = getResources().getInteger(R.integer.photo_size);

		pictureView = (ImageView) findViewById(R.id.dailyeditor_picture_view);

		// A bitmap retained across a configuration change wins over decoding the cell's stored
		// image again.
		picture = (Bitmap) getLastNonConfigurationInstance();
		if (picture == null) {
			Uri cellImage = cell.getImage();
			if (cellImage != null) {
				try {
					picture = MediaStore.Images.Media.getBitmap(
							getContentResolver(), cellImage);
				} catch (Exception e) {
					// On a load failure picture stays null, so the view stays empty and the later
					// null checks skip it.
					Util.e("Error", e);
					Toast.makeText(this, R.string.err_loadimage,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		if (picture != null) {
			pictureView.setImageBitmap(picture);
		}

		btnCamera = (ImageButton) findViewById(R.id.dailyeditor_button_camera);
		btnPicture = (ImageButton) findViewById(R.id.dailyeditor_button_picture);
		btnFinish = (ImageView) findViewById(R.id.btnFinish);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doCapturePicture();
			}
		});
		btnPicture.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doSelectPicture();
			}
		});
		btnFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vibrate();
				DailyEditorActivity.this.onBackPressed();
			}
		});
		findViewById(R.id.dailyeditor_selector_frame).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						selectTab(IDX_FRAME, true);
					}
				});

	}


	private void doCapturePicture() {
		Stat.onEvent(this, "doCapturePicture");

		// The target file must exist before launching, because the camera writes into the
		// EXTRA_OUTPUT location and the result handler reads it back from this field.
		mCurrentPhotoFile = getTempFile();

		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		Util.startActivityForResultGracefully(this, it, REQUEST_CAPTURE_IMAGE);
	}

	private void doSelectPicture() {
		Stat.onEvent(this, "doSelectPicture");
		// Asks the picker for a square crop of photo_size pixels, returned inline as the "data"
		// extra. If the picker ignores this and no bitmap comes back, onActivityResult only
		// records cropNoResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", photo_size);
		intent.putExtra("outputY", photo_size);
		intent.putExtra("return-data", true);
		Util.startActivityForResultGracefully(this, intent,
				PHOTO_PICKED_WITH_DATA);
	}


	private void doCropPicture(File f) {
		// Add the image to the media store
		MediaScannerConnection.scanFile(this,
				new String[] { f.getAbsolutePath() }, new String[] { null },
				null);

		// The crop result comes back under PHOTO_PICKED_WITH_DATA, so it is handled exactly like a
		// gallery pick.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(f), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", photo_size);
		intent.putExtra("outputY", photo_size);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		// Fall back to an internal center crop when no crop activity exists
		if (!Util.startActivityForResultGracefully(this, intent,
				PHOTO_PICKED_WITH_DATA)) {
			Bitmap output = doInternalCrop(f);
			if (output != null) {
				applyBitmap(output);
			}
		}
	}

	/**
	 * Takes the largest centered square, then scales it to the cell size. For a 4000x3000 image,
	 * shorterSide is 3000, x is 500 and y is 0, so the 3000x3000 middle is kept. Returns null when
	 * the file is missing or memory runs out; other exceptions propagate.
	 */
	private Bitmap doInternalCrop(File f) {
		InputStream is = null;
		try {
			is = new FileInputStream(f);

			Bitmap bitmap = BitmapFactory.decodeStream(is);

			int imageWidth = bitmap.getWidth();
			int imageHeight = bitmap.getHeight();

			int shorterSide = Math.min(imageWidth, imageHeight);

			int x = Math.max(0, (imageWidth - shorterSide) / 2);
			int y = Math.max(0, (imageHeight - shorterSide) / 2);

			bitmap = Bitmap.createBitmap(bitmap, x, y, shorterSide, shorterSide);
			int cell_size = getResources().getDimensionPixelSize(
					R.dimen.dailycell_size);
			bitmap = Bitmap.createScaledBitmap(bitmap, cell_size, cell_size,
					false);
			return bitmap;
		} catch (FileNotFoundException e) {
			Log.e(TAG, "File not found", e);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "OutOfMemory", e);
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	/**
	 * Writes a JPEG at quality 90 into the picture directory. The file is named adiary_content
	 * plus the current time in hex, so every save makes a new file. Returns null when bmp is null
	 * or the file cannot be opened or written.
	 */
	private Uri storeBitmapToUri(Bitmap bmp) {
		Uri uri = null;
		String imageName = "adiary_content";
		if (bmp == null) {
			Util.d("[DailyEditorActivity] storeBitmapToUri() #1: return null");
		} else {
			String suffix = Long.toHexString(Util.getCurrentTime());
			imageName += suffix;
			File pictureDir = Util.getPictureDirectory();
			File picture = new File(pictureDir, imageName + ".jpg");
			try (FileOutputStream out = new FileOutputStream(picture)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				e.printStackTrace();
				Util.e("ERROR", e);
				return uri;
			}
			uri = Uri.fromFile(picture);
		}
		return uri;
	}

	/**
	 * Create a unique file name and return a file object
	 */
	private File getTempFile() {
		// The name has second resolution, so two captures within the same second reuse one file
		// name.
		Date d = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss'.jpg'");
		String filename = formatter.format(d);
		return new File(Util.getPictureDirectory(), filename);
	}

	@Override
	public void selectTab(int idx, boolean shallVibrate) {

		// A negative index means choose a default: the frame tab when the cell type is 10,
		// otherwise tab 2.
		if (idx < 0) {
			if (cell.getType() == Cell.TYPE_IMAGE) {
				idx = IDX_FRAME;
			} else {
				idx = IDX_DEFAULT_TAB;
			}
		}
		super.selectTab(idx, shallVibrate);

		boolean selected = (IDX_FRAME == idx);

		findViewById(R.id.dailyeditor_selector_frame)
				.setBackgroundResource(
						selected ? R.drawable.concretetab_selected
								: R.drawable.concretetab_unselected);
		findViewById(R.id.dailyeditor_frame_picture).setVisibility(
				selected ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.dailyeditor_editor_frame).setBackgroundResource(
				selected ? R.drawable.editor_bg_disabled : R.drawable.editor_bg);
		findViewById(R.id.btn_delete).setVisibility(
				selected ? View.INVISIBLE : View.VISIBLE);
		// The editor's enabled state doubles as the mode flag: onBackPressed reads it to tell
		// picture mode from text mode.
		editor.setEnabled(!selected);
		editor.setVisibility(selected ? View.INVISIBLE : View.VISIBLE);

	}

	// 返回前保存控件中的数据
	public void onBackPressed() {

		// This branch runs in picture mode with unsaved changes and a picture: it stores the
		// bitmap and marks the cell as type 10. In picture mode with no picture, nothing is saved.
		// Otherwise only the cell type is corrected when it disagrees with the mode. The saving
		// happens before super.onBackPressed runs.
		if (!contentVirgin && !editor.isEnabled() && picture != null) {

			Uri uri = storeBitmapToUri(picture);
			// A picture that could not be stored leaves the cell as it was.
			if (uri != null) {
				cell.setImage(uri);
				cell.setType(Cell.TYPE_IMAGE);
				cell.save();
			}

		} else if (picture == null && !editor.isEnabled()) {
			contentVirgin = true;

		} else if (editor.isEnabled() != (cell.getType() == Cell.TYPE_TEXT)) {
			cell.setType(editor.isEnabled() ? Cell.TYPE_TEXT : Cell.TYPE_IMAGE);
			cell.save();
			contentVirgin = false;
		}

		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are dropped here, including those for request codes the
		// parent would handle.
		if (RESULT_OK == resultCode) {

			Bitmap output = null;
			switch (requestCode) {

			case REQUEST_CAPTURE_IMAGE:
				// Records the raw camera file as the image source before it is cropped.
				cell.setImageSource(Uri.fromFile(mCurrentPhotoFile));
				doCropPicture(mCurrentPhotoFile);
				break;

			case PHOTO_PICKED_WITH_DATA:
				// Gallery picks and crop results both deliver the bitmap in the "data" extra.
				output = (Bitmap) data.getParcelableExtra("data");
				if (output != null) {
					applyBitmap(output);
				} else {
					Stat.onEvent(this, "cropNoResult");
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/*
	 * Restore the file the camera is writing to, if there is one. This
	 * method is called after onCreate().
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The key must match the one written in onSaveInstanceState.
		String tempFileName = savedInstanceState
				.getString("com.calmenex.adiary.OUTPUT_PICTURE");
		if (tempFileName != null)
			mCurrentPhotoFile = new File(tempFileName);
	}

	/*
	 * Save the file the camera is writing to, if there is one.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (mCurrentPhotoFile != null) {
			savedInstanceState.putString(
					"com.calmenex.adiary.OUTPUT_PICTURE",
					mCurrentPhotoFile.getAbsolutePath());
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the current bitmap to the next instance, which picks it up through
		// getLastNonConfigurationInstance in onCreate.
		return picture;
	}

	private void applyBitmap(Bitmap output) {
		// Clearing contentVirgin marks the picture as an unsaved change, so onBackPressed stores
		// it.
		contentVirgin = false;
		picture = output;
		pictureView.setImageBitmap(picture);
	}
}
