package com.calmenex.adiary;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's shadow of ViewAnimator, which keeps the shown child in a counter of its
 * own, so that ViewAnimator's own code runs as on a device and ViewSwitcher.getNextView() answers
 * the page off screen after every switch.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
