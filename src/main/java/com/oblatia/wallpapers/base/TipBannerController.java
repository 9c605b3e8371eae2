/*
 * Shows a tip bar in the activity and cycles its messages with two chained animators.
 * setBarVisible(true) looks up the views lazily, loads the tips, builds the animators once and
 * restarts from the first tip. The ready flag lets only one cycle run at a time. Clicks reach the
 * listener only when a resource flag says a click dismisses.
 */
package com.oblatia.wallpapers.base;

import android.app.Activity;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.Bools;
import unnamed.Integers;
import unnamed.StringArrays;
import unnamed.ViewIds;

public final class TipBannerController implements View.OnClickListener {
    TextView messageView;
    String[] messages;
    /**
     * Set to 0 each time the bar is shown; startCycling displays the tip at this index.
     */
    int messageIndex;

    /**
     * True while no cycle is running; startCycling clears it, and stopCycling sets it again only
     * while the bar is visible.
     */
    boolean ready = true;

    private Animator cycleAnimator;
    private TipBannerListener listener;
    private Activity activity;
    private ViewGroup container;

    private boolean clickDismisses;

    public TipBannerController(Activity activity) {
        this.activity = activity;
    }

    public final void setListener(TipBannerListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        TipBannerListener listener = this.listener;
        if (listener != null && clickDismisses) listener.onTipClicked();
    }

    final void startCycling() {
        if (container != null && ready && (container.getVisibility() == View.VISIBLE)) {
            ready = false;
            messageView.setText(messages[messageIndex]);
            cycleAnimator.start();
        }
    }

    final void stopCycling() {
        if (container != null && !ready) {
            if (container.getVisibility() == View.VISIBLE) ready = true;
        }
    }

    public final void setBarVisible(boolean visible) {
        Resources res = activity.getResources();
        // The views and the click flag are looked up on first use, so the activity layout must
        // already contain the tip views.
        if (container == null || messageView == null) {
            container = (ViewGroup) activity.findViewById(ViewIds.tipContainer);
            messageView = (TextView) activity.findViewById(ViewIds.tipText);
            clickDismisses = res.getBoolean(Bools.tipClickDismisses);
        }
        if (visible) {
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
                container.setOnClickListener(this);
                if (messages == null) messages = res.getStringArray(StringArrays.tips);
                if (cycleAnimator == null) {
                    final int cycleDelay = res.getInteger(Integers.tipCycleDelay);
                    // Each fade lasts 20 ms, and fadeIn first waits the configured cycle delay.
                    final int fadeTime = 20;

                    new TipInterpolator(this);

                    final Animator fadeOut = ValueAnimator.ofFloat(0, 1).setDuration(fadeTime);
                    final Animator fadeIn = ValueAnimator.ofFloat(0, 1).setDuration(fadeTime);
                    fadeIn.setStartDelay(cycleDelay);
                    // Each end listener gets the other animator, so the two fades can restart one
                    // another in a loop that enters at fadeIn.
                    fadeOut.addListener(new FadeOutEndListener(this, fadeIn));
                    fadeIn.addListener(new FadeInEndListener(this, fadeOut));
                    cycleAnimator = fadeIn;
                }

                messageIndex = 0;
                startCycling();
            }
        } else {
            container.setVisibility(View.GONE);
            // The click listener is removed only when clicks dismiss; otherwise it stays attached
            // while the bar is hidden.
            if (clickDismisses) container.setOnClickListener(null);
            messageView.clearAnimation();
        }
    }
}
