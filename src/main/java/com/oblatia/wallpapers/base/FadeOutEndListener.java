/*
 * Paired with FadeInEndListener: each end starts the other animation, so tips keep cycling until
 * the controller's ready flag is set.
 */
package com.oblatia.wallpapers.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End of a tip fade-out: shows the next tip and, while cycling, starts the fade-in.
 */
final class FadeOutEndListener extends AnimatorListenerAdapter {

    final TipBannerController controller;
    final Animator fadeIn;

    FadeOutEndListener(TipBannerController controller, Animator fadeIn) {
        this.controller = controller;
        this.fadeIn = fadeIn;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!controller.ready) {
            // Wraps around, so with three messages index 2 goes back to 0; the messages array must
            // not be empty.
            controller.messageIndex = (controller.messageIndex + 1) % controller.messages.length;
            controller.messageView.setText(controller.messages[controller.messageIndex]);
            fadeIn.start();
        }
    }
}
