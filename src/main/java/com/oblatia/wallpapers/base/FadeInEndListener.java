package com.oblatia.wallpapers.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End of a tip fade-in (after the tip was shown for the cycle delay): while cycling, starts the
 * fade-out.
 */
final class FadeInEndListener extends AnimatorListenerAdapter {

    final TipBannerController controller;
    final Animator fadeOut;

    FadeInEndListener(TipBannerController controller, Animator fadeOut) {
        this.controller = controller;
        this.fadeOut = fadeOut;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!controller.ready) {
            fadeOut.start();
        }
    }
}
