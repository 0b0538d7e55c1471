package com.calmenex.adiary.view;

/**
 * Colour choice for the pen; whoever picks a colour hands it to the listener.
 */
public class ColorPickerDialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}
