/*
 * Runs after the splash delay to reveal the WebView through the client's activity.
 */
package com.syberia.quarterquest.de.hamburg.speicherstadt;

class ShowPageRunnable implements Runnable {
	final PageClient client;

	ShowPageRunnable(final PageClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.activity.showContent();
	}
}
