/*
 * Binds DailyBasicView to plain View cells and adds only the two standard layout constructors.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DailySimpleView extends DailyBasicView<View> {

	public DailySimpleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DailySimpleView(Context context) {
		super(context);
	}
}
