package com.calmenex.adiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

/**
 * A user's hand for the tests: touches reach the window at a view's place on screen, keys reach
 * the activity, and the main looper runs as time passes.
 */
final class Gestures {

    private Gestures() {
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The place in the window of x, y of the view's own. */
    private static float[] inWindow(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[] {at[0] + x, at[1] + y};
    }

    private static void touch(View view, int action, long down, long at, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, at, action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /** Taps the view at x, y of its own. */
    static void tapAt(View view, float x, float y) {
        float[] c = inWindow(view, x, y);
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down, c[0], c[1]);
        touch(view, MotionEvent.ACTION_UP, down, down + 50, c[0], c[1]);
        idle(1000);
    }

    static void longPress(View view) {
        float[] c = inWindow(view, view.getWidth() / 2f, view.getHeight() / 2f);
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down, c[0], c[1]);
        idle(1500);
        touch(view, MotionEvent.ACTION_UP, down, SystemClock.uptimeMillis(), c[0], c[1]);
        idle(1000);
    }

    /** Drags from the view's centre by dx, dy in ten slow steps, then lets go. */
    static void drag(View view, float dx, float dy) {
        dragFrom(view, view.getWidth() / 2f, view.getHeight() / 2f, dx, dy);
    }

    /** The same drag from x, y of the view's own. */
    static void dragFrom(View view, float x, float y, float dx, float dy) {
        move(view, x, y, dx, dy, 400);
    }

    /** Drags from the view's centre by dx and back to where it began, then lets go. */
    static void dragAndBack(View view, float dx) {
        float[] c = inWindow(view, view.getWidth() / 2f, view.getHeight() / 2f);
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down, c[0], c[1]);
        for (int i = 1; i <= 10; i++)
            touch(view, MotionEvent.ACTION_MOVE, down, down + 40 * i, c[0] + dx * (5 - Math.abs(i - 5)) / 5, c[1]);
        touch(view, MotionEvent.ACTION_UP, down, down + 400, c[0], c[1]);
        idle(2000);
    }

    /** The same move done quickly, so that it ends in a fling. */
    static void fling(View view, float dx, float dy) {
        move(view, view.getWidth() / 2f, view.getHeight() / 2f, dx, dy, 60);
    }

    private static void move(View view, float x, float y, float dx, float dy, long duration) {
        float[] c = inWindow(view, x, y);
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, down, down, c[0], c[1]);
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, down, down + duration * i / 10,
                    c[0] + dx * i / 10, c[1] + dy * i / 10);
        }
        touch(view, MotionEvent.ACTION_UP, down, down + duration, c[0] + dx, c[1] + dy);
        idle(2000);
    }

    static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(2000);
    }

    /** Types text on the keyboard into the field, which takes the focus first. */
    static void type(Activity activity, EditText field, String text) {
        field.requestFocus();
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()))
            activity.dispatchKeyEvent(event);
        idle(100);
    }
}
