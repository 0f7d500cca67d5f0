/*
 * Maps the index of the item chosen in a dialog list to a map display preference stored through
 * PrefActions: 0 no map, 1 rotating map, 2 north-up map. Any other index, such as a negative
 * button constant, is ignored.
 */
package com.lorsaza.gphone.aCompass;

import android.content.Context;
import android.content.DialogInterface;

final class ChoiceClickListener implements DialogInterface.OnClickListener {
	final Context context;

	ChoiceClickListener(final Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			PrefActions.setNoMap(context);
			break;
		case 1:
			PrefActions.setRotatingMap(context);
			break;
		case 2:
			PrefActions.setNorthUpMap(context);
			break;
		default:
			break;
		}
	}
}
