/*
 * Edits the text of one diary cell, found by the date and cell position passed as intent extras. A
 * row of tabs offers pictograms, emoticons, hot words for the cell's category, a picture frame and
 * a handwriting pad, and every picker puts its choice into the editor at the cursor. Two flags
 * record whether the category or the text changed; they survive recreation through the saved
 * state, and back press uses them to decide what to save and which result to return. The chosen
 * tab and pictogram page are written into the launching intent so onCreate can reopen them.
 */
package com.calmenex.adiary;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmenex.adiary.domain.Cell;
import com.calmenex.adiary.domain.Stat;
import com.calmenex.adiary.domain.text.PictogramWatcher;
import com.calmenex.adiary.view.HandWritingStorage;
import com.calmenex.adiary.view.HandWritingView;
import com.calmenex.adiary.view.PictogramSelectorView;
import com.calmenex.adiary.view.UtilActivity;

import java.util.Vector;

public class DailyEditorTextActivity extends UtilActivity {

    /**
     * The cell being edited; a category change saves it at once, but the text is saved only on
     * back press.
     */
    protected Cell cell;

    protected EditText editor;
    /**
     * True until the user picks a category; together with contentVirgin it chooses between
     * RESULT_OK and RESULT_CANCELED when leaving.
     */
    protected boolean categoryVirgin = true;
    /**
     * True until the first edit after the stored text is loaded; while true, back press does not
     * overwrite the cell's content.
     */
    protected boolean contentVirgin = true;

    /**
     * Each row pairs a tab selector view with the frame it shows, and the row index is the tab
     * index used by selectTab and stored as CURRENT_TAB, so index 2 is the hot words tab.
     */
    private static final int[][] IDS = {
            {
            R.id.dailyeditor_selector_pictograms,
                    R.id.dailyeditor_frame_pictograms,
            }, {
            R.id.dailyeditor_selector_emoticons,
                    R.id.dailyeditor_frame_emoticons,
            }, {
            R.id.dailyeditor_selector_hotwords,
                    R.id.dailyeditor_frame_hotwords,
            }, {
            R.id.dailyeditor_selector_frame,
                    R.id.dailyeditor_frame_picture,
            }, {
            R.id.dailyeditor_selector_hand_writing,
                    R.id.dialyeditor_frame_hand_writing,
            },
    };

    /**
     * Parallel to ALL_COLOR_INDICATOR_IDS: the button at index i owns the indicator at the same
     * index.
     */
    private static final int[] ALL_COLOR_BUTTON_IDS = {
    R.id.color_btn_1,
            R.id.color_btn_2,
            R.id.color_btn_3,
            R.id.color_btn_4,
            R.id.color_btn_5,
            R.id.color_btn_6,
    };

    private static final int[] ALL_COLOR_INDICATOR_IDS = {
    R.id.color_indicator_1,
            R.id.color_indicator_2,
            R.id.color_indicator_3,
            R.id.color_indicator_4,
            R.id.color_indicator_5,
            R.id.color_indicator_6,
    };

    private PictogramSelectorView pictoSelector;
    private ListView hotwordsView;
    private HotwordsAdapter hotwordsAdapter;
    private GridView emojiView;
    private Button categoryButton;

    /**
     * Tab used when no valid tab is known; it equals IDX_HOTWORDS, so the editor opens on the hot
     * words frame.
     */
    protected static final int IDX_DEFAULT_TAB = 2;
    protected static final int IDX_HOTWORDS = 2;
    private OnTabClickListener onTabClickListener = new OnTabClickListener();
    private HandWritingView mHandWritingView;
    /**
     * Factor applied to the editor's text size to get the height of the handwriting image.
     */
    private final static float HAND_WRITING_SCALE = 1.5f;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dailyeditor);

        // Missing extras fall back to -1; the cell is looked up through the data manager by date
        // and position.
        final int dateNum = getIntent().getExtras().getInt("com.calmenex.adiary.DIARY_DATE", -1);
        final int cellId = getIntent().getExtras().getInt("com.calmenex.adiary.DAILY_CELL_POS", -1);
        cell = getApp().getDataManager().getDiary(dateNum).getCell(cellId);

        // Only the selector of each row gets the click listener; the frames are shown and hidden
        // by selectTab.
        for (final int[] ids : IDS) {
            findViewById(ids[0]).setOnClickListener(onTabClickListener);
        }

        categoryButton = (Button) findViewById(R.id.dailyeditor_title);
        categoryButton.setOnClickListener(new CategoryButtonOnClickListener());
        fulfilCategoryTitle();

        // Deletes the selection, or one character before the cursor when nothing is selected.
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                final Editable txt = editor.getText();
                final int startSel = Selection.getSelectionStart(txt);
                final int endSel = Selection.getSelectionEnd(txt);
                // The selection ends may come in either order, so they are sorted first; for
                // example a backward selection from 7 to 3 deletes the range 3 to 7.
                final int selStart = Math.min(startSel, endSel);
                final int selEnd = Math.max(startSel, endSel);
                if (selStart != selEnd) {
                    txt.delete(selStart, selEnd);
                } else {
                    // getOffsetBefore steps back over one whole character, so a surrogate pair is
                    // removed together; at offset 0 it returns 0 and nothing is deleted.
                    final int prevOffset = TextUtils.getOffsetBefore(txt, selEnd);
                    if (prevOffset != selEnd) {
                        txt.delete(Math.min(prevOffset, selEnd), Math.max(prevOffset, selEnd));
                    }
                }
            }
        });

        editor = (EditText) findViewById(R.id.dailyeditor_editor);
        // The pictogram watcher is attached before the text is set, so it also processes the
        // stored content.
        editor.addTextChangedListener(new PictogramWatcher(getApp(), editor));
        editor.setHint(getResources().getString(R.string.text_editor_hint));
        editor.setText(cell.getContent() != null ? cell.getContent() : "");
        // Added only after setText, so loading the stored content does not clear contentVirgin;
        // any later edit does, and the flag is mirrored into the intent.
        editor.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            public void afterTextChanged(final Editable s) {
                contentVirgin = false;
                getIntent().putExtra("com.calmenex.adiary.CONTENT_VIRGIN", contentVirgin);
            }
        });
        // Puts the cursor at the end so inserted items are appended to existing text by default.
        editor.setSelection(editor.getText().length());

        hotwordsView = (ListView) findViewById(R.id.dailyeditor_frame_hotwords);
        hotwordsAdapter = new HotwordsAdapter(cell.getCategory());
        hotwordsView.setAdapter(hotwordsAdapter);
        hotwordsView.setOnItemClickListener(hotwordsAdapter);

        pictoSelector = (PictogramSelectorView) findViewById(R.id.dailyeditor_frame_pictograms);
        pictoSelector.init();
        // Reopens the pictogram page that onPageSelected last recorded in the intent, or passes -1
        // when none was recorded.
        pictoSelector.setPage(getIntent().getIntExtra("com.calmenex.adiary.PICTO_PAGE", -1));
        pictoSelector.setReceiver(new PictogramSelectorView.PictogramReceiver() {
            public void onPictogramSelected(final char pictoChar) {
                final String val = String.valueOf(pictoChar);
                Stat.onEvent(DailyEditorTextActivity.this, "useContent", "setPictogram");

                insertContent(val);
            }

            public void onPageSelected(final int page) {
                getIntent().putExtra("com.calmenex.adiary.PICTO_PAGE", page);
            }
        });

        // init HandWritingView
        mHandWritingView = (HandWritingView) findViewById(R.id.dialyeditor_hand_writing_view);
        mHandWritingView.setOnDrawFinishListener(new HandWritingView.OnWriteFinishListener() {

            @Override
            public void onDrawFinished() {
                // The image height follows the text size: a text size of 20 pixels gives a 30
                // pixel image.
                final Bitmap bitmap = mHandWritingView
                        .getWritten((int) (editor.getTextSize() * HAND_WRITING_SCALE));
                final HandWritingStorage handWritingStorage = HandWritingStorage
                        .getInstance(DailyEditorTextActivity.this);
                // The storage turns the bitmap into a CharSequence placed in the text; it replaces
                // any selected range, or is inserted at the cursor when the selection is empty.
                final CharSequence saved = handWritingStorage.saveHandWriting(bitmap);
                final int selStart = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
                final int selEnd = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
                editor.getEditableText().replace(selStart, selEnd, saved);
            }
        });

        emojiView = (GridView) findViewById(R.id.dailyeditor_frame_emoticons);
        // Each grid item is an emoji string from the config manager; a click inserts its toString
        // at the cursor.
        emojiView.setAdapter(new ArrayAdapter(this, R.layout.simple_list_item_1, getApp().getConfigManager().getEmojis()));
        emojiView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
                final String emoji = parent.getAdapter().getItem(pos).toString();
                Stat.onEvent(DailyEditorTextActivity.this, "useContent", "setEmoji");
                insertContent(emoji);
            }
        });

        // Restores the tab stored in the intent, or the default tab when it is -1, without
        // vibrating.
        selectTab(getIntent().getIntExtra("com.calmenex.adiary.CURRENT_TAB", -1), false);

        // Selecting the first colour at start sets the pen colour and marks its indicator before
        // the user chooses one.
        onColorSelected(findViewById(R.id.color_btn_1));
    }

    /**
     * Sets the handwriting pen to the colour of the clicked button, then highlights that button
     * and shows only its indicator. An unknown id keeps the current colour and leaves every button
     * unhighlighted.
     */
    public void onColorSelected(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.color_btn_1:
                mHandWritingView.setColor(0xFF000000);// Black
                break;
            case R.id.color_btn_2:
                mHandWritingView.setColor(0xFFFF0000);// RED
                break;
            case R.id.color_btn_3:
                mHandWritingView.setColor(0xFFFF9933);// ORRange
                break;
            case R.id.color_btn_4:
                mHandWritingView.setColor(0xFFCCCC00);// YELLOW
                break;
            case R.id.color_btn_5:
                mHandWritingView.setColor(0xFF00CC00);// GREEN
                break;
            case R.id.color_btn_6:
                mHandWritingView.setColor(0xFF0000CC);// BLUE
                break;
            default:
                break;
        }

        for (int i = 0; i < ALL_COLOR_BUTTON_IDS.length; i++) {
            final int btnId = ALL_COLOR_BUTTON_IDS[i];
            final View btn = findViewById(btnId);
            final View ind = findViewById(ALL_COLOR_INDICATOR_IDS[i]);
            btn.setBackgroundResource(btnId == id ? R.drawable.concrete_bg_or : R.drawable.concrete_bg_tr);
            // Padding is set again after the background because changing the background drawable
            // can reset the view's padding.
            btn.setPadding(10, 10, 10, 10);
            ind.setVisibility(btnId == id ? View.VISIBLE : View.INVISIBLE);
        }

    }

    @Override
    public void onCategorySelected(String category) {
        cell.setCategory(category);
        cell.save();
        int cellPos = getIntent().getExtras().getInt("com.calmenex.adiary.DAILY_CELL_POS", -1);
        if (-1 != cellPos) {
            getApp().getDataManager().updateDefaultCategory(cellPos, category);
        }
        categoryButton.setText(cell.getCategory());
        // The adapter reloads hot words from the cell rather than from this argument, so this call
        // must follow cell.setCategory to show the new category's words.
        hotwordsAdapter.setCategory(category);
        categoryVirgin = false;

        Stat.onEvent(this, "chgCategory", category);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        contentVirgin = savedInstanceState.getBoolean("com.calmenex.adiary.CONTENT_VIRGIN", true);
        categoryVirgin = savedInstanceState.getBoolean("com.calmenex.adiary.CATEGORY_VIRGIN", true);
    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("com.calmenex.adiary.CONTENT_VIRGIN", contentVirgin);
        savedInstanceState.putBoolean("com.calmenex.adiary.CATEGORY_VIRGIN", categoryVirgin);
    }

    /**
     * Puts text at the cursor, or replaces the selection when there is one; the ends are sorted
     * because the selection may run backwards.
     */
    private void insertContent(final String text) {
        final int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
        final int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
        if (start == end) {
            editor.getText().insert(start, text);
        } else {
            editor.getText().replace(start, end, text);
        }
    }

    private void fulfilCategoryTitle() {
        categoryButton.setText(cell.getCategory());
    }

    private class CategoryButtonOnClickListener implements View.OnClickListener {

        public void onClick(final View view) {
            vibrate();
            showSelectCategoryDialog(cell.getCategory());
        }
    }

    /**
     * Lists the hot words for the cell's current category and inserts the clicked word into the
     * editor.
     */
    private class HotwordsAdapter
            extends BaseAdapter implements AdapterView.OnItemClickListener {

        /**
         * Refilled in place by setCategory; notifyDataSetChanged then makes the list redraw.
         */
        Vector<String> hotwords = new Vector<String>();

        public HotwordsAdapter(final String category) {
            setCategory(category);
        }

        public void setCategory(final String category) {

            hotwords.clear();

            for (final String c : getApp().getConfigManager().getHotwords(cell)) {
                hotwords.add(c);
            }

            notifyDataSetChanged();
        }

        public int getCount() {
            return hotwords.size();
        }

        public Object getItem(final int position) {
            return hotwords.get(position);
        }

        public long getItemId(final int position) {
            return 0;
        }

        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View actualView = convertView;

            // The pictogram watcher is added only when a row is inflated, so recycled rows do not
            // collect extra watchers.
            if (actualView == null) {
                actualView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.simple_list_item_1, parent, false);

                final TextView textView = (TextView) actualView;
                textView.addTextChangedListener(new PictogramWatcher(getApp(), textView));
            }

            final TextView textView = (TextView) actualView;
            textView.setText(hotwords.get(position));

            return actualView;
        }

        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            final String word = hotwords.get(position);
            Stat.onEvent(DailyEditorTextActivity.this, "useContent", "setHotword");
            insertContent(word);
        }
    }

    private class OnTabClickListener implements View.OnClickListener {

        /**
         * Maps the clicked selector to its row in IDS; an id that is not found leaves -1, which
         * selectTab turns into the default tab.
         */
        public void onClick(final View view) {
            final int id = view.getId();

            int idx = -1;
            for (int i = 0; i < IDS.length; i++) {
                if (IDS[i][0] == id) {
                    idx = i;
                    break;
                }
            }

            selectTab(idx, true);
        }
    }

    /**
     * Marks the chosen selector, shows its frame and hides all the others, and stores the choice
     * in the intent. A negative index becomes IDX_DEFAULT_TAB.
     */
    public void selectTab(int idx, final boolean shallVibrate) {
        if (idx < 0) {
            idx = IDX_DEFAULT_TAB;
        }
        if (shallVibrate) {
            vibrate();
        }

        getIntent().putExtra("com.calmenex.adiary.CURRENT_TAB", idx);

        for (int i = 0; i < IDS.length; i++) {
            findViewById(IDS[i][0]).setBackgroundResource(
                    idx == i ? R.drawable.concretetab_selected : R.drawable.concretetab_unselected);
            findViewById(IDS[i][1]).setVisibility(idx == i ? View.VISIBLE : View.GONE);
        }

        // Only the hot words tab keeps the keyboard open; on any other tab the keyboard is closed
        // and the editor loses focus.
        if (IDX_HOTWORDS != idx) {
            closeIME(editor);
            editor.clearFocus();
        }
    }

    @Override
    public void onBackPressed() {
        if (!contentVirgin && editor.isEnabled()) {
            cell.setContent(editor.getText());
            cell.setType(Cell.TYPE_TEXT);
            cell.save();
        }
        setResult(!categoryVirgin || !contentVirgin ? RESULT_OK : RESULT_CANCELED);

        finish();
        // Called after finish so the zoom animation applies to this exit.
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }
}
