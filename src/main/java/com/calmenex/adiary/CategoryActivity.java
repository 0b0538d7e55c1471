/*
 * Lets the user type or pick a category name and returns it under Extra.CATEGORY_SELECTED with
 * RESULT_OK. initCatListView builds one tappable, colour-backed label per category from
 * ConfigManager, and adds a thin separator wherever the colour changes; tapping a label copies its
 * name into the editor. Each edit is mirrored into the launching Intent and filters the labels by
 * case-insensitive substring. textWatcherEnabled mutes the watcher while the framework restores
 * saved editor state.
 */
package com.calmenex.adiary;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calmenex.adiary.Const.Extra;
import com.calmenex.adiary.domain.ConfigManager;
import com.calmenex.adiary.ui.InlineLayout;
import com.calmenex.adiary.view.UtilActivity;

import java.util.Hashtable;
import java.util.List;

public class CategoryActivity extends UtilActivity {
	protected EditText editor;
	protected InlineLayout catListView;
	protected View btnOK;
	/**
	 * Maps each category name to its label view; updateCatListView filters through this map.
	 */
	protected Hashtable<String, View> catViewMap;
	
	private boolean textWatcherEnabled = true;

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_layout);
		catListView = (InlineLayout) findViewById(R.id.category_list);
		initCatListView();
		((BitmapDrawable) catListView.getBackground()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// CURRENT supplies the initial text before the watcher exists, so it does not filter the
		// list. SELECTED is applied after the watcher is attached, so it also filters the list at
		// once.
		String extraCategory = getIntent().getStringExtra(Extra.CATEGORY_CURRENT);
		String selectedCategory = getIntent().getStringExtra(Extra.CATEGORY_SELECTED);
		editor = (EditText) findViewById(R.id.category_editor);
		if (extraCategory != null) {
			editor.setText(extraCategory == null ? "" : extraCategory);
		}
		// Selects the whole initial text so that typing replaces it.
		editor.setSelection(0, editor.getText().length());
		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(textWatcherEnabled) {
					// Every edit is written into the Intent, so when onCreate runs again it
					// reapplies the text through CATEGORY_SELECTED.
					getIntent().putExtra(Extra.CATEGORY_SELECTED, editor.getText().toString());
					updateCatListView(s.toString());
				}
			}
		});
		if (selectedCategory != null) editor.setText(selectedCategory);
		btnOK = findViewById(R.id.btnFinish);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSave();
			}
		});
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restoring the EditText's saved text fires afterTextChanged; the flag makes that pass
		// skip the Intent update and the refiltering.
		textWatcherEnabled  = false;
		super.onRestoreInstanceState(savedInstanceState);
		textWatcherEnabled = true;
	}

	/**
	 * Beyond the base class, configuration changes delivered here change nothing, which keeps the
	 * typed text and the built list.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// configuration changes are ignored
	}

	private void initCatListView() {
		ConfigManager cman = getApp().getConfigManager();
		List<String> originCats = cman.getCategories();
		catViewMap = new Hashtable<String, View>();
		final int svPd = 1;
		// Starts at 0, so a separator comes first unless the first category's colour is 0; after
		// that, a separator is added at each colour change in list order.
		int preColor = 0;
		for (String cat : originCats) {
			if (cman.getColor(cat) != preColor) {
				View v = new View(this);
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				v.setPadding(svPd, svPd, svPd, svPd);
				catListView.addView(v);
				preColor = cman.getColor(cat);
			}
			TextView tv = (TextView) getLayoutInflater().inflate(R.layout.simple_list_item_3, null);
			prepareCatView(cat, tv);
			catViewMap.put(cat, tv);
			final String _cat = cat;
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSelectCat(_cat);
				}
			});
			catListView.addView(tv);
		}
	}

	private void updateCatListView(String string) {
		// An empty or null filter shows every label.
		if(string == null || string.length() == 0) {
			for (View v : catViewMap.values()) {
				v.setVisibility(View.VISIBLE);
			}
			return;
		}
		for (String k : catViewMap.keySet()) {
			// For example, typing "wo" shows "Work" and "Homework" and hides "Food".
			catViewMap.get(k).setVisibility(k.toLowerCase().contains(string.toLowerCase()) ? View.VISIBLE : View.GONE);
		}
	}
	
	private static final int[] COLORED_DRAWABLES = {
		R.drawable.glass_rd,
		R.drawable.glass_or,
		R.drawable.glass_yl,
		R.drawable.glass_gn,
		R.drawable.glass_cy,
		R.drawable.glass_lb,
		R.drawable.glass_bl,
		R.drawable.glass_pl,
		R.drawable.glass_vl
	};
	/**
	 * Padding is saved and reapplied because setBackgroundResource can replace it with the
	 * drawable's own padding.
	 */
	private void prepareCatView(String cat, TextView v) {
		int pl = v.getPaddingLeft();
		int pt = v.getPaddingTop();
		int pr = v.getPaddingRight();
		int pb = v.getPaddingBottom();
		v.setText(cat);
		int color = getApp().getConfigManager().getColor(cat);
		// Colour indexes the nine glass drawables cyclically, so 10 maps to index 1; values above
		// 100 use the dark background instead.
		int drwId = COLORED_DRAWABLES[color % COLORED_DRAWABLES.length];
		if (color > 100) {
			drwId = R.drawable.concretepillow_bg_dk;
		}
		v.setBackgroundResource(drwId);
		v.setPadding(pl, pt, pr, pb);
	}

	protected void onSave() {
		// Empty text closes without setting a result, so the caller receives the default
		// RESULT_CANCELED.
		if (editor.getText() == null || editor.getText().length() == 0) {
			onBackPressed();
			return;
		}
		Intent intent = getIntent();
		intent.putExtra(Extra.CATEGORY_SELECTED, editor.getText().toString());
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Both Back and save leave through here; only onSave sets a result first.
		finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}
	
	protected void onSelectCat(String cat) {
		editor.setText(cat);
		editor.setSelection(0, editor.getText().length());
		vibrate();
	}
}
