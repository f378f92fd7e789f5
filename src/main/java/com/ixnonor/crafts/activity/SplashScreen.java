/*
 * Shows a full-screen launch screen and then hands off to MainActivity. onCreate sets the premium
 * theme, clears the stored course keys and applies the saved language, all before the layout is
 * inflated. It then captures any "link" extra and starts splashThread. The thread waits one
 * second, opens MainActivity with that link and starts a two-second timer that closes the splash.
 * A storage permission flow with request code 224 can restart the thread or show the dialog again,
 * depending on retryCount.
 */
package com.ixnonor.crafts.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import couples.relationship.coach.advice.R;

import java.util.Locale;

public class SplashScreen extends Activity {

	Thread splashThread;
	/**
	 * Incremented each time the permission dialog is scheduled; the result handler shows the
	 * dialog again only once this reaches 2 and the permission is still missing.
	 */
	int retryCount = 0;
	/**
	 * Stays empty unless the launching intent carries "link"; a non-empty value is forwarded to
	 * MainActivity.
	 */
	String deepLink = "";

	/**
	 * Configuration.getLocales needs API 24; any exception yields null, which makes applyLocale do
	 * nothing.
	 */
	private Locale getPrimaryLocale(Configuration configuration) {
		try {
			return configuration.getLocales().get(0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns false at the first permission that is not granted; returns true when all are
	 * granted, when the context or array is null, or when a check throws.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
		try {
			if (context != null && permissions != null) {
				for (String permission : permissions) {
					if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Besides the condition noted below, a device running "de" with a saved "fr" keeps German. The
	 * change updates the default Locale and this context's resources only.
	 */
	public void applyLocale(Context pContext, Locale pLocale) {
		try {

			Resources resources = pContext.getResources();
			Configuration configuration = resources.getConfiguration();
			Locale currentLocale = getPrimaryLocale(configuration);
			// only override when the current locale differs and is English
			if (currentLocale != null) {
				if (!currentLocale.equals(pLocale)) {
					if (currentLocale.getLanguage().equals(new Locale("en").getLanguage())) {
						Locale.setDefault(pLocale);

						Configuration lConfiguration = new Configuration(configuration);
						lConfiguration.setLocale(pLocale);
						resources.updateConfiguration(lConfiguration, resources.getDisplayMetrics());

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Loads the font from assets again on every call; onCreate calls it twice.
	 */
	public Typeface getRobotoTypeface(Context mContext) {
		return Typeface.createFromAsset(mContext.getAssets(),
				"Roboto-Regular.ttf");
	}
	String []storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Waits 800 ms, then shows a dialog that cannot be cancelled. Its OK button requests storage
	 * permission with code 224, which onRequestPermissionsResult receives.
	 */
	void showPermissionDialog() {
		try {
			retryCount++;
			final CountDownTimer countDownTimer = new CountDownTimer(800, 1000) {
				public void onTick(long millisUntilFinished) {
				}
				public void onFinish() {
					try {
						AlertDialog alertDialog = new AlertDialog.Builder(SplashScreen.this).setCancelable(false)
								.setMessage(R.string.promt_permissions2)
								.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										try {
											ActivityCompat.requestPermissions(SplashScreen.this, storagePermissions,224);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).create();
						alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			countDownTimer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			// The theme must be set before super.onCreate and setContentView to apply to this
			// screen.
			if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
				setTheme(R.style.Base_Theme_JuneDesignPremium);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// The diet list key is built from currentCourseId, for example "dietListJson_7" for id
			// "7", so it is removed before currentCourseId itself.
			Log.d("afawefaw", "id: dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", ""));
			Log.d("afawefaw", "dietListJson_ : " + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", ""), ""));
			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("dietListJson_" + getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("currentCourseId", "")).apply();
			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseIdPos").apply();
			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseId").apply();
			getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("currentCourseName").apply();

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Defaults to "en", and English never triggers applyLocale; this runs before
			// setContentView so the layout loads the chosen language.
			String langPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en");
			Locale locale = new Locale(langPref);

			if (!langPref.equals("en")) {
				applyLocale(SplashScreen.this, locale);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		try {
			// Repeats the premium check to recolour the background and relabel textView3, which
			// exist only after setContentView.
			if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("premiumapp", false)) {
				findViewById(R.id.main_layout).setBackgroundColor(Color.parseColor("#D6B47D"));
				((TextView)findViewById(R.id.textView3)).setText("PREMIUM");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(getIntent().hasExtra("link")){
				deepLink = getIntent().getStringExtra("link");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			TextView textView = (TextView) findViewById(R.id.textView3);
			TextView textView2 = (TextView) findViewById(R.id.textView);
			ImageView imageView = (ImageView) findViewById(R.id.imageView4);
			ImageView img = (ImageView) findViewById(R.id.imageView);

			textView.setTypeface(getRobotoTypeface(getApplicationContext()));
			textView2.setTypeface(getRobotoTypeface(getApplicationContext()));

			textView.setVisibility(View.VISIBLE);
			imageView.setImageResource(R.drawable.ic_launcher1);
			img.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}

			// Created here but started only by splashThread after MainActivity is launched; it
			// finishes the splash two seconds later.
			final CountDownTimer timer = new CountDownTimer(2000, 1000) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					try {
						SplashScreen.this.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			};
		
		// The launch sits in finally, so MainActivity still opens if the one-second sleep is
		// interrupted.
		splashThread = new Thread() {
			@Override
			public void run() {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}finally {
					Intent intent = new Intent(SplashScreen.this, MainActivity.class);
					try {
						if (!deepLink.isEmpty()) {
							intent.putExtra("link",deepLink);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivity(intent);
					try {
						timer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};

		splashThread.start();

		try {
			// Written on every launch, whichever path the splash takes.
			getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("changeLogShown", true).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 224: {
				// request code 224 is the storage permission request
				try {
					// Both branches make the same check, so the grant result alone does not change
					// the outcome; only hasPermissions and retryCount decide between the dialog
					// and starting splashThread.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						if (!hasPermissions(SplashScreen.this, storagePermissions) && retryCount >= 2) {
							showPermissionDialog();
							return;
						} else {
							splashThread.start();
						}
					} else {
						if (!hasPermissions(SplashScreen.this, storagePermissions) && retryCount >= 2) {
							showPermissionDialog();
							return;
						} else {
							splashThread.start();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

}
