/*
 * Checks MainWnd's launch sequence: the changelog About screen on a new version, licence dialogs,
 * the device restriction, promotion dialogs and the delayed handoff to ArWnd. Tests seed state
 * through PrefWnd, LicenseStore and the App flags, then call start. start resets the alert dialog
 * shadow, so dlg and title see only dialogs from that launch. Expiries and check times are epoch
 * milliseconds relative to now, using H for an hour and D for a day.
 */
package com.lorsaza.gphone.aCompass;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsaza.gphone.aCompassPro.R;
import com.lorsaza.gphone.license.LicenseObfuscator;
import com.lorsaza.gphone.license.LicenseStore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	static final long H = 3600000L, D = 24 * H;
	/**
	 * Tests flip flags on this shared App instance, sonyEricssonOnly and upgradeEnabled, to choose
	 * the launch path.
	 */
	final App ctx = App.getInstance();
	final long now = System.currentTimeMillis();

	MainWnd start() {
		// The reset makes getLatestAlertDialog return null until this launch shows a dialog, so
		// older dialogs cannot satisfy an assert.
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(MainWnd.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	static AlertDialog dlg() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String text(CharSequence s) {
		return s == null ? null : s.toString();
	}

	/**
	 * Null both when no dialog exists and when the latest one has been dismissed.
	 */
	String title() {
		return dlg() == null || !dlg().isShowing() ? null : text(shadowOf(dlg()).getTitle());
	}

	/**
	 * The idle lets the click's posted work run, such as a follow-up dialog or an activity start,
	 * before the caller checks.
	 */
	static void click(int which) {
		dlg().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Nothing may have started yet; only after 70 ms of looper time must ArWnd start with the
	 * start-from-main extra and the window finish. An immediate start fails the first assert.
	 */
	static boolean ar(Activity w) {
		assertNull(shadowOf(w).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
		Intent i = shadowOf(w).getNextStartedActivity();
		return i != null && ArWnd.class.getName().equals(i.getComponent().getClassName())
				&& i.getBooleanExtra(ArWnd.EXTRA_START_FROM_MAIN, false) && w.isFinishing();
	}

	/**
	 * A store is built from MainWnd.salt, a package name and a device id. Stores built from other
	 * values must not read each other's saved expiry.
	 */
	LicenseStore store(String pkg, String id) {
		return new LicenseStore(ctx, new LicenseObfuscator(MainWnd.salt, pkg, id));
	}

	LicenseStore store() {
		return store(ctx.getPackageName(), MainWnd.getDeviceId(ctx));
	}

	/**
	 * Saving the last version first skips the changelog, so the launch goes straight to the
	 * licence decision for the given expiry and last check time.
	 */
	MainWnd startWith(long expiry, long lastCheck) {
		PrefWnd.saveLastVersion(ctx);
		store().save(expiry);
		LicenseStore.setLastCheckTime(ctx, lastCheck);
		return start();
	}

	@Test
	public void changelogOnNewVersionThenLicenceCheck() {
		MainWnd w = start();
		// On a first launch, About is started for a result with sp=1 and request code 100, and no
		// licence dialog shows until that result comes back.
		IntentForResult about = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(About.class.getName(), about.intent.getComponent().getClassName());
		assertEquals(1, about.intent.getIntExtra("sp", 0));
		assertEquals(100, about.requestCode);
		assertNull(dlg());
		About a = Robolectric.buildActivity(About.class, about.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("aCompass Pro 1.0 (1)\nBuild 2026-12-13 00:00", text(((TextView) root.getChildAt(0)).getText()));
		assertEquals(ctx.getString(R.string.changelog), text(((TextView) root.getChildAt(1)).getText()));
		shadowOf(w).receiveResult(about.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ctx.getString(R.string.lc_no_license_title), title());
		// The first run has stored the version, so a second launch skips About and shows the
		// licence dialog at once.
		w = start();
		assertNull(shadowOf(w).getNextStartedActivityForResult());
		assertEquals(ctx.getString(R.string.lc_no_license_title), title());
	}

	@Test
	public void noLicenceDialogRetryBuyClose() {
		PrefWnd.saveLastVersion(ctx);
		MainWnd w = start();
		// The message view must show lc_checking while the dialog is up.
		assertEquals(ctx.getString(R.string.lc_checking), text(((TextView) w.findViewById(R.id.msg)).getText()));
		AlertDialog first = dlg();
		assertEquals(ctx.getString(R.string.lc_no_license_title), title());
		// The neutral button retries: a new dialog with the same title replaces the first.
		click(BUTTON_NEUTRAL);
		assertNotSame(first, dlg());
		assertEquals(ctx.getString(R.string.lc_no_license_title), title());
		// The positive button opens this package's market page and must leave the window open.
		click(BUTTON_POSITIVE);
		Intent buy = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("market://details?id=" + ctx.getPackageName(), buy.getDataString());
		assertFalse(w.isFinishing());
		// With activity checking on and no market app, buying must show the no_market_app dialog
		// instead.
		shadowOf(ctx).checkActivities(true);
		start();
		click(BUTTON_POSITIVE);
		assertEquals(ctx.getString(R.string.no_market_app_title), title());
		w = start();
		// The negative button closes the window.
		click(BUTTON_NEGATIVE);
		assertTrue(w.isFinishing());
	}

	@Test
	public void storedLicenceOpensArOrExpiredAsks() {
		// An expiry a day ahead opens ArWnd. One 40 days past does not and brings up the licence
		// dialog.
		assertTrue(ar(startWith(now + D, 0)));
		assertFalse(ar(startWith(now - 40 * D, 0)));
		assertEquals(ctx.getString(R.string.lc_no_license_title), title());
	}

	@Test
	public void lenientGraceEightHoursAfterLastCheck() {
		// With the licence expired 10 days ago, a check an hour ago still opens ArWnd. A check 9
		// hours ago, or a check time an hour in the future, does not.
		assertTrue(ar(startWith(now - 10 * D, now - H)));
		assertFalse(ar(startWith(now - 10 * D, now - 9 * H)));
		assertFalse(ar(startWith(now - 10 * D, now + H)));
		assertEquals(ctx.getString(R.string.lc_no_license_title), title());
	}

	@Test
	public void strictRecheckOnServerAnswer() {
		// A valid expiry opens ArWnd and stays stored unchanged.
		assertTrue(ar(startWith(now + 40 * D, 0)));
		assertEquals(now + 40 * D, store().getExpiry());
		// An expiry a day past with the last check 9 hours ago must clear the stored expiry to 0
		// and ask again.
		MainWnd w = startWith(now - D, now - 9 * H);
		assertEquals(0, store().getExpiry());
		assertEquals(ctx.getString(R.string.lc_no_license_title), title());
		// After onAccepted, ArWnd must open only for the last two expiries, 29 days ahead or
		// behind. The two 40 days ahead or behind bring the licence dialog back.
		long[] e = { now + 40 * D, now - 40 * D, now + 29 * D, now - 29 * D };
		for (int i = 0; i < 4; i++) {
			// The reset keeps each round's title from seeing the previous round's dialog.
			ShadowAlertDialog.reset();
			store().save(e[i]);
			new MainWndEventListener(w).onAccepted();
			assertEquals(i > 1, ar(w));
			assertEquals(i > 1 ? null : ctx.getString(R.string.lc_no_license_title), title());
		}
		// onAccepted must record a check time no earlier than the start of the test.
		assertTrue(store().getLastCheckTime() >= now);
	}

	@Test
	public void licenceBoundToPackageAndDevice() {
		String pkg = ctx.getPackageName(), id = MainWnd.getDeviceId(ctx);
		// A changed device id and then a changed package each make the saved expiry read back as
		// 0.
		store(pkg, id + "x").save(now + D);
		assertEquals(0, store().getExpiry());
		store(pkg + "x", id).save(now + D);
		assertEquals(0, store().getExpiry());
		store().save(now + D);
		assertEquals(now + D, store().getExpiry());
	}

	@Test
	public void deviceCheckAndPromoDialogs() {
		// With sonyEricssonOnly set and the default manufacturer, the se_only message shows, About
		// is skipped, and the positive button closes the window.
		ctx.sonyEricssonOnly = true;
		MainWnd w = start();
		assertEquals(ctx.getString(R.string.se_only), text(shadowOf(dlg()).getMessage()));
		assertNull(shadowOf(w).getNextStartedActivityForResult());
		click(BUTTON_POSITIVE);
		assertTrue(w.isFinishing());
		ctx.sonyEricssonOnly = false;
		ctx.upgradeEnabled = true;
		// A saved version and one use give the upgrade dialog. Declining it continues to the
		// licence dialog.
		PrefWnd.saveLastVersion(ctx);
		PrefWnd.incrementAppUseCount(ctx);
		w = start();
		assertEquals(ctx.getString(R.string.dlg_upgrade_to_plus), text(shadowOf(dlg()).getMessage()));
		click(BUTTON_NEGATIVE);
		assertEquals(ctx.getString(R.string.lc_no_license_title), title());
		// Two more uses bring the upgrade dialog back. Accepting it opens another package's market
		// page and finishes.
		PrefWnd.incrementAppUseCount(ctx);
		PrefWnd.incrementAppUseCount(ctx);
		w = start();
		click(BUTTON_POSITIVE);
		assertEquals("market://details?id=com.lorsaza.gphone.aCompassPlus", shadowOf(w).getNextStartedActivity().getDataString());
		assertTrue(w.isFinishing());
		// SDK_INT is overwritten by reflection. After four more uses the purchase dialog shows
		// instead, and it links to this package.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.ECLAIR_MR1);
		for (int i = 0; i < 4; i++) {
			PrefWnd.incrementAppUseCount(ctx);
		}
		w = start();
		assertEquals(ctx.getString(R.string.dlg_purchase_title), title());
		click(BUTTON_POSITIVE);
		assertEquals("market://details?id=" + ctx.getPackageName(), shadowOf(w).getNextStartedActivity().getDataString());
	}

	@Test
	public void deviceAndPromoRules() {
		ctx.sonyEricssonOnly = true;
		// A manufacturer string in lower case with spaces around it must still pass the device
		// check, shown by About being started.
		ShadowBuild.setManufacturer(" sony ericsson ");
		assertNotNull(shadowOf(start()).getNextStartedActivityForResult());
		ctx.upgradeEnabled = true;
		StringBuilder shown = new StringBuilder();
		// Counting the launch before the loop, the upgrade message must show on launches 3, 6 and
		// 9 and on no others.
		for (int i = 0; i < 8; i++) {
			start();
			shown.append(ctx.getString(R.string.dlg_upgrade_to_plus).equals(text(shadowOf(dlg()).getMessage())) ? 1 : 0);
		}
		assertEquals("01001001", shown.toString());
	}
}
