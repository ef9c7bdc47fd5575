/*
 * Attached to the WebView so long presses are consumed and reported as handled, which keeps the
 * default long-press behaviour from starting.
 */
package com.syberia.quarterquest.de.hamburg.speicherstadt;

import android.view.View;

class LongClickBlocker implements View.OnLongClickListener {

    final Quarterquest activity;


    LongClickBlocker (final Quarterquest activity) {
        this.activity = activity;
    }

    /**
     * Blocks the longclick
     */
    @Override public boolean onLongClick(View v) {
    	return true;
        }
    }
