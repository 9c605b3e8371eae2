/*
 * Shows or hides one view with a delay, driven by activity resume and pause. onPause posts a hide
 * after 50 ms and onResume a show after 350 ms, each first cancelling the opposite pending task. A
 * pause quickly followed by a resume therefore leaves the view shown. The visible field records
 * the last state applied, not the view's own visibility.
 */
package com.oblatia.wallpapers.base;

import android.view.View;

public final class ViewFader implements ActivityLifecycleListener {
    private View view;
    private final Runnable showTask = new Runnable() {
        public void run() {
            showView();
        }
    };
    private final Runnable hideTask = new Runnable() {
        public void run() {
            hideView();
        }
    };

    private ViewVisibilityListener listener;
    private boolean visible = true;
    private boolean keepHidden = false;

    public ViewFader(View view) {
        this(view, null);
    }

    public ViewFader(View view, ViewVisibilityListener listener) {
        this.view = view;
        this.listener = listener;
    }

    private boolean isViewVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    final void showView() {
       try {
            if (!isViewVisible()) {
                view.setVisibility(View.VISIBLE);
				view.requestLayout();
            }
        } catch (Exception ex) {
        }
        // Set even if setVisibility threw, so the next onPause still schedules a hide.
        visible = true;
    }

    final void hideView() {
        try {
            // With keepHidden true the view stays shown, yet visible still becomes false.
            if (isViewVisible() && !keepHidden) {
			    view.setVisibility(View.INVISIBLE);
            }
            if (listener != null) {
            }
        } catch (Exception ex) {
        }
        visible = false;
    }

    public final void onResume() {
        view.removeCallbacks(hideTask);
        // A show is posted only if a hide actually ran.
        if (!visible) {
            view.postDelayed(showTask, 350);
        }
    }

    public final void onPause() {
        view.removeCallbacks(showTask);
        if (visible) {
            view.postDelayed(hideTask, 50);
        }
    }
}
