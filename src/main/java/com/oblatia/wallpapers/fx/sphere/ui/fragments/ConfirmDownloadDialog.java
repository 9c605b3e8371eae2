package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import tiny.lib.misc.Strings;

import unnamed.StringIds;

/**
 * Asks before downloading downloadFile, showing the pack title and size. The fragment is passed in
 * the constructor, not through arguments.
 */
public final class ConfirmDownloadDialog extends DialogFragment {

    final PackDetailFragment host;

    ConfirmDownloadDialog(PackDetailFragment host) {
        this.host = host;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final ConfirmDownloadClickListener listener = new ConfirmDownloadClickListener(this);

        return new AlertDialog.Builder(getActivity()).setTitle(host.pack.getTitle())
                .setMessage(Strings.format(StringIds.downloadConfirmMessage, host.pack.getSize()))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
    }
}
