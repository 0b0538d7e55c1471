/*
 * Shows the drawer's enabled items as pages of slots inside a ViewSwitcher whose two children take
 * turns as the current and next page. The constructors collect every DrawerItem whose boolean
 * resource is true and pick a slot count from the orientation. init must be called after
 * inflation; it sets up both children and the page indicator and fills the first page. Every slot
 * and drawer gets a DrawerGestureListener, and all of them share one handler and one scroll
 * status. A swipe prepares the next page and commits it when the switch finishes, and a confirmed
 * tap maps page and slot to an item for the DrawerClickListener.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.Const;
import com.calmenex.adiary.R;
import com.calmenex.adiary.Util;
import com.calmenex.adiary.ui.PageIndicatorView;
import com.calmenex.adiary.ui.ScrollKnobLinearLayout;
import com.calmenex.adiary.ui.ScrollOnGestureListener;
import com.calmenex.adiary.ui.SwitchableLinearLayout;

import java.util.ArrayList;

public class DrawerView extends LinearLayout {
	/**
	 * Seven slot ids per page; drawerSlotCount must not exceed this, or prepareDrawerPage indexes
	 * past the end.
	 */
	private static final int[] DRAWER_ITEM_IDS = { R.id.drawer_item_1,
			R.id.drawer_item_2, R.id.drawer_item_3, R.id.drawer_item_4,
			R.id.drawer_item_5, R.id.drawer_item_6, R.id.drawer_item_7 };

	/**
	 * One instance is shared by every DrawerGestureListener this view creates, across both
	 * drawers.
	 */
	private ScrollOnGestureListener.ScrollStatus scrollStatus = new ScrollOnGestureListener.ScrollStatus();
	private Handler dummyHandler;
	private ViewSwitcher drawerSwitcher;
	/**
	 * Index of the page shown in the current drawer; it changes only when a swipe finishes on a
	 * valid page.
	 */
	private int page = 0;
	private ArrayList<DrawerItem> items;
	private int drawerSlotCount;
	private PageIndicatorView pageIndicator;
	private DrawerClickListener listener;

	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		innerInit();
	}

	public DrawerView(Context context) {
		super(context);
		innerInit();
	}

	public static enum DrawerItem {
		CALENDAR(R.bool.drawer_calendar, R.string.calendar,
				R.drawable.drawer_icon_calendar), TODAY(R.bool.drawer_today,
				R.string.goto_today, R.drawable.drawer_icon_today), SEND(
				R.bool.drawer_send, R.string.send,
				R.drawable.drawer_icon_send), MAP(R.bool.drawer_map,
				R.string.map, R.drawable.drawer_icon_map), DISCOVER(
				R.bool.drawer_discover, R.string.discover,
				R.drawable.drawer_icon_discover), RECOMMEND(
				R.bool.drawer_recommend, R.string.recommend,
				R.drawable.drawer_icon_recommend), RATING(R.bool.drawer_rating,
				R.string.rating, R.drawable.drawer_icon_rating), ABOUT(
				R.bool.drawer_about, R.string.about, R.drawable.drawer_icon_about);

		int switchId;
		public int labelId;
		public int iconId;

		private DrawerItem(int switchId, int labelId, int iconId) {
			this.switchId = switchId;
			this.labelId = labelId;
			this.iconId = iconId;
		}

		/**
		 * @return true if it's enabled.
		 */
		public static boolean isEnabled(Context context, DrawerItem item) {
			return context.getResources().getBoolean(item.switchId);
		}
	}

	public static interface DrawerClickListener {
		public void onDrawerItemClick(DrawerItem item);
	}
	
	public void setDrawerClickListener(DrawerClickListener listener) {
		this.listener = listener;
	}

	private class DrawerGestureListener extends ScrollOnGestureListener {
		/**
		 * Slot position within a page, or -1 for the drawer background, which never selects an
		 * item.
		 */
		int slotId;

		private DrawerGestureListener(SwitchableLinearLayout outterView,
				int slotId) {
			super(drawerSwitcher, outterView, DrawerView.this.dummyHandler, DrawerView.this.scrollStatus);
			this.slotId = slotId;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// For example, page 1 with three slots and slotId 2 gives item 5. Taps during an
			// animation or scroll, on the background or past the last item are not consumed.
			int index = page * drawerSlotCount + slotId;
			if (slotId >= 0 && !isAnimating() && !isScrolling() && index >= 0
					&& index < items.size()) {
				DrawerItem item = items.get(index);
				if (listener != null)
					listener.onDrawerItemClick(item);
				// The tap is consumed even when no listener is set.
				return true;
			}
			return false;
		}

		@Override
		protected boolean prepareViewToNextOrPrev(View nextView, int direction,
				boolean isFinished) {
			int targetPage = page + direction;
			// The target page is drawn into the next drawer even when it is out of range, which
			// blanks all its slots; returning false then refuses the move.
			prepareDrawerPage(targetPage, getNextDrawer());
			if (targetPage >= 0 && targetPage < pageCount()) {
				if (isFinished) {
					// Only a finished switch commits the page and moves the indicator.
					page = targetPage;
					pageIndicator.setCurrent(page);
				}
				return true;
			} else
				return false;
		}
	}

	/**
	 * must be called by hand.
	 */
	public void init() {
		drawerSwitcher = (ViewSwitcher) findViewById(R.id.drawer_switcher);

		pageIndicator = (PageIndicatorView) findViewById(R.id.drawer_pageindicator);
		pageIndicator.setCount(pageCount());
		pageIndicator.setCurrent(page);

		// Both switcher children are set up because they take turns as the current and next page.
		initDrawerPart(getCurrentDrawer());
		initDrawerPart(getNextDrawer());
		prepareDrawerPage(page, getCurrentDrawer());
	}

	private void initDrawerPart(SwitchableLinearLayout drawer) {

		drawer.setBitmapConfig(Bitmap.Config.ARGB_4444);

		drawer.setScrollOnGestureListener(new DrawerGestureListener(drawer, -1));
		drawer.setHardClearCache(true);
		for (int i = 0; i < DRAWER_ITEM_IDS.length; ++i) {
			ScrollKnobLinearLayout cv = (ScrollKnobLinearLayout) drawer
					.findViewById(DRAWER_ITEM_IDS[i]);
			// Slots beyond drawerSlotCount are GONE and take no space; empty slots within the
			// count are later made INVISIBLE and keep their space.
			cv.setVisibility(i < drawerSlotCount ? View.VISIBLE : View.GONE);
			if (i < drawerSlotCount)
				cv.setScrollOnGestureListener(new DrawerGestureListener(drawer,
						i));
		}
	}

	private void innerInit() {
		dummyHandler = new Handler();

		items = new ArrayList<DrawerItem>();
		for (DrawerItem item : DrawerItem.values())
			if (DrawerItem.isEnabled(getContext(), item))
				items.add(item);

		// getContext must be a UtilActivity; this runs in the constructor, before init.
		drawerSlotCount = ((UtilActivity) getContext()).isLandscape() ? Const.Ui.DRAWER_COUNT_LAND : Const.Ui.DRAWER_COUNT_PORT;
	}

	private void prepareDrawerPage(int pageIndex, SwitchableLinearLayout drawer) {
		Util.d("[%s] prepareDrawerPage(): p=%d; slots=%d; v=%s", getClass()
				.getName(), pageIndex, drawerSlotCount, drawer.toString());
		if (pageIndex < 0 || pageIndex >= pageCount()) {
			Util.d("\tempty");
			// Out-of-range pages blank every slot, and so does any page when there are no items.
			for (int i = 0; i < drawerSlotCount; ++i) {
				View cv = drawer.findViewById(DRAWER_ITEM_IDS[i]);
				cv.setVisibility(View.INVISIBLE);
			}
		} else {
			Util.d("\tprepare page: " + pageIndex);
			// For example, with eight items, three slots and page 2, items 6 and 7 fill slots 0
			// and 1 and slot 2 is hidden.
			int pageItemStart = pageIndex * drawerSlotCount;
			int pageItemEnd = Math.min(pageItemStart + drawerSlotCount,
					items.size());
			for (int i = 0, itemIndex = pageItemStart; i < drawerSlotCount; ++i, ++itemIndex) {
				View cv = drawer.findViewById(DRAWER_ITEM_IDS[i]);
				if (itemIndex < pageItemEnd) {// valid
					cv.setVisibility(View.VISIBLE);
					DrawerItem di = items.get(itemIndex);
					((ImageView)cv.findViewById(R.id.drawer_item_icon)).setImageResource(di.iconId);
					((TextView)cv.findViewById(R.id.drawer_item_label)).setText(di.labelId);
				} else {// invalid
					cv.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private SwitchableLinearLayout getCurrentDrawer() {
		return (SwitchableLinearLayout) drawerSwitcher.getCurrentView();
	}

	private SwitchableLinearLayout getNextDrawer() {
		return (SwitchableLinearLayout) drawerSwitcher.getNextView();
	}

	private int pageCount() {
		int count = 0;
		if (items != null) {
			// Ceiling division: eight items in three slots give 2 full pages plus 1 partial page,
			// so 3, and no items give 0. drawerSlotCount must be nonzero.
			int fullPageCount = items.size() / drawerSlotCount;
			count = fullPageCount + ((items.size() % drawerSlotCount == 0) ? 0 : 1);
		}
		return count;
	}

}
