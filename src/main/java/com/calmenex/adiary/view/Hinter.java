/*
 * Shows one-off hint toasts and the press-back-twice exit prompt. schedule stores a list of hints,
 * and run, now or after a delay, shows one of them, rotating through the list by a shared run
 * counter and capping how often each hint appears, with counts kept in shared preferences. Toasts
 * are built once per hint with their own text, background and position and are cached by ordinal.
 * cancel hides the hints on screen and turns off all later ones for this object's life.
 */
package com.calmenex.adiary.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calmenex.adiary.Const;
import com.calmenex.adiary.R;
import com.calmenex.adiary.Util;

public final class Hinter implements Runnable {
  public static enum Hint {
    WEATHER_SELECT, CALENDAR_ENTRY, CALENDAR_EXIT, WEATHER_ENTRY, CELL_LONGPRESS, MENU, SCROLL, FLING_UP, FLING_DOWN, EXIT_CONFIRM
  }

  private Context context;
  private Hint[]  hints;
  private Handler dummyHandler;
  private boolean disabled = false; // set once canceled
  /**
   * One cached toast slot per Hint value, indexed by ordinal.
   */
  private Toast[] toasts = new Toast[Hint.values().length];

  /**
   * Timeout window when exiting, if back key is pressed twice within this window we'll really exit
   */
  public static final int  EXIT_TIMEOUT_WINDOW = 3500;
  /**
   * Time of the last exit prompt; starts at 0.
   */
  private long exitTimeout;

  public Hinter(Context context) {
    this.context = context;
    this.dummyHandler = new Handler();
  }

  private Toast getToast(Hint h) {
    Toast toast = toasts[h.ordinal()];
    if (toast == null) {
      toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
      TextView v = new TextView(context);
      v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      v.setTextColor(Color.WHITE);
      v.setGravity(Gravity.CENTER);
      // custom image
      switch (h) {
        case WEATHER_ENTRY:
          v.setBackgroundResource(R.drawable.toast_bg_up);
          v.setText(R.string.hint_weather_entry);
          break;
        case WEATHER_SELECT:
          v.setBackgroundResource(R.drawable.toast_bg_middle);
          v.setText(R.string.hint_weather_select);
          break;
        case CALENDAR_ENTRY:
          v.setBackgroundResource(R.drawable.toast_bg_right);
          v.setText(R.string.hint_calendar_entry);
          break;
        case CALENDAR_EXIT:
          v.setBackgroundResource(R.drawable.toast_bg_middle);
          v.setText(R.string.hint_calendar_exit);
          break;
        case MENU:
          v.setBackgroundResource(R.drawable.toast_bg_down);
          v.setText(R.string.hint_menu);
          break;
        // Scroll and fling hints are image-only: the background drawable carries the whole hint
        // and no text is set.
        case SCROLL:
          v.setBackgroundResource(R.drawable.hint_scroll);
          break;
        case FLING_UP:
          v.setBackgroundResource(R.drawable.hint_fling_up);
          break;
        case FLING_DOWN:
          v.setBackgroundResource(R.drawable.hint_fling_down);
          break;
        case CELL_LONGPRESS:
          v.setBackgroundResource(R.drawable.toast_bg_right);
          v.setText(R.string.hint_cell_longpress);
          break;
        case EXIT_CONFIRM:
          v.setBackgroundResource(R.drawable.toast_bg_middle);
          v.setText(R.string.hint_exit_confirm);
          break;
        default: break;
      }
      toast.setView(v);

      // custom location
      int dcellSize = context.getResources().getDimensionPixelSize(R.dimen.dailycell_size);
      switch (h) {
        case WEATHER_ENTRY:
          toast.setGravity(Gravity.CENTER, 0, dcellSize / 2);
          break;
        case WEATHER_SELECT:
          toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
          break;
        case CALENDAR_ENTRY:
          toast.setGravity(Gravity.TOP | Gravity.RIGHT, dcellSize / 2, 0);
          break;
        case CELL_LONGPRESS:
          toast.setGravity(Gravity.CENTER, -dcellSize / 2, 0);
          break;
        case MENU:
          toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
          break;
        // The exit prompt keeps the default position but stays up longer.
        case EXIT_CONFIRM:
          toast.setDuration(Toast.LENGTH_LONG);
          break;
        default: break;
      }
      toasts[h.ordinal()] = toast;
    }
    return toast;
  }

  public boolean requestExit() {
    boolean confirmed = false;
    long now = Util.getCurrentTime();
    // A second request within EXIT_TIMEOUT_WINDOW ms of the prompt confirms; otherwise the prompt
    // is shown and the window restarts. Example: prompt at 10000 ms, a press at 12000 ms confirms,
    // a press at 14000 ms prompts again.
    if (now - this.exitTimeout > EXIT_TIMEOUT_WINDOW ) {
      this.exitTimeout = now;
      // Showing the prompt also disables every later hint through cancel.
      cancel();
      getToast(Hint.EXIT_CONFIRM).show();
    } else {
      getToast(Hint.EXIT_CONFIRM).cancel();
      confirmed = true;
    }
    return confirmed;
  }

  public void schedule(long delay, Hint... hints) {
    if (disabled) return;
    // A later call replaces the list, so a delayed run that is still pending shows a hint from the
    // newest list.
    this.hints = hints;
    // A zero delay shows the hint synchronously on the caller's thread.
    if (0L == delay) run();
    else dummyHandler.postDelayed(this, delay);
  }

  public void schedule(Hint... hints) {
    schedule(Const.Hint.DELAY, hints);
  }

  public void cancel() {
    // Runs already posted are not removed; run checks disabled and returns early.
    disabled = true;
    // cancel existing hints
    for (Toast t : toasts)
      if (t != null) t.cancel();
  }

  @Override
  public void run() {
    if (disabled || hints == null || hints.length == 0) return;
    // The shared counter rises on every run that gets this far. Example: count 7 with three hints
    // picks hints[1].
    int i = increPref("com.calmenex.adiary.HINT_DAILY_COUNT");
    Hint h = hints[i % hints.length];
    // WEATHER_SELECT shows every time and, through the short-circuit, never bumps its own counter;
    // other hints show while their count after this increment stays below MAX_HINT_COUNT.
    if (Hint.WEATHER_SELECT == h ||
        increPref("com.calmenex.adiary.HINT_PREFIX_" + h.toString()) < Const.Hint.MAX_HINT_COUNT)
      getToast(h).show();
  }

  private int increPref(String name) {
    SharedPreferences spf = context.getSharedPreferences("com.calmenex.adiary.HINT", Context.MODE_PRIVATE);
    // Missing keys read as 0, so the first call for a name returns 1.
    int result = spf.getInt(name, 0);
    SharedPreferences.Editor editor = spf.edit();
    result += 1;
    editor.putInt(name, result).commit();
    return result;
  }
}
