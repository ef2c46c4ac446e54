/*
 * Adds and removes a full-screen overlay with a centred spinner in the activity's content view.
 * show and dismiss pair up through the overlay field, which is null while nothing is shown.
 */
package com.ixravio.healthelife_android.libraries.hlwebviewlibrary.presenter;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixravio.healthelife_android.R;

/**
 * A progress overlay (centered spinner over the whole screen, blocking touches).
 */
public class HLProgressSpinnerImpl {

    private final Activity activity;
    private FrameLayout overlay;

    public HLProgressSpinnerImpl(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // A second show while the overlay is up does nothing, so a single dismiss removes it.
        if (overlay != null) {
            return;
        }
        overlay = new FrameLayout(activity);
        overlay.setId(R.id.progress_spinner_overlay);
        // Clickable so touches stop here instead of reaching the views underneath.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (overlay != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            // Cleared so that the next show builds a new overlay.
            overlay = null;
        }
    }
}
