/*
 * Lets callers ask whether an option is selected and whether billing is bypassed.
 */
package com.oblatia.preference;

public interface BillingAware {
    boolean isSelectedOption();

    boolean isBillingBypassed();
}
