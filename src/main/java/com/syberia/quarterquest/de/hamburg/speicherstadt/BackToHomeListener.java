/*
 * Handles the confirming button of the back-key dialog by sending the app's whole task to the
 * background, then closing the dialog.
 */
package com.syberia.quarterquest.de.hamburg.speicherstadt;

import android.content.DialogInterface;

class BackToHomeListener implements DialogInterface.OnClickListener {

    final Quarterquest activity;

    BackToHomeListener(final Quarterquest activity) {
        this.activity = activity;
    }

	@Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.moveTaskToBack(true);
        dialog.dismiss();
    }
}
