/*
 * Shows a preview image of one day's diary and a list of share methods whose rows show each
 * method's last share status. onCreate renders a detached DailySimpleView for the date passed in
 * the launching intent into a bitmap, and that same bitmap is both previewed and handed to
 * whichever method the user taps. MethodAdapter is the list's adapter and click handler, and it
 * also listens to ShareManager. A status change refreshes every row while the activity is between
 * onStart and onStop.
 */
package com.calmenex.adiary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.ShareManager;
import com.calmenex.adiary.domain.ShareMethod;
import com.calmenex.adiary.domain.Stat;
import com.calmenex.adiary.view.DailySimpleView;
import com.calmenex.adiary.view.UtilActivity;

import java.util.List;

public class ShareActivity extends UtilActivity {
	/**
	 * Public file name constant; nothing in this class reads it.
	 */
	public static final String SHARE_DIARY_FILE = "share_diary.jpeg";
	private ListView methodList;
	private DailySimpleView layoutView;
	private MethodAdapter methodAdapter;
	private Bitmap previewBmp;
	private ImageView previewView;
	private ADate day;
	private ShareManager shareManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_share_layout);

		Intent i = getIntent();
		// When the intent carries no date extra, -1 is passed to ADate.
		day = new ADate(i.getIntExtra(
				"com.calmenex.adiary.DIARY_DATE", -1));

		layoutView = (DailySimpleView) getLayoutInflater().inflate(
				R.layout.dailypreview, null);
		// The view is inflated without a parent and never attached to a window, so genShareImage
		// must measure and lay it out by hand before drawing.
		layoutView.init(this);

		shareManager = ShareManager.getInstance(this);

		methodAdapter = new MethodAdapter();
		methodList = (ListView) this.findViewById(R.id.method_list);
		methodList.setAdapter(methodAdapter);
		methodList.setOnItemClickListener(methodAdapter);

		// The preview must be generated after the adapter is set up. onItemClick reads the
		// previewBmp field and shares whatever it holds at click time.
		previewBmp = genShareImage();

		previewView = (ImageView) this.findViewById(R.id.imagePreview);
		previewView.setImageBitmap(previewBmp);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop pair up so status callbacks only refresh the list while the activity
		// is visible.
		shareManager.registerChangeListener(methodAdapter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		shareManager.unregisterChangeListener(methodAdapter);
	}

	/**
	 * 不用自己去管理回收，因为要传给别人去用的
	 */
	private Bitmap genShareImage() {
		// Measuring with EXACTLY on both axes forces a square of share_layout_size pixels whatever
		// the layout asks for. Skipping measure and layout would leave the measured size at 0, and
		// createBitmap rejects a zero width or height.
		layoutView.setDate(day);
		int size = getResources().getDimensionPixelSize(
				R.dimen.share_layout_size);
		int wmsWidth = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		int wmsHeight = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		layoutView.measure(wmsWidth, wmsHeight);
		layoutView.layout(0, 0, layoutView.getMeasuredWidth(),
				layoutView.getMeasuredHeight());

		Bitmap layoutBitmap = Bitmap.createBitmap(layoutView.getMeasuredWidth(),
				layoutView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		// The Canvas draws straight into layoutBitmap, so the returned bitmap holds the rendered
		// day.
		layoutView.draw(new Canvas(layoutBitmap));
		return layoutBitmap;
	}

	@SuppressWarnings("unused")
	protected void onOkClicked() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish() so the zoom animation replaces the default close transition.
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	private class MethodAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener, ShareManager.ShareStatusChangedListener {
		List<ShareMethod> methodList;

		private MethodAdapter() {
			// The method list is read once here. Status changes only trigger a redraw; they do not
			// reload this list.
			methodList = shareManager.getSupportedShareMethods();
			shareManager.registerChangeListener(this);
		}

		@Override
		public int getCount() {
			return methodList.size();
		}

		@Override
		public Object getItem(int position) {
			return methodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View vw, ViewGroup parent) {
			ShareMethod method = (ShareMethod) getItem(position);
			View view = vw;
			// Recycles the row passed in by the ListView and inflates a new one only when none is
			// given.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.preview_share_method_item, null);
			}

			ImageView image = (ImageView) view.findViewById(R.id.method_icon);
			image.setImageDrawable(method.getIcon());

			TextView name = (TextView) view.findViewById(R.id.method_label);
			name.setText(method.getName());

			ImageView indicator = (ImageView) view
					.findViewById(R.id.indicator);
			// The status is looked up per diary and per method id, so one method can show
			// different states for different days.
			int status = shareManager.getLastShareStatus(
					layoutView.getDiary(), method.getId());

			// status codes reported by ShareManager
			switch (status) {
			case ShareManager.STATUS_SHARED:
				indicator.setImageResource(R.drawable.tag_ok);
				indicator.setVisibility(View.VISIBLE);
				break;
			case ShareManager.STATUS_UPLOADING:
				indicator.setImageResource(R.drawable.tag_revolver);
				indicator.setVisibility(View.VISIBLE);

				// Assumes the tag_revolver drawable is an AnimationDrawable; the cast fails
				// otherwise. The start is posted 50 ms later instead of being run inside getView,
				// so it happens after the row is returned to the list.
				final AnimationDrawable animation = (AnimationDrawable) indicator
						.getDrawable();
				indicator.postDelayed(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				}, 50);

				break;
			case ShareManager.STATUS_PENDING:
				indicator.setImageResource(R.drawable.tag_revolver_1);
				indicator.setVisibility(View.VISIBLE);
				break;
			case ShareManager.STATUS_SHARE_FAILED:
				indicator.setImageResource(R.drawable.tag_error);
				indicator.setVisibility(View.VISIBLE);
				break;
			default:
				// INVISIBLE keeps the indicator's space so labels stay aligned across rows with
				// and without a status.
				indicator.setVisibility(View.INVISIBLE);
				break;
			}

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ShareMethod method = (ShareMethod) getItem(position);
			// Records a statistics event carrying the method's name before sharing.
			Stat.onEvent(ShareActivity.this, "shareDiary", "" + method.getName());
			method.share(ShareActivity.this, day, previewBmp);
		}

		@Override
		public void onShareStatusChanged(ShareManager shareManager) {
			// Redraws every visible row, which makes getView fetch each method's current status
			// again.
			notifyDataSetChanged();
		}
	}

}
