/*
 * Notice dialog with a single OK button that, when told to, finishes the owning activity once it
 * is dismissed.
 */
package com.oblatia.wallpapers.base;

import android.content.Context;
import android.content.DialogInterface;

import tiny.lib.misc.app.BaseDialog;

import unnamed.Strings;

final class FinishOnDismissDialog extends BaseDialog {
    final DialogFactory owner;

    private boolean finishOnDismiss;

    public FinishOnDismissDialog(DialogFactory factory, Context context, boolean finishOnDismiss) {
        super(context, true);
        owner = factory;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    protected final void onSetup() {
        super.onSetup();
        addButton(DialogInterface.BUTTON_POSITIVE, android.R.string.ok);
        setTitle(Strings.noticeTitle);
        // The title goes in as a resource id, while the message is resolved through the activity
        // first.
        setMessage(owner.activity.getString(Strings.noticeMessage));
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismiss handling, so any dismissal, not only the OK button, ends the
        // activity when the flag is set.
        if (finishOnDismiss) owner.activity.finish();
    }
}
