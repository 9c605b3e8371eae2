/*
 * Reads two parallel lists at construction: product ids from a custom attribute and labels from
 * android:entries. On click it shows the labels in a list dialog and passes the pick to
 * DonateDialogClickListener. The purchase observer is registered with BillingManager when the
 * preference joins a hierarchy and removed before it leaves, so it is notified only while
 * attached.
 */
package com.oblatia.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.pelmetix.lib.preference.PreferenceTraversal;
import com.pelmetix.lib.utils.AttributeReader;

import tiny.lib.billing.BillingManager;

/**
 * Donation row: a tap lists the amounts (android:entries, in the order of the custom
 * attribute "productIds", a comma-separated list) and buys the one picked. While
 * attached it listens for purchases, and thanks for a donation.
 */
public class DonatePreference extends Preference {
    String[] productIds;
    private CharSequence[] labels;
    private final DonatePurchaseListener purchaseListener = new DonatePurchaseListener(this);

    public DonatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        String ids = AttributeReader.read(context, attrs).getString("productIds");
        // A missing attribute gives no ids. Otherwise " a , b" splits into " a " and " b ", which
        // the trim below turns into "a" and "b".
        productIds = ids == null ? new String[0] : ids.split(",");
        for (int i = 0; i < productIds.length; i++) {
            productIds[i] = productIds[i].trim();
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.entries });
        labels = a.getTextArray(0);
        a.recycle();
        // Labels are indexed like ids, so when entries are missing or fewer than the ids, the ids
        // themselves are shown.
        if (labels == null || labels.length < productIds.length) {
            labels = productIds;
        }
    }

    @Override
    protected void onClick() {
        Context context = PreferenceTraversal.getContext(this, getContext());
        new AlertDialog.Builder(context)
                .setTitle(getTitle())
                .setItems(labels, new DonateDialogClickListener(this))
                .show();
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager pm) {
        super.onAttachedToHierarchy(pm);
        BillingManager.addObserver(purchaseListener);
    }

    @Override
    protected void onPrepareForRemoval() {
        BillingManager.removeObserver(purchaseListener);
        super.onPrepareForRemoval();
    }
}
