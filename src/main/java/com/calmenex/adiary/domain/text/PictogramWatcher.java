/*
 * Turns newly inserted characters in an editable TextView into inline images. For each inserted
 * character, onTextChanged looks up a bitmap: a '\b' marker takes a two-character handwriting
 * image from HandWritingStorage, and any other character asks ConfigManager for a pictogram. When
 * a bitmap exists and no image span already starts at that position, a BetterImageSpan sized to
 * the font's line height covers the character or characters.
 */
package com.calmenex.adiary.domain.text;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.ui.BetterImageSpan;
import com.calmenex.adiary.view.HandWritingStorage;

public class PictogramWatcher implements TextWatcher {

	private ConfigManager cman;
	private float textSize;
	private HandWritingStorage mHandWritingStorage;

	public PictogramWatcher(DiaryApp app,TextView tv){
		cman = app.getConfigManager();
		Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
		// Full line height, e.g. top -20 and bottom 5 give 25, so each image fills the line.
		textSize = fm.bottom - fm.top;
		mHandWritingStorage = HandWritingStorage.getInstance(app);
	}
	
	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Spannable text = (Spannable) s; 

		Bitmap bmp;
		ImageSpan[] spans = null;

		for(int i = 0;i < count; i++) {
			int spanStart = start + i;
			char c = text.charAt(start+i);
			// '\b' marks a handwriting entry spanning two characters
			if(c == '\b') {
				bmp = mHandWritingStorage.getHandWriting(text,start+ i);
				i++;
			}else {
				bmp = cman.getPictogramBitmap(c);
			}
			if(bmp != null){
				if(spans == null) {
					// Existing spans over the inserted range are fetched once, lazily, and only
					// when the first bitmap is found.
					spans = text.getSpans(start,start+count,ImageSpan.class);
				}
				// A character that already carries an image span is skipped.
				if(findSpanAt(text,spans,spanStart)) {
					continue;
				}
				ImageSpan span = new BetterImageSpan(bmp,textSize);
				// For a '\b' entry, i has already advanced, so with start 3 and i 0 the span
				// covers 3 to 5, both characters.
				text.setSpan(span,spanStart, start+i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
		}
	}

	private boolean findSpanAt(Spannable text, ImageSpan[] spans, int start) {
		boolean found = false;
		for(ImageSpan span : spans) {
			if(text.getSpanStart(span) == start) {
				found = true;
				break;
			}
		}
		return found;
	}

}
