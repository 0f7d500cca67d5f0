/*
 * Formats the about screen's title from the App instance: the about_title string takes six
 * arguments, which are the name, the two version numbers, the version code, and the build date and
 * time, in that order.
 */
package com.lorsaza.gphone.aCompass;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorsaza.gphone.aCompassPro.R;

/**
 * Shows the app's name, version and build, and the changelog.
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		final App app = App.getInstance();
		TextView title = (TextView) findViewById(R.id.about_title);
		title.setText(getString(R.string.about_title, app.appName, app.majorVersion,
				app.minorVersion, app.versionCode, app.buildDate, app.buildTime));
	}
}
