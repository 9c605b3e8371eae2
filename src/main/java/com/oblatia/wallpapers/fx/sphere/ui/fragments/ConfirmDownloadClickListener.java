/*
 * Handles both buttons of the download confirm dialog. Only the positive button starts the pack
 * download on the dialog's host fragment, and other buttons do nothing here.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.content.DialogInterface;

final class ConfirmDownloadClickListener implements DialogInterface.OnClickListener {

    final ConfirmDownloadDialog dialog;

    ConfirmDownloadClickListener(ConfirmDownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            this.dialog.host.startDownload();
        }
    }
}
