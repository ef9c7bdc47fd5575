/*
 * Closes the back-key dialog whenever it is cancelled instead of being answered by a button, so
 * the app keeps running.
 */
package com.syberia.quarterquest.de.hamburg.speicherstadt;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnCancelListener {

    final Quarterquest activity;

    CancelDismissListener (final Quarterquest activity) {
        this.activity = activity;
    }

    @Override public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
