/*
 * Shows a splash layout for three seconds, then either opens the account screen or shows a
 * disclaimer dialog that must be accepted first. A background thread sleeps and then posts an
 * empty message to a handler on the main thread. The handler checks the agreement flag kept by the
 * application object. The agree button stores the flag and posts the same message again, so the
 * handler then takes the account path.
 */
package com.pritaren.stressdetective;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.pritaren.stressdetective.utils.FontUtils;

public class SplashscreenActivity extends Activity implements View.OnClickListener {

	/**
	 * Delay in milliseconds before the handler is reached.
	 */
	private static final int SPLASH_TIME = 3000;
	private StressDetective mStressDetective;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);

		mStressDetective = (StressDetective) getApplication();

		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					sleep(SPLASH_TIME);
				} catch (InterruptedException e) {
					return;
				} finally {
					Message.obtain(handler).sendToTarget();
				}
			}
		}.start();

	}

	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread,
	 * where starting activities and showing dialogs happen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A screen destroyed during the delay (a rotation) leaves this to the one that
			// replaced it.
			if (isDestroyed()) {
				return;
			}
			if (mStressDetective.hasAgreedToDisclaimer()) {
				startActivity(new Intent(SplashscreenActivity.this, AccountActivity.class));
				finish();
			} else {
				showDisclaimerDialog();
			}
		}
	};

	private void showDisclaimerDialog() {

		dialog = new Dialog(SplashscreenActivity.this, R.style.Food_Dialog);
		View view = LayoutInflater.from(SplashscreenActivity.this).inflate(R.layout.disclaimer, null);
		FontUtils.setCustomFont(view, getAssets());
		dialog.setContentView(view);
		view.findViewById(R.id.disclaimer_agree).setOnClickListener(this);
		dialog.show();
		dialog.setCancelable(false);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.exit(1);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.disclaimer_agree:
			mStressDetective.setDisclaimerAgree(true);
			dialog.dismiss();
			Message.obtain(handler).sendToTarget();
			break;
		}
	}

}
