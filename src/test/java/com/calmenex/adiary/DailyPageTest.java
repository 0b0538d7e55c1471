/*
 * Tests that build a fresh DailyDrawerActivity through start and read the current child of each
 * switcher. Diaries are seeded with diaryOn before start, so the activity finds them when it
 * loads. Results are read from views, started intents, dialogs, toasts and log entries through
 * Robolectric shadows.
 */
package com.calmenex.adiary;

import static com.calmenex.adiary.Gestures.drag;
import static com.calmenex.adiary.Gestures.idle;
import static com.calmenex.adiary.Gestures.key;
import static com.calmenex.adiary.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.database.ContentManager;
import com.calmenex.adiary.domain.database.DbDiary;
import com.calmenex.adiary.ui.DashScrollKnobLinearLayout;
import com.calmenex.adiary.view.DailyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The daily page as the launcher starts it: today's page, browsing, the drawer and its items,
 * the statistics, hints, leaving, and the usage reports.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyPageTest {

    /**
     * These are the eight categories in cell order, which other test classes also use. Index 3 is
     * Friends.
     */
    static final String[] CATEGORIES = {"Work", "Study", "Family", "Friends", "Health", "Food", "Mood", "Money"};
    /**
     * These are the ids of the eight cells in order. dailycell_5 is not among them.
     */
    static final int[] CELLS = {R.id.dailycell_1, R.id.dailycell_2, R.id.dailycell_3, R.id.dailycell_4,
            R.id.dailycell_6, R.id.dailycell_7, R.id.dailycell_8, R.id.dailycell_9};

    private DailyDrawerActivity activity;

    /**
     * The weather is null and the categories are CATEGORIES. The diary is returned so callers can
     * fill and save its cells.
     */
    static DbDiary diaryOn(ADate day) {
        DiaryApp app = (DiaryApp) RuntimeEnvironment.getApplication();
        return ((ContentManager) app.getDataManager()).createDiary(day.getInDays(), null, CATEGORIES);
    }

    private DailyDrawerActivity start() {
        activity = Robolectric.buildActivity(DailyDrawerActivity.class).setup().get();
        idle(100);
        return activity;
    }

    private DailyView page() {
        return (DailyView) ((ViewSwitcher) activity.findViewById(R.id.switcher)).getCurrentView();
    }

    private ViewGroup drawerPage() {
        return (ViewGroup) ((ViewSwitcher) activity.findViewById(R.id.drawer_switcher)).getCurrentView();
    }

    /**
     * The search stays within the current drawer page, so the same slot id gives a different item
     * on the first and second page.
     */
    private View drawerItem(int slot) {
        return drawerPage().findViewById(slot);
    }

    private String label(int slot) {
        return ((TextView) drawerItem(slot).findViewById(R.id.drawer_item_label)).getText().toString();
    }

    /**
     * The menu key opens the drawer, and a left drag on it shows the second page.
     */
    private void openDrawerPage2() {
        key(activity, KeyEvent.KEYCODE_MENU);
        drag(drawerPage(), -200, 0);
    }

    @Test
    public void startShowsTodaysEmptyPage() {
        // With no diary stored, every cell is dashed, the weather view shows the add icon, and the
        // page corner stays invisible.
        start();
        ADate today = new ADate();
        assertEquals(shown(today), shownDate());
        assertEquals(View.VISIBLE, page().findViewById(R.id.today_indicator).getVisibility());
        for (int id : CELLS)
            assertTrue(((DashScrollKnobLinearLayout) page().findViewById(id)).isUseDash());
        View weather = page().findViewById(R.id.daily_weather_icon_view);
        assertEquals(R.drawable.add_new_icon, shadowOf(weather.getBackground()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.page_corner).getVisibility());
    }

    /** The date that the page on screen shows, as the date view writes it. */
    private static String shown(ADate day) {
        // The weekday is followed by two spaces and the default format.
        return day.format("EEEE") + "  " + day.format();
    }

    private String shownDate() {
        return ((TextView) page().findViewById(R.id.date_upper)).getText().toString();
    }

    @Test
    public void browsingStopsAtTomorrow() {
        diaryOn(new ADate().add(-1));
        start();
        ADate today = new ADate();
        // A drag let go where it began leaves the page free to browse.
        Gestures.dragAndBack(page(), -100);
        drag(page(), -200, 0);
        // The first left drag reaches tomorrow, and the next one stays there.
        assertEquals(today.add(1), page().getDate());
        drag(page(), -200, 0);
        assertEquals(today.add(1), page().getDate());
        assertEquals(shown(today.add(1)), shownDate());
        // Two right drags from tomorrow reach yesterday, which has a diary. Its first cell is not
        // dashed, the corner is visible and the today indicator is hidden.
        drag(page(), 200, 0);
        drag(page(), 200, 0);
        assertEquals(today.add(-1), page().getDate());
        assertEquals(shown(today.add(-1)), shownDate());
        assertFalse(((DashScrollKnobLinearLayout) page().findViewById(R.id.dailycell_1)).isUseDash());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_corner).getVisibility());
        assertEquals(View.INVISIBLE, page().findViewById(R.id.today_indicator).getVisibility());
        // A third right drag still moves, to a day with no diary.
        drag(page(), 200, 0);
        assertEquals(today.add(-2), page().getDate());
        assertEquals(shown(today.add(-2)), shownDate());
    }

    @Test
    public void drawerOpensByMenuAndCornerAndClosesByBack() {
        diaryOn(new ADate());
        start();
        key(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(activity.isDrawerOpen());
        assertEquals("Calendar", label(R.id.drawer_item_1));
        assertEquals("Today", label(R.id.drawer_item_2));
        assertEquals("Send", label(R.id.drawer_item_3));
        assertEquals("Recommend", label(R.id.drawer_item_4));
        // Back closes the open drawer without finishing the activity.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isDrawerOpen());
        assertFalse(activity.isFinishing());

        // A tap on the page corner opens the drawer just as the menu key does.
        tap(activity.findViewById(R.id.page_corner));
        assertTrue(activity.isDrawerOpen());
        drag(drawerPage(), -200, 0);
        assertEquals("Rate", label(R.id.drawer_item_1));
        assertEquals("About", label(R.id.drawer_item_2));
        // The second page holds two items, and its third slot is hidden.
        assertEquals(View.INVISIBLE, drawerItem(R.id.drawer_item_3).getVisibility());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isDrawerOpen());
    }

    @Test
    public void todayItemBringsBackToday() {
        diaryOn(new ADate().add(-1));
        start();
        drag(page(), 200, 0);
        assertEquals(new ADate().add(-1), page().getDate());
        key(activity, KeyEvent.KEYCODE_MENU);
        // The second slot of the first page is Today. It moves the page back to today and closes
        // the drawer.
        tap(drawerItem(R.id.drawer_item_2));
        assertEquals(new ADate(), page().getDate());
        assertEquals(shown(new ADate()), shownDate());
        assertFalse(activity.isDrawerOpen());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        diaryOn(new ADate());
        start();
        openDrawerPage2();
        // On the second page, the second slot is About.
        tap(drawerItem(R.id.drawer_item_2));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("ADiary v1.0", shadowOf(about).getTitle().toString());
    }

    @Test
    public void recommendOpensChooserWithText() {
        diaryOn(new ADate());
        start();
        key(activity, KeyEvent.KEYCODE_MENU);
        tap(drawerItem(R.id.drawer_item_4));
        // Recommend starts a chooser, titled from recommend_chooser, that wraps a send intent
        // carrying recommend_content.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.recommend_chooser), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.recommend_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensMarketOrToastsWithoutOne() {
        diaryOn(new ADate());
        start();
        openDrawerPage2();
        // The first tap only records the market intent for the package.
        tap(drawerItem(R.id.drawer_item_1));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.calmenex.adiary", market.getDataString());

        // Once the shadow checks started intents, no activity matches the market intent, so the
        // second tap ends in the activity_not_found toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(drawerItem(R.id.drawer_item_1));
        assertEquals(activity.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statisticsBarsFollowTheCategoriesWritten() {
        ADate today = new ADate();
        DbDiary earlier = diaryOn(today.add(-3));
        earlier.getCell(0).setContent("a long day at the office");
        earlier.getCell(0).save();
        // With the weighting of 20 plus the content length that DataStoreTest checks, today's
        // entries alone give Work 20 + 8 = 28 against Study 20 + 4 = 24. So Work's bar is wider
        // whether or not the entry three days back counts.
        DbDiary diary = diaryOn(today);
        diary.getCell(1).setContent("read");
        diary.getCell(1).save();
        diary.getCell(0).setContent("meetings");
        diary.getCell(0).save();
        start();
        View first = page().findViewById(R.id.stc_item1);
        View second = page().findViewById(R.id.stc_item2);
        assertEquals("Work", ((TextView) first.findViewById(R.id.stc_key)).getText().toString());
        assertEquals("Study", ((TextView) second.findViewById(R.id.stc_key)).getText().toString());
        assertTrue(first.findViewById(R.id.stc_value).getLayoutParams().width
                > second.findViewById(R.id.stc_value).getLayoutParams().width);
        // Only two categories have content, so the third statistics row shows no_input.
        assertEquals(activity.getString(R.string.no_input),
                ((TextView) page().findViewById(R.id.stc_item3).findViewById(R.id.stc_key)).getText().toString());
    }

    @Test
    public void hintShowsWhenIdleAndBackTwiceLeaves() {
        start();
        // No hint is shown at start, and one toast appears after 6000 ms of idling.
        assertNull(ShadowToast.getLatestToast());
        idle(6000);
        assertEquals(1, ShadowToast.shownToastCount());

        // The first back press only shows the exit confirmation toast, and the second one finishes
        // the activity.
        key(activity, KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.hint_exit_confirm),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usageReachesTheAnalyticsStandIn() {
        start();
        // The usage reports appear as log lines under the tag read here.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.equals("DailyDrawerActivity onResume")));
        activity.onBackPressed();
        activity.onBackPressed();
        // Finishing through back presses does not run the lifecycle, so a second activity is built
        // and paused through its controller, whose pause calls onPause.
        Robolectric.buildActivity(DailyDrawerActivity.class).setup().pause();
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.equals("DailyDrawerActivity onPause")));
    }
}
