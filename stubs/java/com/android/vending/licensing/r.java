package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's licence response.
 */
public enum r {
    LICENSED, NOT_LICENSED, RETRY
}
