/*
 * Stores handwriting bitmaps as PNG files in a handwriting folder under the app's picture
 * directory. Each stored image is stood for in text by a two-char token: HAND_WRITING_FLAG
 * followed by a char whose numeric value names the file. A counter in shared preferences supplies
 * that char, and getHandWriting reads it back to find the file. One instance is kept per process.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.calmenex.adiary.R;
import com.calmenex.adiary.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandWritingStorage {
  public static final char HAND_WRITING_FLAG = (char) 8;
  private static final String TAG = "HandWritingStorage";

  private static HandWritingStorage sInstance;

  private Context mContext;

  public static HandWritingStorage getInstance(Context ctx) {
    if (sInstance == null) {
      sInstance = new HandWritingStorage(ctx);
    }
    return sInstance;
  }

  private HandWritingStorage(Context ctx) {
    // The application context is kept so the long-lived singleton does not hold on to an activity.
    mContext = ctx.getApplicationContext();
  }

  public CharSequence saveHandWriting(Bitmap bitmap) {
    int ch = getNextHandWrtingChar();
    File file = new File(getHandWritingStorage(), ch + ".png");
    try {
      OutputStream fout = null;
      fout = new FileOutputStream(file);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
      fout.close();
    } catch (IOException e) {
      Toast.makeText(mContext, R.string.err_store_handwriting,
          Toast.LENGTH_LONG).show();
    }
    // Example: counter value 5 writes 5.png and returns the chars (char) 8 and (char) 5.
    return String.valueOf(new char[] { HAND_WRITING_FLAG, (char) ch });
  }

  private static final String PREF_HAND_WRITING = "handwriting";
  private static final String PREF_KEY_FILENAME = "filename";

  private char getNextHandWrtingChar() {
    SharedPreferences pref = mContext.getSharedPreferences(PREF_HAND_WRITING,
        Context.MODE_PRIVATE);
    // The counter reads 0 when the key is absent, so the first file is 1.png; commit writes the
    // new value synchronously.
    char next = (char) (pref.getInt(PREF_KEY_FILENAME, 0) + 1);
    pref.edit().putInt(PREF_KEY_FILENAME, next).commit();
    return next;
  }

  public Bitmap getHandWriting(CharSequence text, int i) {
    Bitmap bitmap = null;
    // i is the index of the flag char and the file number is the char right after it, so text must
    // hold at least i + 2 chars.
    int c = (int) text.charAt(i + 1);
    File dir = getHandWritingStorage();
    File file = new File(dir, new StringBuilder(String.valueOf(c)).
        append(".png").toString());
    try {
      InputStream is = new FileInputStream(file);
      bitmap = BitmapFactory.decodeStream(is);
      is.close();
    } catch (IOException e) {
      Log.e(TAG, "Hand writing not found", e);
      // On an IOException the no_image drawable is returned in place of the handwriting.
      bitmap = BitmapFactory.decodeResource(mContext.getResources(),
        R.drawable.no_image);
    }
    return bitmap;
  }

  private File getHandWritingStorage() {
    File dir = new File(Util.getPictureDirectory(), "handwriting");
    if (!dir.exists()) {
      if (dir.mkdirs()) {
        try {
          // A .nomedia file keeps the Android media scanner from listing these PNGs in galleries;
          // it is created only when this call made the folder.
          File file = new File(dir, ".nomedia");
          file.createNewFile();
        } catch (IOException ioe) {
        }
      }
    }
    return dir;
  }
}
