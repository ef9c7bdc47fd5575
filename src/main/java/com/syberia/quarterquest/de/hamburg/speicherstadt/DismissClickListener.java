/*
 * Serves as the negative button of the back-key dialog: it only closes the dialog, so the app
 * stays in the foreground.
 */
package com.syberia.quarterquest.de.hamburg.speicherstadt;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final Quarterquest activity;

    DismissClickListener (final Quarterquest activity) {
        this.activity = activity;
    }

    @Override public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
