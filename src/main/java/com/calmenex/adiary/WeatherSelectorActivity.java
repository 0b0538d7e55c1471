/*
 * Shows up to nine weather choices in a grid of cells and returns the one the user taps. onCreate
 * fills the cells in the order of NINE_WEATHER_IDS with weathers from ConfigManager and gives each
 * filled cell an image and a click handler. A tap puts the weather's key into the launching intent
 * and returns it with RESULT_OK; back returns RESULT_CANCELED. A Hinter is created on each resume
 * and cancelled on pause.
 */
package com.calmenex.adiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.domain.Weather;
import com.calmenex.adiary.view.Hinter;
import com.calmenex.adiary.view.UtilActivity;

public class WeatherSelectorActivity extends UtilActivity {
	/**
	 * Cells are filled in this order, so the first weather goes to weathercell_7, the fourth to
	 * weathercell_4 and the seventh to weathercell_1.
	 */
	private static int[] NINE_WEATHER_IDS = { R.id.weathercell_7,
			R.id.weathercell_8, R.id.weathercell_9, R.id.weathercell_4,
			R.id.weathercell_5, R.id.weathercell_6, R.id.weathercell_1,
			R.id.weathercell_2, R.id.weathercell_3 };

	private LinearLayout[] nineWeatherCells = new LinearLayout[NINE_WEATHER_IDS.length];
	private Weather[] weathers = new Weather[NINE_WEATHER_IDS.length];
	private Hinter hinter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_selector);

		ConfigManager confMan = getApp().getConfigManager();
		int i = 0;
		for (Weather w : confMan.getWeathers()) {
			// Weathers beyond the ninth are ignored. With fewer than nine, the remaining slots
			// stay null.
			if (i >= weathers.length) {
				break;
			}
			weathers[i++] = w;
		}

		for (int cellIndex = 0; cellIndex < nineWeatherCells.length; cellIndex++) {
			nineWeatherCells[cellIndex] = (LinearLayout) this
					.findViewById(NINE_WEATHER_IDS[cellIndex]);
			Weather w = weathers[cellIndex];
			// Cells without a weather get no image and no click handler, so tapping them does
			// nothing.
			if (w != null) {
				ImageView iv = (ImageView) nineWeatherCells[cellIndex]
						.findViewById(R.id.weathercell_image);
				iv.setImageDrawable(w.getThumbnail());
				setFeelingClick(w, nineWeatherCells[cellIndex]);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		hinter = new Hinter(this);
		hinter.schedule(0L, new Hinter.Hint[] { Hinter.Hint.WEATHER_SELECT });
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hinter.cancel();
	}

	private void setFeelingClick(final Weather w, View view) {
		final Weather weatherToSave = w;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launching intent is reused as the result, so its original extras go back to
				// the caller with the chosen key added.
				Intent intent = getIntent();
				intent.putExtra("com.calmenex.adiary.FEELING_KEY", weatherToSave.getKey());
				vibrate();
				setResult(RESULT_OK, intent);
				finishAnimated();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finishAnimated();
	}

	private void finishAnimated() {
		finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
