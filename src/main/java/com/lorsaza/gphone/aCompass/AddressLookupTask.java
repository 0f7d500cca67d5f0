package com.lorsaza.gphone.aCompass;

import android.os.AsyncTask;

/**
 * Builds the location text, with its address lookup, off the UI thread and shows it on the UI
 * thread.
 */
final class AddressLookupTask extends AsyncTask<Void, Void, String> {
	final MyLocation view;

	AddressLookupTask(MyLocation view) {
		this.view = view;
	}

	@Override
	protected final String doInBackground(Void... params) {
		// Runs on a worker thread, so buildText may block on the address lookup.
		return view.buildText();
	}

	@Override
	protected final void onPostExecute(String text) {
		view.setAddressText(text);
	}
}
