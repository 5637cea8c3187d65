/*
 * Shows a full-screen splash, then opens StartActivity and finishes. A Timer thread ticks every
 * TIMER_SPEED milliseconds and adds to currentSplashTime. Once the limit is passed, the timer
 * cancels itself and starts the next activity on the UI thread; onDestroy cancels the timer as
 * well.
 */
package com.talvavia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import de.lanterix.lib.utils.LogBlg;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {

	public static final String TAG = SplashScreen.class.getSimpleName();

	private Timer bootTimer;
	/**
	 * Reset before scheduling, then advanced only by the timer thread in steps of TIMER_SPEED.
	 */
	private int currentSplashTime;
	private static final int MAX_SPLASH_TIME = 2000;
	private static final int MIN_SPLASH_TIME = 1500;
	private static final int TIMER_SPEED = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashscreen);

		bootApplication();
	}

	/**
	 * Wait for app init
	 */
	private void bootApplication() {
		bootTimer = new Timer();
		currentSplashTime = 0;

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// no boot work is done yet, so only the maximum splash time ends the wait
				boolean isBooted = false;
				// The check runs before the increment. The ticks at 0, 500, 1000, 1500 and 2000 ms
				// see values not above 2000, so the sixth tick, about 2500 ms after start, ends
				// the wait.
				if ((isBooted && currentSplashTime > MIN_SPLASH_TIME) || currentSplashTime > MAX_SPLASH_TIME) {
					bootTimer.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startMainActivity();
						}
					});
				}
				LogBlg.v(TAG, "App is booting while " + currentSplashTime + " milliseconds");
				currentSplashTime += TIMER_SPEED;
			}
		};

		bootTimer.schedule(task, 0, TIMER_SPEED);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		super.onPause();
	}

	/**
	 * Leaving the splash with back stops the timer, so it opens no start page afterwards.
	 */
	@Override
	protected void onDestroy() {
		bootTimer.cancel();
		super.onDestroy();
	}

	/*
	 * go to main activity
	 */
	protected void startMainActivity() {
		Intent intent = new Intent(getApplicationContext(), StartActivity.class);
		startActivity(intent);
		// Finishing keeps the splash out of the back stack.
		finish();
	}

}
