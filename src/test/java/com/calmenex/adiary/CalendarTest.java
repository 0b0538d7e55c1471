/*
 * Robolectric tests that run DailyDrawerActivity and CalendarActivity together. A tap on the
 * page's date or a downward fling starts the calendar. The intent it records is used to build a
 * real CalendarActivity, and drags, flings and taps on that activity's switcher are checked. Its
 * result code and intent are then passed back to the daily activity with receiveResult, so the
 * page's date can be asserted. The helpers share the fields daily, calendar and started, so those
 * fields must be set before part, body, tapDay or handBack is called.
 */
package com.calmenex.adiary;

import static com.calmenex.adiary.Gestures.drag;
import static com.calmenex.adiary.Gestures.fling;
import static com.calmenex.adiary.Gestures.tap;
import static com.calmenex.adiary.Gestures.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.database.ContentManager;
import com.calmenex.adiary.view.CalendarView;
import com.calmenex.adiary.view.DailyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calendar as the daily page opens it: the month's weathers, flinging between months, and a
 * day or the today knob taking the page there.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    private DailyDrawerActivity daily;
    private CalendarActivity calendar;
    private Intent started;
    /**
     * Taken once, when the test instance is built, so every date sum in a test starts from the
     * same day.
     */
    private final ADate today = new ADate();

    private DailyView page() {
        return (DailyView) ((ViewSwitcher) daily.findViewById(R.id.switcher)).getCurrentView();
    }

    /**
     * Read again on each call, because a month drag changes which child of the switcher is
     * current.
     */
    private View part() {
        return ((ViewSwitcher) calendar.findViewById(R.id.calendar_swicher)).getCurrentView();
    }

    private CalendarView body() {
        return part().findViewById(R.id.calendar_body);
    }

    private String month() {
        return ((TextView) part().findViewById(R.id.date_lower)).getText().toString();
    }

    /** Opens the calendar from the page's date, as a tap on it does. */
    private void openFromDate() {
        daily = Robolectric.buildActivity(DailyDrawerActivity.class).setup().get();
        tap(page().findViewById(R.id.daily_date_view));
        started = shadowOf(daily).getNextStartedActivity();
        // The started intent must name CalendarActivity before it is used to build one.
        assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());
        calendar = Robolectric.buildActivity(CalendarActivity.class, started).setup().get();
        Gestures.idle(100);
    }

    /** Taps a day of the shown month where the month grid draws it. */
    private void tapDay(ADate month, int day) {
        // This is the zero-based cell of the day in a grid seven wide, with getDayOfWeek counting
        // from 1. If the first of the month gives 4, day 10 gives index 4 + 10 - 2 = 12, which is
        // column 5, row 1.
        int index = new ADate(month.getYear(), month.getMonth(), 1).getDayOfWeek() + day - 2;
        // There are six rows because a month can span six weeks.
        float w = body().getWidth() / 7f, h = body().getHeight() / 6f;
        // The tap lands at the centre of the cell. For a width of 700, w is 100, and index 12
        // gives x = 5 * 100 + 50 = 550.
        tapAt(body(), (index % 7) * (int) w + w / 2, (index / 7) * (int) h + h / 2);
    }

    private void handBack() {
        // The calendar has to have finished on its own. Its result is then delivered to daily as
        // the answer to the started intent.
        assertTrue(calendar.isFinishing());
        shadowOf(daily).receiveResult(started, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
    }

    @Test
    public void showsTheMonthsWeathersAndFlingsBetweenMonths() {
        ((ContentManager) ((DiaryApp) RuntimeEnvironment.getApplication()).getDataManager())
                .createDiary(new ADate(today.getYear(), today.getMonth(), 1).getInDays(), "snow",
                        DailyPageTest.CATEGORIES);
        openFromDate();
        assertEquals(today.format("MMM"), month());
        // draw needs a target bitmap. The shadow canvas records what is drawn as text, which the
        // next assertions search for the snow icon.
        Canvas canvas = new Canvas(Bitmap.createBitmap(body().getWidth(), body().getHeight(), Bitmap.Config.ARGB_8888));
        body().draw(canvas);
        assertTrue(shadowOf(canvas).getDescription().contains("weathericon_snow"));

        // Tomorrow is used rather than today: the first left drag reaches tomorrow's month, which
        // is the next month only on a month's last day. A second left drag goes no further, and
        // each right drag steps back one month.
        ADate tomorrow = today.add(1);
        drag(part(), -200, 0);
        assertEquals(tomorrow.format("MMM"), month());
        drag(part(), -200, 0);
        assertEquals(tomorrow.format("MMM"), month());
        drag(part(), 200, 0);
        assertEquals(tomorrow.addMonth(-1).format("MMM"), month());
        drag(part(), 200, 0);
        assertEquals(tomorrow.addMonth(-2).format("MMM"), month());

        // An upward fling closes the calendar.
        fling(part(), 0, -300);
        assertTrue(calendar.isFinishing());
    }

    @Test
    public void aTappedDayOpensThatDayButNotPastTomorrow() {
        openFromDate();
        ADate past = today.add(2);
        // Today plus two lies past tomorrow, so it can only be tapped when it falls in the shown
        // month. The tap must then leave the calendar open.
        if (past.sameMonth(today)) {
            tapDay(today, past.getDate());
            assertFalse(calendar.isFinishing());
        }
        drag(part(), 200, 0);
        drag(part(), 200, 0);
        // This is the first of the month two months back, matching the two right drags.
        ADate month = new ADate(today.getYear(), today.getMonth(), 1).addMonth(-2);
        tapDay(month, 1);
        handBack();
        assertEquals(month, page().getDate());
    }

    @Test
    public void aFlingDownOpensItAndTheTodayKnobGoesToToday() {
        // The diary on yesterday gives the page an earlier day, so the right drag moves it off
        // today and the knob's return to today can be seen.
        DailyPageTest.diaryOn(today.add(-1));
        daily = Robolectric.buildActivity(DailyDrawerActivity.class).setup().get();
        drag(page(), 200, 0);
        fling(page(), 0, 300);
        started = shadowOf(daily).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), started.getComponent().getClassName());
        calendar = Robolectric.buildActivity(CalendarActivity.class, started).setup().get();
        tap(part().findViewById(R.id.btn_today));
        handBack();
        assertEquals(today, page().getDate());
    }
}
