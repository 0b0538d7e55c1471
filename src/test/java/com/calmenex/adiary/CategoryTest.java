/*
 * Tests on today's diary as created by the app. A long press on the fourth cell, or a tap on the
 * editor's title, starts CategoryActivity. choose acts on that screen and feeds its result back to
 * the caller. assertCategory then checks three places: the stored cell, the title on the page, and
 * the remembered default keys.
 */
package com.calmenex.adiary;

import static com.calmenex.adiary.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.DataManager;
import com.calmenex.adiary.domain.database.ContentManager;
import com.calmenex.adiary.domain.database.DbCell;
import com.calmenex.adiary.view.DailyView;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A cell's category changed in CategoryActivity, reached by a long press on the cell or by the
 * editor's title: picked from the coloured list, filtered by typing, or typed new.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private DailyDrawerActivity activity;
    private DataManager data;

    /** Today's diary made by the app, so the default categories are remembered from the start. */
    @Before
    public void start() {
        data = ((DiaryApp) RuntimeEnvironment.getApplication()).getDataManager();
        data.newDiary(new ADate().getInDays(), "sunny");
        activity = Robolectric.buildActivity(DailyDrawerActivity.class).setup().get();
        Gestures.idle(100);
    }

    private DailyView page() {
        return (DailyView) ((ViewSwitcher) activity.findViewById(R.id.switcher)).getCurrentView();
    }

    /**
     * Only direct TextView children whose text equals label are matched. It returns null when none
     * matches, so using the result then throws a NullPointerException.
     */
    private static View item(CategoryActivity categories, String label) {
        ViewGroup list = categories.findViewById(R.id.category_list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof TextView && label.equals(((TextView) list.getChildAt(i)).getText().toString()))
                return list.getChildAt(i);
        return null;
    }

    /** Runs the user's choice in the category screen that caller started, taps OK, and hands the answer back. */
    private void choose(Activity caller, Consumer<CategoryActivity> choice) {
        // The gesture that starts the category screen must come just before this, since the next
        // started intent of caller is taken here.
        Intent started = shadowOf(caller).getNextStartedActivity();
        CategoryActivity categories = Robolectric.buildActivity(CategoryActivity.class, started).setup().get();
        choice.accept(categories);
        // OK is tapped before the result is read, because the result code and intent exist only
        // once the screen finishes.
        tap(categories.findViewById(R.id.btnFinish));
        shadowOf(caller).receiveResult(started, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
    }

    /** The category of position 3 is saved, shown, and given to the next new diary. */
    private void assertCategory(String expected) {
        // Cell index 3 is the fourth cell, shown on the page as dailycell_4.
        assertEquals(expected, ((ContentManager) data).findDiary(new ADate().getInDays()).getCell(3).getCategory());
        assertEquals(expected, ((TextView) page().findViewById(R.id.dailycell_4).findViewById(R.id.dailycell_title)).getText().toString());
        assertEquals(expected, ((ContentManager) data).loadDefaultCategoryKeys()[3]);
    }

    @Test
    public void longPressPicksFromTheListGroupedByColour() {
        Gestures.longPress(page().findViewById(R.id.dailycell_4));
        choose(activity, categories -> {
            // The editor starts with the cell's current category.
            assertEquals("Friends", ((EditText) categories.findViewById(R.id.category_editor)).getText().toString());
            ViewGroup list = categories.findViewById(R.id.category_list);
            // This counts the list entries drawn with the glass_rd background. Five are expected.
            int recent = 0;
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i) instanceof TextView
                        && shadowOf(list.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.glass_rd) recent++;
            assertEquals(5, recent);
            assertEquals(R.drawable.glass_gn, shadowOf(item(categories, "Sport").getBackground()).getCreatedFromResId());
            // Each category is as wide as its text and padding, and each filter lines up the shown ones anew.
            View sport = item(categories, "Sport");
            // The laid-out width must match an unspecified measure, so the entry is not stretched.
            int width = sport.getWidth();
            sport.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(sport.getMeasuredWidth(), width);
            Gestures.type(categories, categories.findViewById(R.id.category_editor), "e");
            ((EditText) categories.findViewById(R.id.category_editor)).selectAll();
            // selectAll makes this "o" replace the editor's text, so the filter is "o". Work and
            // Movie both contain it, and they must start at the same left edge.
            Gestures.type(categories, categories.findViewById(R.id.category_editor), "o");
            assertEquals(item(categories, "Work").getLeft(), item(categories, "Movie").getLeft());
            tap(item(categories, "Sport"));
        });
        assertCategory("Sport");
    }

    @Test
    public void editorTitleFiltersByTypingAndBringsTheCategorysHotwords() {
        // An earlier diary gives Music some content, which becomes the editor's first hotword once
        // Music is chosen.
        DbCell earlier = DailyPageTest.diaryOn(new ADate().add(-2)).getCell(5);
        earlier.setCategory("Music");
        earlier.setContent("Guitar practice");
        earlier.save();
        tap(page().findViewById(R.id.dailycell_4));
        Intent editing = shadowOf(activity).getNextStartedActivity();
        DailyEditorActivity editor = Robolectric.buildActivity(DailyEditorActivity.class, editing).setup().get();
        // Tapping the title starts the category screen from the editor, so the editor is the
        // caller passed to choose.
        tap(editor.findViewById(R.id.dailyeditor_title));
        choose(editor, categories -> {
            // "mu" hides Movie but keeps Music.
            Gestures.type(categories, categories.findViewById(R.id.category_editor), "mu");
            assertEquals(View.GONE, item(categories, "Movie").getVisibility());
            tap(item(categories, "Music"));
        });
        assertEquals("Music", ((TextView) editor.findViewById(R.id.dailyeditor_title)).getText().toString());
        assertEquals("Guitar practice", ((ListView) editor.findViewById(R.id.dailyeditor_frame_hotwords)).getItemAtPosition(0));
        // The back key ends the editor. Its result is given to the page first, and only then is
        // assertCategory checked.
        Gestures.key(editor, KeyEvent.KEYCODE_BACK);
        shadowOf(activity).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertCategory("Music");
    }

    @Test
    public void aTypedNewCategoryIsTakenAndAnEmptyOneChangesNothing() {
        Gestures.longPress(page().findViewById(R.id.dailycell_4));
        choose(activity, categories -> {
            // A delete key in the focused editor followed by OK must leave Friends everywhere.
            categories.findViewById(R.id.category_editor).requestFocus();
            Gestures.key(categories, KeyEvent.KEYCODE_DEL);
        });
        assertCategory("Friends");
        Gestures.longPress(page().findViewById(R.id.dailycell_4));
        // Garden is not in the list, yet the typed name is taken and also becomes the default for
        // position 3.
        choose(activity, categories -> Gestures.type(categories, categories.findViewById(R.id.category_editor), "Garden"));
        assertCategory("Garden");
    }
}
