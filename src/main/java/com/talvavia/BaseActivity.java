/*
 * Base for the app's activities: it applies the Calligraphy font wrapper, registers the crash
 * reporter on every resume, fades on pause and manages a modal wait dialog. The dialog sits in a
 * static field, so at most one is shown across all instances at a time. Each show starts a thread
 * that, after timeoutWarten milliseconds, posts a hide to the UI thread.
 */
package com.talvavia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import net.hockeyapp.android.CrashManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends Activity {

	/**
	 * Shared by all instances; when it is null or not showing, the next show may create a new
	 * dialog.
	 */
	private static ProgressDialog mDialog;
	private int timeoutWarten = 10000; // in millisekunden
	/**
	 * Set when the dialog is shown; while it is null, any hideWaitDialog call may close the
	 * dialog.
	 */
	private String waitDialogIdentifier = null;

	public boolean isTablet() {
		// True only when the integer resource isTablet equals 1.
		return getResources().getInteger(R.integer.isTablet) == 1;
	}

	/**
	 * A null window falls back to the activity's own. The input mode keeps the keyboard hidden
	 * later, while the manager call hides it now, which needs a focused view's token.
	 */
	public void hideSoftInput(Window window) {
		if (window == null) {
			window = getWindow();
		}
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			View currentFocus = window.getCurrentFocus();
			if (currentFocus != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		checkForCrashes();
	}

	private void checkForCrashes() {
		CrashManager.register(this, getString(R.string.hockeyapp_app_id));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	public void hideSoftInput() {
		hideSoftInput(null);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isTablet()) {
		}
	}

	public void showWaitDialog(String message) {
		showWaitDialog(message, null);
	}

	public void showWaitDialog(String message, String waitDialogIdentifier) {
		// A call while a dialog shows is ignored, so the first message and its timer stay in
		// place.
		if (BaseActivity.mDialog == null || !BaseActivity.mDialog.isShowing()) {
			this.waitDialogIdentifier = waitDialogIdentifier;

			// Held locally too: an earlier dialog's timer thread may clear the static field meanwhile.
			ProgressDialog dialog = new ProgressDialog(BaseActivity.this);
			BaseActivity.mDialog = dialog;
			dialog.setMessage(message);
			dialog.setCancelable(false);

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(timeoutWarten);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// On the UI thread, and only while the shared dialog is still the one this timer
					// belongs to, so a newer dialog keeps its own time.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (BaseActivity.mDialog == dialog)
								hideWaitDialog();
						}
					});
				}
			});
			thread.start();
			dialog.show();
		}
	}

	public void hideWaitDialog() {
		hideWaitDialog(null);
	}

	/**
	 * The timer calls this without an identifier, so it closes only dialogs shown without one.
	 * Example: after showWaitDialog("Loading", "login"), hideWaitDialog("news") leaves it open and
	 * hideWaitDialog("login") closes it.
	 */
	public void hideWaitDialog(String waitDialogIdentifier) {
		if (BaseActivity.mDialog != null
				&& (this.waitDialogIdentifier == null || this.waitDialogIdentifier.equals(waitDialogIdentifier))) {
			BaseActivity.mDialog.dismiss();
			BaseActivity.mDialog = null;
			this.waitDialogIdentifier = null;
		}
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onPause();
	}
}
