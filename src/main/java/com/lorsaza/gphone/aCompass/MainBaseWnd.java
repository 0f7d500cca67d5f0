/*
 * Runs a startup chain in onCreate before checking the license. The chain goes through a
 * device-maker gate, then a changelog screen for a new version, then an optional purchase or
 * upgrade dialog. Any step that shows UI ends the chain. The changelog screen comes back through
 * request code 100, which re-enters runLicenseCheck, and the dialog buttons are handled by
 * listener classes. Subclasses implement checkLicense and post its results with postToHandler to
 * the Handler created in onCreate; handleMessage is an empty hook for them.
 */
package com.lorsaza.gphone.aCompass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorsaza.gphone.aCompassPro.R;
import com.lorsaza.gphone.util.DensityUtils;

public abstract class MainBaseWnd extends Activity {
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.main_wnd);

		// create handler
		handler = new MainBaseWndHandler(this);

		// check device, then the changelog and the promo dialogs
		if (checkDevice() && !showAboutOnFirstRun()
				&& (!App.getInstance().isPromoEnabled() || !maybeShowPromo())) {
			// Short-circuit order matters: maybeShowPromo runs only when nothing was shown
			// earlier, and only then is the use count incremented.
			runLicenseCheck();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Code 100 belongs to the About screen started by showAboutOnFirstRun; any result it
		// returns moves on to the license check.
		if (100 == requestCode) {
			runLicenseCheck();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void runLicenseCheck() {
		checkLicense();
	}

	/**
	 * Do license checking. Results are posted to the handler.
	 */
	protected abstract boolean checkLicense();

	/**
	 * A null obj sends an empty message that carries only the what code.
	 */
	protected final void postToHandler(int what, Object obj) {
		if (null != obj) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(what);
		}
	}

	protected void handleMessage(Message msg) {
	}

	/**
	 * Posts what code 100 after 70 ms; handler is set only in onCreate, so this is valid only
	 * after onCreate.
	 */
	protected final void scheduleRecheck() {
		handler.sendEmptyMessageDelayed(100, 70L);
	}

	/**
	 * Returns true when no maker restriction is set. When it is set, a device passes only if its
	 * trimmed manufacturer matches the name case-insensitively, and below Donut the check always
	 * fails. A failing device gets a non-cancelable dialog whose OK button is handled by
	 * FinishClickListener.
	 */
	private boolean checkDevice() {
		boolean valid = true;

		if (App.getInstance().sonyEricssonOnly) {
			// check device first
			valid = false;
			if (DensityUtils.getSdkVersion() >= Build.VERSION_CODES.DONUT) {
				DeviceInfo di = DeviceInfo.getInstance();
				String make = di.getManufacturer();
				if (make != null && make.trim().equalsIgnoreCase("Sony Ericsson")) {
					valid = true;
				}
			}

			if (!valid) {
				// not in list, tell the user
				new AlertDialog.Builder(MainBaseWnd.this).setIcon(
						android.R.drawable.ic_dialog_alert).setTitle(
						R.string.err_title).setMessage(R.string.se_only).setCancelable(
						false).setPositiveButton(android.R.string.ok,
						new FinishClickListener(MainBaseWnd.this)).show();
			}
		}

		return valid;
	}

	/**
	 * The version is saved before About starts, so the changelog appears once for each new version
	 * even if the user leaves early.
	 */
	private boolean showAboutOnFirstRun() {
		boolean ret = false;
		if (PrefWnd.isNewVersion(MainBaseWnd.this)) {
			PrefWnd.saveLastVersion(MainBaseWnd.this);

			// show Changelog and let user have a look
			Intent intent = new Intent(MainBaseWnd.this, About.class);
			intent.putExtra("sp", 1);
			startActivityForResult(intent, 100);
			ret = true;
		}

		return ret;
	}

	/**
	 * cnt is read before the increment, so the first run sees 0. Below Froyo, the purchase dialog
	 * appears when cnt is 0, 9, 12, 15 and so on. From Froyo, the upgrade dialog appears when cnt
	 * mod 3 is 1, which gives 1, 4, 7 and so on.
	 */
	private boolean maybeShowPromo() {
		boolean showed = false;

		int cnt = PrefWnd.getAppUseCount(this);
		PrefWnd.incrementAppUseCount(this);

		if (DensityUtils.getSdkVersion() < Build.VERSION_CODES.FROYO) {
			if (cnt == 0 || cnt >= 9) {
				if ((cnt % 3) == 0) {
					// purchase advise
					showPurchaseDialog();
					showed = true;
				}
			}
		} else {
			if (cnt % 3 == 1) {
				// upgrade dialog
				showUpgradeDialog();
				showed = true;
			}
		}

		return showed;
	}

	/**
	 * The dialog is non-cancelable, so the user has to pick a button; No is handed to
	 * CheckLicenseClickListener.
	 */
	private void showUpgradeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info).setMessage(
				R.string.dlg_upgrade_to_plus).setCancelable(false).setNegativeButton(
				R.string.no, new CheckLicenseClickListener(MainBaseWnd.this)).setPositiveButton(R.string.yes,
				new UpgradeClickListener(MainBaseWnd.this)).show();
	}

	private void showPurchaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(
				R.string.dlg_purchase_title).setMessage(
				R.string.dlg_purchase_msg).setCancelable(false).setNegativeButton(
				R.string.no, new CheckLicenseClickListener(MainBaseWnd.this)).setPositiveButton(R.string.yes,
				new MarketClickListener(MainBaseWnd.this)).show();
	}
}
