package com.pelmetix.lib.preference;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span that ignores clicks and draws its text
 * with the alpha set to 0xC0
 */
final class ClickableLinkSpan extends ClickableSpan {

  private ClickableLinkSpan() {
  }

  /**
   * The byte argument is not used.
   */
  ClickableLinkSpan(final byte ignored) {
    this();
  }

  /**
   * Clicks have no effect.
   */
  @Override
  public final void onClick(View widget) {

  }

  @Override
  public final void updateDrawState(final TextPaint ds) {
    super.updateDrawState(ds);
    int color = ds.getColor();
    // Keeps the RGB bits and replaces the alpha with 0xC0 (192 of 255, about 75% opaque).
    color = (color & 0x00FFFFFF) | 0xC0000000;
    ds.setColor(color);
  }
}
