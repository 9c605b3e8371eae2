package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import tiny.lib.misc.Strings;

import unnamed.StringIds;

/**
 * Asks before downloading downloadFile, showing the pack title and size. The fragment is passed in
 * the constructor and kept as the target fragment, which the framework restores when it recreates
 * the dialog through the empty constructor.
 */
public final class ConfirmDownloadDialog extends DialogFragment {

    PackDetailFragment host;

    public ConfirmDownloadDialog() {
    }

    ConfirmDownloadDialog(PackDetailFragment host) {
        this.host = host;
        setTargetFragment(host, 0);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        host = (PackDetailFragment) getTargetFragment();
        final ConfirmDownloadClickListener listener = new ConfirmDownloadClickListener(this);

        return new AlertDialog.Builder(getActivity()).setTitle(host.pack.getTitle())
                .setMessage(Strings.format(StringIds.downloadConfirmMessage, host.pack.getSize()))
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create();
    }
}
