/*
 * Drives the cell editor end to end under Robolectric. The page activity is built, a tap on its
 * second cell gives the editor's start intent, and the editor is built from that intent. back()
 * then presses Back, relays the editor's result to the page by hand and reads cell 1 from the data
 * manager. The fields activity, editor and started are set by openStudyCell and reopen and read by
 * every helper, so openStudyCell must run first in each test.
 */
package com.calmenex.adiary;

import static com.calmenex.adiary.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.database.ContentManager;
import com.calmenex.adiary.domain.database.DbCell;
import com.calmenex.adiary.domain.database.DbDiary;
import com.calmenex.adiary.view.DailyView;
import com.calmenex.adiary.view.HandWritingStorage;
import com.calmenex.adiary.view.HandWritingView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The cell editor as a tap on a cell of today's page opens it: text, pictograms, emoticons,
 * hotwords, handwriting, delete and pictures, each handed back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Page activity, kept for the whole test so that each editor result can be relayed back to it.
     */
    private DailyDrawerActivity activity;
    /**
     * Editor from the latest reopen; each reopen replaces it with a fresh activity.
     */
    private DailyEditorActivity editor;
    /**
     * Intent the page started for the editor; receiveResult needs this same intent to match the
     * result to its request.
     */
    private Intent started;

    /**
     * The switcher's current child is the visible day page, so lookups reach what the user sees
     * and not the page off screen.
     */
    private DailyView page() {
        return (DailyView) ((ViewSwitcher) activity.findViewById(R.id.switcher)).getCurrentView();
    }

    /** Starts the app on today's page, which has a diary, and taps the cell at position 1. */
    private void openStudyCell() {
        // Today gets a diary before the activity starts, so the page loads with its cells filled
        // in.
        DailyPageTest.diaryOn(new ADate());
        activity = Robolectric.buildActivity(DailyDrawerActivity.class).setup().get();
        // Runs the work the page posted during setup so that its cells are laid out and have sizes
        // before the tap.
        Gestures.idle(100);
        reopen();
    }

    private void reopen() {
        // dailycell_2 is the cell at index 1, the one back() reads; the tap makes the page start
        // the editor.
        tap(page().findViewById(R.id.dailycell_2));
        started = shadowOf(activity).getNextStartedActivity();
        // setup() runs create, start and resume, so the editor's views exist before tests look
        // them up.
        editor = Robolectric.buildActivity(DailyEditorActivity.class, started).setup().get();
        Gestures.idle(100);
    }

    /** Back in the editor, and its result handed to the page. */
    private DbCell back() {
        // Back makes the editor finish with its result, and the next line hands that code and data
        // to the page.
        Gestures.key(editor, KeyEvent.KEYCODE_BACK);
        shadowOf(activity).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Read fresh from the data manager after the page handled the result, so tests check what
        // was stored.
        return ((ContentManager) activity.getApp().getDataManager()).findDiary(new ADate().getInDays()).getCell(1);
    }

    private Editable text() {
        return ((EditText) editor.findViewById(R.id.dailyeditor_editor)).getText();
    }

    private String shown() {
        return ((TextView) page().findViewById(R.id.dailycell_2).findViewById(R.id.dailycell_content)).getText().toString();
    }

    /**
     * Decodes the stored file from its path, so the checks cover what reached storage.
     */
    private static Bitmap decode(Uri file) throws Exception {
        try (FileInputStream in = new FileInputStream(file.getPath())) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void typedTextIsSavedAndShownInTheCell() {
        openStudyCell();
        Gestures.type(editor, editor.findViewById(R.id.dailyeditor_editor), "Read a book");
        // The result code can only be checked after back(), since Back is what sets it.
        assertEquals("Read a book", back().getContent());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Read a book", shown());
    }

    @Test
    public void pictogramOfTheSecondPageIsInsertedAsAnImage() {
        openStudyCell();
        tap(editor.findViewById(R.id.dailyeditor_selector_pictograms));
        ViewSwitcher pages = editor.findViewById(R.id.pictograms_swither);
        // A drag of -200 along x turns the pictogram switcher to its next page; the tap at 5,5
        // lands near that page's top left.
        Gestures.drag(pages.getCurrentView().findViewById(R.id.picto_view), -200, 0);
        Gestures.tapAt(pages.getCurrentView().findViewById(R.id.picto_view), 5, 5);
        // The pictogram goes in as a single character with one ImageSpan over it.
        assertEquals("\ue022", text().toString());
        assertEquals(1, text().getSpans(0, 1, ImageSpan.class).length);
    }

    @Test
    public void emoticonIsInserted() {
        openStudyCell();
        tap(editor.findViewById(R.id.dailyeditor_selector_emoticons));
        Gestures.type(editor, editor.findViewById(R.id.dailyeditor_editor), "abcd");
        ((EditText) editor.findViewById(R.id.dailyeditor_editor)).setSelection(3, 1);
        // The selection runs backwards from 3 to 1, yet "bc" between them is replaced: "a" + ":-D"
        // from the third emoticon + "d".
        tap(((ViewGroup) editor.findViewById(R.id.dailyeditor_frame_emoticons)).getChildAt(2));
        assertEquals("a:-Dd", text().toString());
    }

    @Test
    public void hotwordComesFromARecentTextOfTheCategory() {
        // Two days back, cell 1 has text in the same category as today's cell 1; cell 0's "Budget"
        // belongs to another category.
        DbDiary earlier = DailyPageTest.diaryOn(new ADate().add(-2));
        earlier.getCell(1).setContent("Exam tomorrow");
        earlier.getCell(1).save();
        earlier.getCell(0).setContent("Budget");
        earlier.getCell(0).save();
        openStudyCell();
        ListView hotwords = editor.findViewById(R.id.dailyeditor_frame_hotwords);
        assertEquals(View.VISIBLE, hotwords.getVisibility());
        // Row 0 is the category's recent text; every later row must come from the common array, so
        // "Budget" is never offered.
        for (int i = 1; i < hotwords.getCount(); i++)
            assertTrue(Arrays.asList(editor.getResources().getStringArray(R.array.hotwords_common))
                    .contains(hotwords.getItemAtPosition(i)));
        tap(hotwords.getChildAt(0));
        assertEquals("Exam tomorrow", text().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handwritingInTheChosenColourIsStoredAndInsertedAfterThePause() throws Exception {
        openStudyCell();
        tap(editor.findViewById(R.id.dailyeditor_selector_hand_writing));
        // color_btn_2 sets opaque red, ARGB 0xFFFF0000, and moves the visible indicator from the
        // first button to the second.
        tap(editor.findViewById(R.id.color_btn_2));
        HandWritingView pad = editor.findViewById(R.id.dialyeditor_hand_writing_view);
        assertEquals(0xFFFF0000, pad.getColor());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.color_indicator_2).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.color_indicator_1).getVisibility());
        // After the stroke and the pause the writing is inserted as two characters: the flag, then
        // one whose code names the PNG under handwriting/.
        Gestures.drag(pad, 60, 30);
        assertEquals(2, text().length());
        assertEquals(HandWritingStorage.HAND_WRITING_FLAG, text().charAt(0));
        assertEquals(1, text().getSpans(0, 2, ImageSpan.class).length);
        assertTrue(new File(Util.getPictureDirectory(), "handwriting/" + (int) text().charAt(1) + ".png").length() > 0);
        assertEquals(HandWritingStorage.HAND_WRITING_FLAG + "" + text().charAt(1), back().getContent());
        CharSequence shown = ((TextView) page().findViewById(R.id.dailycell_2).findViewById(R.id.dailycell_content)).getText();
        assertEquals(1, ((Spanned) shown).getSpans(0, 2, ImageSpan.class).length);

        // A stroke at the pad's right edge is cropped with its ink, replacing the text selected backwards.
        reopen();
        tap(editor.findViewById(R.id.dailyeditor_selector_hand_writing));
        Gestures.type(editor, editor.findViewById(R.id.dailyeditor_editor), "ab");
        ((EditText) editor.findViewById(R.id.dailyeditor_editor)).setSelection(4, 2);
        pad = editor.findViewById(R.id.dialyeditor_hand_writing_view);
        // Selection 4..2 covers the last two of the four characters, which the new pair replaces,
        // so the length stays 4. The stroke starts 20 pixels from the right edge and runs past it,
        // and the scan checks that the cropped bitmap still has visible pixels.
        Gestures.dragFrom(pad, pad.getWidth() - 20, pad.getHeight() / 2f - 30, 8, 60);
        assertEquals(4, text().length());
        Bitmap written = decode(Uri.fromFile(new File(Util.getPictureDirectory(), "handwriting/" + (int) text().charAt(3) + ".png")));
        boolean ink = false;
        for (int x = 0; x < written.getWidth(); x++)
            for (int y = 0; y < written.getHeight(); y++)
                ink |= Color.alpha(written.getPixel(x, y)) != 0;
        assertTrue(ink);
    }

    @Test
    public void deleteRemovesTheSelectionThenTheCharacterBeforeTheCursor() {
        openStudyCell();
        Gestures.type(editor, editor.findViewById(R.id.dailyeditor_editor), "abcd");
        ((EditText) editor.findViewById(R.id.dailyeditor_editor)).setSelection(3, 1);
        // Backward selection 3..1 on "abcd" goes whole, leaving "ad"; with a plain cursor at 2,
        // only "d" before it goes.
        tap(editor.findViewById(R.id.btn_delete));
        assertEquals("ad", text().toString());
        ((EditText) editor.findViewById(R.id.dailyeditor_editor)).setSelection(2);
        tap(editor.findViewById(R.id.btn_delete));
        assertEquals("a", text().toString());
    }

    @Test
    public void aPictureThatCannotBeStoredLeavesTheCellAsItWas() throws Exception {
        openStudyCell();
        Gestures.type(editor, editor.findViewById(R.id.dailyeditor_editor), "Read a book");
        // A first round stores text, so the cell has something to keep when the picture fails.
        back();
        reopen();
        tap(editor.findViewById(R.id.dailyeditor_selector_frame));
        tap(editor.findViewById(R.id.dailyeditor_button_picture));
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        // The picture directory is lost, say to a storage taken away: a file now stands in its place.
        File pictures = Util.getPictureDirectory();
        // delete() succeeds only on an empty directory; the file of the same name then makes
        // writing the picture fail.
        assertTrue(pictures.delete() && pictures.createNewFile());
        DbCell cell = back();
        // Type 0 with the old text: the failed store left the cell unchanged.
        assertEquals(0, cell.getType());
        assertEquals("Read a book", cell.getContent());
    }

    @Test
    public void pictureFromTheGalleryThenTheCameraIsStoredAndShownThenTurnedBackToText() throws Exception {
        openStudyCell();
        tap(editor.findViewById(R.id.dailyeditor_selector_frame));
        tap(editor.findViewById(R.id.dailyeditor_button_picture));
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        DbCell cell = back();
        // Type 10 marks a picture cell; a gallery image keeps its 320-pixel width.
        assertEquals(10, cell.getType());
        assertEquals(320, decode(cell.getImage()).getWidth());
        View shown = page().findViewById(R.id.dailycell_2);
        // The page draws the stored picture as the cell background and hides the text view.
        assertEquals("Bitmap for " + cell.getImage(),
                shadowOf(((BitmapDrawable) shown.getBackground()).getBitmap()).getDescription());
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.dailycell_content).getVisibility());

        // A picture cell opens on the picture tab; no crop app stands beside the camera here.
        reopen();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.dailyeditor_frame_picture).getVisibility());
        tap(editor.findViewById(R.id.dailyeditor_button_camera));
        Intent camera = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // From here Robolectric throws when an activity is started that no app resolves.
        shadowOf(editor.getApplication()).checkActivities(true);
        // No data comes back: the editor reads the photo from the EXTRA_OUTPUT file it chose.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView picture = editor.findViewById(R.id.dailyeditor_picture_view);
        int size = editor.getResources().getDimensionPixelSize(R.dimen.dailycell_size);
        // The 400x300 photo is centre-cropped to a 300x300 square starting at x = (400 - 300) / 2
        // = 50, then scaled to the cell size.
        assertEquals("Bitmap at (50,0) with width 300 and height 300 scaled to " + size + " x " + size,
                shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getDescription());
        cell = back();
        // The camera file stays as the image source, while the stored image is the copy at cell
        // size.
        assertEquals(output, cell.getImageSource());
        assertEquals(size, decode(cell.getImage()).getWidth());

        reopen();
        // Choosing the hotwords tab turns the picture cell back to text, type 0: transparent
        // background, text shown again.
        tap(editor.findViewById(R.id.dailyeditor_selector_hotwords));
        assertEquals(0, back().getType());
        assertEquals(R.drawable.concrete_background_transparent,
                shadowOf(page().findViewById(R.id.dailycell_2).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, page().findViewById(R.id.dailycell_2).findViewById(R.id.dailycell_content).getVisibility());
    }
}
