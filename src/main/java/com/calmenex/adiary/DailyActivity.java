/*
 * Shows one diary day at a time in a two-view switcher, where the hidden view is loaded with the
 * neighbouring date so that a horizontal swipe can slide it in. The current day is kept in the
 * field day and also written back into the launching intent's DIARY_DATE extra whenever it
 * changes, so onCreate's read of that extra sees the latest day. Taps, long presses and flings on
 * each part of a day view reach DiaryGestureListener, which opens the weather selector, calendar
 * or cell editor, or a category dialog. onActivityResult then applies each result to the current
 * view. The cell being edited is remembered in currentCellIndex between starting a child screen
 * and receiving its result.
 */
package com.calmenex.adiary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.Const.Ui;
import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.Cell;
import com.calmenex.adiary.domain.Diary;
import com.calmenex.adiary.domain.Stat;
import com.calmenex.adiary.ui.ScrollOnGestureListener;
import com.calmenex.adiary.view.DailyView;
import com.calmenex.adiary.view.Hinter;
import com.calmenex.adiary.view.UtilActivity;

public abstract class DailyActivity extends UtilActivity implements DailyView.GestureListenerGenerator {

    // *** constants ***
    protected static final int REQUEST_WEATHER_SELECTOR = 1;
    protected static final int REQUEST_DATE_SELECTOR = 2;
    protected static final int REQUEST_EDITOR = 3;

    // *** variables ***
    protected ADate day;
    protected ViewSwitcher switcher;
    protected Handler dummyHandler;

    /**
     * One status object is passed to every DiaryGestureListener, so all day views and subclasses
     * read and set the same animation flag.
     */
    protected ScrollOnGestureListener.ScrollStatus scrollStatus = new ScrollOnGestureListener.ScrollStatus();
    /**
     * Index of the cell last opened for editing or long-pressed; -1 means none, and
     * onCategorySelected and the editor result are ignored or logged while it is negative.
     */
    private int currentCellIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_main);

        dummyHandler = new Handler();
        switcher = (ViewSwitcher) findViewById(R.id.switcher);

        // Both switcher children get this activity before any date is set, since each DailyView is
        // handed this activity as its DailyView.GestureListenerGenerator.
        getCurrentView().init(this);
        getNextView().init(this);

        // load date from intent
        int dateNum = getIntent().getIntExtra(
                "com.calmenex.adiary.DIARY_DATE", -1);
        // A missing extra gives -1, which selects the no-argument ADate constructor; elsewhere in
        // this class that constructor stands for today.
        day = -1 == dateNum ? new ADate() : new ADate(dateNum);

        Util.d("[%s] onCreate", getClass().getName());

        // fill the views
        getCurrentView().setDate(day);
        // Both views start on the same day; prepareViewToNextOrPrev later moves the hidden one to
        // the neighbouring date before a scroll.
        getNextView().setDate(day);

        // Restores the cell that was being edited when the intent carries one; otherwise it stays
        // -1.
        currentCellIndex = getIntent().getIntExtra(
                "com.calmenex.adiary.DAILY_CELL_POS", -1);
    }

    /**
     * Set the date to the current date
     */
    protected void gotoToday() {
        // now scroll to today
        ADate today = new ADate();
        // Works on a copy so the comparison does not depend on the shared field day, which is
        // replaced just below.
        ADate thisDate = new ADate(day);
        if (!thisDate.equals(today)) {
            // calculate new date
            boolean toNextDay = thisDate.before(today);
            // now refresh the new date into memory
            getIntent().putExtra("com.calmenex.adiary.DIARY_DATE",
                    today.getInDays());
            day = new ADate(today);
            getNextView().setDate(day);
            // Gives the hidden next view the current view's size before the slide, so it has a
            // layout to draw with while it slides in.
            getNextView().layout(0, 0, getCurrentView().getWidth(),
                    getCurrentView().getHeight());
            // slide there
            getCurrentView().getScrollOnGestureListener().flingTo(
                    toNextDay ? 1 : -1);
        }
    }

    protected DailyView getCurrentView() {
        return (DailyView) switcher.getCurrentView();
    }

    protected DailyView getNextView() {
        return (DailyView) switcher.getNextView();
    }

    protected void onWeatherButtonClick(boolean createNew) {
        vibrate();
        Intent intent = new Intent(this, WeatherSelectorActivity.class);
        // CREATE_NEW is read back from the result in onActivityResult to choose between creating a
        // diary and changing the weather of the existing one.
        intent.putExtra("com.calmenex.adiary.CREATE_NEW", createNew);
        startActivityForResult(intent, REQUEST_WEATHER_SELECTOR);
        overridePendingTransition(R.anim.zoomout_enter, R.anim.zoomout_exit);
    }

    private void onNewDiaryButtonClick() {
        // create a new diary object for the day
        onWeatherButtonClick(true);
    }

    protected void onAboutClick() {
        // about dialog
        showDialog(Const.Dialog.ID_ABOUT);
    }

    protected void onScrollFinishedHook() {
        // hook for subclasses to do more things after scroll finished
    }

    protected void onVerticalFlingHook(float velocityY) {
        // a downward fling opens the calendar
        if (velocityY > 0.0F)
            onDateButtonClick();
    }

    protected void onDateButtonClick() {
        // open a monthly view
        Intent intent = new Intent(this, CalendarActivity.class);
        // The calendar receives the current day in days as its starting month; it returns the
        // chosen day in DIARY_DATE, or -1 to keep the date.
        intent.putExtra("com.calmenex.adiary.CURRENT_MONTH", day.getInDays());
        startActivityForResult(intent, REQUEST_DATE_SELECTOR);
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
    }

    /** Let the hinter decide whether the back button exits */
    @Override
    public void onBackPressed() {
        // The hinter is created in onResume, so before the first resume back does nothing;
        // afterwards the hinter's requestExit decides whether the activity really closes.
        if (hinter != null && hinter.requestExit())
            super.onBackPressed();
    }

    // *** hinter to show message bars according to status of ui ***
    protected Hinter hinter;

    @Override
    protected void onResume() {
        super.onResume();

        // A new Hinter is created on every resume and cancelled in onPause, so hints are only
        // scheduled while the screen is in front.
        hinter = new Hinter(this);

        // Hints are only scheduled when the day view is in NORMAL mode.
        if (getCurrentView().getMode() == DailyView.Mode.NORMAL) {
            hinter.schedule(new Hinter.Hint[] { Hinter.Hint.WEATHER_ENTRY, Hinter.Hint.SCROLL,
                    Hinter.Hint.CALENDAR_ENTRY, Hinter.Hint.MENU,
                    Hinter.Hint.CELL_LONGPRESS, Hinter.Hint.FLING_DOWN });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clean up hinter
        hinter.cancel();
    }

    // *** the master of methods determine the scroll/fling action ***

    protected class DiaryGestureListener extends ScrollOnGestureListener {
        /**
         * Id of the part of the day view this listener serves: VID_WEATHER, VID_DATE, or a cell id
         * carrying a VID_ALLCELLS bit.
         */
        protected int vid = 0;
        protected int cellId = -1;

        protected DailyView outterDailyView;

        public DiaryGestureListener(DailyView outterView, int vid) {
            super(DailyActivity.this.switcher, outterView, DailyActivity.this.dummyHandler, DailyActivity.this.scrollStatus);
            this.vid = vid;
            this.outterDailyView = outterView;
        }

        // detect click
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean handled = false;
            // hide pending hints
            hinter.cancel();

            // Taps during a scroll or drawer animation are dropped and reported unhandled.
            if (!isAnimating()) {
                switch (vid) {
                case DailyView.VID_WEATHER: // weather view
                    if (outterDailyView.getDiary() == null) {
                        // create a new diary object for the day
                        onNewDiaryButtonClick();
                    } else
                        // request change weather image
                        onWeatherButtonClick(false);
                    handled = true;
                    break;
                case DailyView.VID_DATE: // date view
                    vibrate();
                    onDateButtonClick();
                    handled = true;
                    break;
                default:
                    // Cell ids are recognised by the VID_ALLCELLS bit mask; any other id returns
                    // false so the tap is not consumed.
                    if ((vid & DailyView.VID_ALLCELLS) != 0) {
                        // a cell view, now open editor
                        int idx = DailyView.vidToCellIdx(vid);

                        // Without a diary for the day, tapping a cell starts diary creation
                        // through the weather selector instead of opening the editor.
                        if (outterDailyView.getDiary() == null)
                            // create a new diary object for the day in case it
                            // does not exist
                            onNewDiaryButtonClick();
                        else
                            onDiaryCellClick(idx);
                        handled = true;
                    }
                }
            }

            return handled;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            hinter.cancel();
            if (!isAnimating()) {
                // Long presses only pick a category when the day already has a diary and the press
                // is on a cell; onDiaryCellLongPress relies on that diary being non-null.
                if (outterDailyView.getDiary() != null
                        && (vid & DailyView.VID_ALLCELLS) != 0) {
                    // a cell view, now select a category
                    int idx = DailyView.vidToCellIdx(vid);
                    onDiaryCellLongPress(idx);
                }
            }
        }

        @Override
        protected boolean prepareViewToNextOrPrev(View nextView,
                int offsetDireciton, boolean fill4Scroll) {
            boolean moved = true;
            hinter.cancel();

            // dates beyond tomorrow are forbidden
            ADate today = new ADate();
            // The limit is tomorrow, so users can move at most one day past today; for example, a
            // forward step from tomorrow gives the day after, which is after the limit.
            today = today.add(1);// extend to tomorrow
            // get next date view
            ADate nextDate = day.add(offsetDireciton > 0 ? 1 : -1);
            // do not allow moving beyond tomorrow
            if (nextDate.after(today) && !nextDate.equals(today)) {
                // A refused move puts the hidden view in NONE mode and returns false.
                getNextView().setMode(DailyView.Mode.NONE);
                moved = false;
            } else {
                // set date for nextView
                if (fill4Scroll) {
                    day = new ADate(nextDate);
                    getIntent().putExtra("com.calmenex.adiary.DIARY_DATE",
                            nextDate.getInDays());
                }

                getNextView().setDate(nextDate);
            }

            return moved;
        }

        @Override
        protected void onScrollFinishedHook() {
            DailyActivity.this.onScrollFinishedHook();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            Util.d("[%s] onFling(): x%f\ty%f", getClass().getName(), velocityX,
                    velocityY);
            // detect direction of fling
            if (Math.abs(velocityY) > Math.abs(velocityX)
                    && Math.abs(velocityY) > Ui.VERTICAL_FLING_THRESHOLD)
                DailyActivity.this.onVerticalFlingHook(velocityY);
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    private void onDiaryCellClick(int index) {
        vibrate();
        // start editor activity
        currentCellIndex = index;
        Intent intent = new Intent(this, DailyEditorActivity.class);
        intent.putExtra("com.calmenex.adiary.DAILY_CELL_POS", index);
        intent.putExtra("com.calmenex.adiary.DIARY_DATE", day.getInDays());
        startActivityForResult(intent, REQUEST_EDITOR);
        overridePendingTransition(R.anim.zoomout_enter, R.anim.zoomout_exit);
    }

    private void onDiaryCellLongPress(int index) {
        vibrate();

        // record current cell position
        currentCellIndex = index;

        // start select category dialog
        Diary diary = getCurrentView().getDiary();
        // Reads from the current view's diary, which onLongPress has already checked is not null.
        Cell currentCell = diary.getCell(index);
        String currentCategory = currentCell.getCategory();

        showSelectCategoryDialog(currentCategory);
    }

    @Override
    public void onCategorySelected(String category) {
        // Runs only while a cell index has been recorded by a long press or editor launch.
        if (currentCellIndex >= 0) {
            // set category to diary
            Cell currentCell = getCurrentView().getDiary().getCell(
                    currentCellIndex);
            currentCell.setCategory(category);
            // The category is written to the cell and saved before the default list is updated and
            // the view redrawn.
            currentCell.save();
            // add newly used category to default list
            getApp().getDataManager().updateDefaultCategory(
                    currentCellIndex, category);
            // refresh
            int vid = DailyView.cellIdxToVid(currentCellIndex);
            getCurrentView().refresh(vid);
            getCurrentView().shakeView(vid);
            Stat.onEvent(this, "chgCategory", category);
        }
    }

    /**
     * Generate a gesture listener for the given view id
     */
    @Override
    public ScrollOnGestureListener generateGestureListener(DailyView outter,
            int vid) {
        return new DiaryGestureListener(outter, vid);
    }

    // *** receive and process result ***
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child screen leaves the day unchanged; any other result code is handled per
        // request.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            case REQUEST_WEATHER_SELECTOR:
                String newKey = data
                        .getStringExtra("com.calmenex.adiary.FEELING_KEY");
                Stat.onEvent(this, "setWeather", newKey);
                if (data.getBooleanExtra(
                        "com.calmenex.adiary.CREATE_NEW", false)) {
                    // CREATE_NEW in the result decides whether a diary is created with the chosen
                    // weather key or the existing diary's weather is changed.
                    getApp().getDataManager().newDiary(day.getInDays(), newKey);
                    // send statistic info
                    int nowDay = new ADate().getInDays();
                    // Reports how many days the new diary lies from today; for example, a diary
                    // for yesterday sends "-1".
                    Stat.onEvent(this, "newDiary", String.valueOf(day.getInDays()-nowDay));
                    // refresh
                    getCurrentView().setDate(getCurrentView().getDate());
                } else {
                    // The Image was changed
                    getCurrentView().getDiary().setWeather(newKey);
                    // refresh the weather view
                    getCurrentView().refresh(DailyView.VID_WEATHER);
                }
                break;
            case REQUEST_DATE_SELECTOR:
                // Get date in days, -1 means keep original date
                // Re-assign date
                int dateNum = data.getIntExtra(
                        "com.calmenex.adiary.DIARY_DATE", -1);
                // -1 means the calendar kept the date, so the day and view stay as they are.
                if (-1 != dateNum) {
                    day = new ADate(dateNum);
                    getIntent().putExtra("com.calmenex.adiary.DIARY_DATE",
                            dateNum);
                    getCurrentView().setDate(day);
                }
                break;
            case REQUEST_EDITOR:
                // Only logged, since there is no recorded cell to refresh.
                if (currentCellIndex < 0) {
                    Util.e("[DailyActivity] onActivityResult(): currentCellIndex <0 !");
                } else {
                    int vid = DailyView.cellIdxToVid(currentCellIndex);
                    getCurrentView().refresh(vid);
                    getCurrentView().shakeView(vid);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
            } // end switch
        } // end if cancelled means exit without any action
    }
}
