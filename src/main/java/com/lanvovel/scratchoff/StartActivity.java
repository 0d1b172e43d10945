package com.lanvovel.scratchoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

/**
 * Splash screen that shows the main layout for two seconds, then moves on to ScreenWasherActivity.
 */
public class StartActivity extends Activity {
	private MyCount counter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		counter = new MyCount(2000, 500);
		counter.start();
	}

	@Override
	protected void onDestroy() {
		// A splash left or rotated before the countdown ends must not open the next screen.
		counter.cancel();
		super.onDestroy();
	}

	private void onDefaultActivity()
	{
		Intent screenWasher = new Intent(this, ScreenWasherActivity.class);
        startActivity(screenWasher);
        // Finishing removes the splash from the back stack so Back does not return to it.
        finish();
	}
	
	public class MyCount extends CountDownTimer {
		/**
		 * Guards against launching the next activity twice if onFinish is delivered more than
		 * once.
		 */
		boolean	bStarted = false;
		public MyCount(
				long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (!bStarted)
			{
				bStarted = true;
		        onDefaultActivity();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
}
