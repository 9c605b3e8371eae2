/*
 * Reasons a renderer can be paused, passed as the second argument of pause events.
 */
package com.oblatia.wallpapers.base;

public enum PauseReason {
    Full,

    Dialog,

    Scroll
}
