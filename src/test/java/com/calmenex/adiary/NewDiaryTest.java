/*
 * Builds the page with no diary for today, taps it to start WeatherSelectorActivity, and relays
 * the selector's result by hand through pickWeather. A picked weather creates today's diary with
 * eight default categories. A later pick changes the stored weather, the icon and the sky. Back in
 * the selector leaves no diary and the cells dashed.
 */
package com.calmenex.adiary;

import static com.calmenex.adiary.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;

/**
 * A new diary made from an empty day's page through the weather selector, and its weather changed.
 */
@RunWith(RobolectricTestRunner.class)
public class NewDiaryTest {

    /**
     * Page activity, built in each test; pickWeather reads the intent it started last.
     */
    private DailyDrawerActivity activity;

    private DailyView page() {
        return (DailyView) ((ViewSwitcher) activity.findViewById(R.id.switcher)).getCurrentView();
    }

    /** Picks the weather in the selector that the page started, and hands its answer back. */
    private void pickWeather(int cell) {
        // The page's last started intent must be the selector; the same intent is handed to
        // receiveResult later.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeatherSelectorActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WeatherSelectorActivity> selector =
                Robolectric.buildActivity(WeatherSelectorActivity.class, started).setup();
        tap(selector.get().findViewById(cell));
        // The tap alone must finish the selector with its result set.
        assertTrue(selector.get().isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(selector.get()).getResultCode(),
                shadowOf(selector.get()).getResultIntent());
        Gestures.idle(100);
    }

    private static int shownResource(android.graphics.drawable.Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void weatherOfAnEmptyDayMakesTheDiaryThenChangesIt() {
        activity = Robolectric.buildActivity(DailyDrawerActivity.class).setup().get();
        // On a day without a diary, a cell tap starts the selector.
        tap(page().findViewById(R.id.dailycell_3));
        pickWeather(R.id.weathercell_7);

        ContentManager data = (ContentManager) activity.getApp().getDataManager();
        int today = new ADate().getInDays();
        DbDiary diary = data.findDiary(today);
        assertEquals("sunny", diary.getWeather());
        String[] defaults = {"Work", "Study", "Family", "Friends", "Health", "Food", "Mood", "Money"};
        // Cell i gets default category i in this order; its view loses the dashed look and shows
        // the category as title.
        for (int i = 0; i < 8; i++) {
            assertEquals(defaults[i], diary.getCell(i).getCategory());
            View cell = page().findViewById(DailyPageTest.CELLS[i]);
            assertFalse(((DashScrollKnobLinearLayout) cell).isUseDash());
            assertEquals(defaults[i], ((TextView) cell.findViewById(R.id.dailycell_title)).getText().toString());
        }
        assertEquals(R.drawable.weather_sunny,
                shownResource(((ImageView) page().findViewById(R.id.daily_weather_view)).getDrawable()));
        assertEquals(R.drawable.weather_cell_bg_sunny,
                shownResource(page().findViewById(R.id.daily_weather_icon_view).getBackground()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_corner).getVisibility());

        // The weather icon opens the selector again, now for the diary that exists.
        tap(page().findViewById(R.id.daily_weather_icon_view));
        pickWeather(R.id.weathercell_4);
        assertEquals("rain", data.findDiary(today).getWeather());
        assertEquals(R.drawable.weather_rain,
                shownResource(((ImageView) page().findViewById(R.id.daily_weather_view)).getDrawable()));
        // Rain also switches the page background to the dark sky.
        assertEquals(R.drawable.sky_bg_dark, shownResource(page().findViewById(R.id.the_background).getBackground()));
    }

    @Test
    public void backInTheSelectorMakesNoDiary() {
        activity = Robolectric.buildActivity(DailyDrawerActivity.class).setup().get();
        tap(page().findViewById(R.id.daily_weather_icon_view));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // CREATE_NEW is true because today has no diary yet.
        assertTrue(started.getBooleanExtra("com.calmenex.adiary.CREATE_NEW", false));
        WeatherSelectorActivity selector = Robolectric.buildActivity(WeatherSelectorActivity.class, started)
                .setup().get();
        selector.onBackPressed();
        // Back gives RESULT_CANCELED with no data, so the page creates nothing and cell 1 stays
        // dashed.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertEquals(null, activity.getApp().getDataManager().getDiary(new ADate().getInDays()));
        assertTrue(((DashScrollKnobLinearLayout) page().findViewById(R.id.dailycell_1)).isUseDash());
    }
}
