/*
 * Runs a screen that reads an amplitude from MeasureSounds every 35 ms. While the reading is above
 * a threshold, it calls smoke on the cigarette view and moves four particle emitters to follow the
 * view's progress. onCreate uses stored flags and coin flips to choose between a StartApp splash
 * and a rating dialog. It also starts a background download of a promotion text that names a
 * package; if that package is missing, an image is fetched too, and fifteen seconds after creation
 * the offer dialog appears if both have arrived. onResume starts the polling loop, and onStop
 * cancels it and stops the sensor.
 */
package us.elverel.gocatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MainSmokingActivity extends Activity {
	private View emiter;
	/**
	 * mPollTask counts a reading as smoking only when the amplitude is strictly above this value,
	 * so a reading equal to it counts as quiet.
	 */
	private double mThreshold = 5.5;
	/**
	 * Delay in milliseconds between polls, which gives about 28 readings a second.
	 */
	private static int POLL_INTERVAL = 35;
	private Handler mHandler = new Handler();
	/**
	 * Guards onResume so only one polling loop is started; onStop clears it.
	 */
	private boolean mRunning = false;
	private SurfaceCigarette cigarette;
	private Context context = this;
	private RelativeLayout mainLAyout;
	private RelativeLayout.LayoutParams rl;
	private ParticleSystem part;
	private ParticleSystem part2;
	private ParticleSystem part3;
	private ParticleSystem part4;
	/**
	 * These flags are set on first use and never reset, so each emitter starts emitting only once
	 * per activity instance.
	 */
	private boolean partEmitted = false;
	private boolean part2Emitted = false;
	private boolean part3Emitted = false;
	private boolean part4Emitted = false;
	private int height;
	private int width;
	private MeasureSounds mSensor;
	private boolean askrate = false;
	Interstitial interstitial_Ad;
	private Bitmap earnBitmap;
	private String earnPackage;
	private SharedPreferences prefs;

	private String URL_IMAGE = "https://promo.example/files/pokemons.png";
	private String URL_TEXT = "https://promo.example/files/pokemons.html";

	/**
	 * Shows the loaded Appnext interstitial if there is one, and a StartApp ad otherwise, then
	 * starts loading the next interstitial. Below Ice Cream Sandwich interstitial_Ad is null, so
	 * only StartApp is used.
	 */
	private void ads() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				interstitial_Ad.loadAd();
			} else {
				StartAppAd.showAd(context);
				interstitial_Ad.loadAd();
			}
		} else {
			StartAppAd.showAd(context);
		}
	}

	@Override
	public void onBackPressed() {
		StartAppAd.onBackPressed(this);
		super.onBackPressed();

	}

	/**
	 * Reports whether the package manager knows the name; only a NameNotFoundException marks the
	 * package as missing.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		boolean installed = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Shows the offer only when both downloads have finished and the package is still not
	 * installed at the moment of the call.
	 */
	private void earnPokeballs() {
		if (earnBitmap != null && earnPackage != null
				&& !isPackageInstalled(earnPackage, context)) {
			EarningPokeballs alert = new EarningPokeballs();
			alert.showDialog(this, earnPackage, earnBitmap);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StartAppSDK.init(this, ActivityOnStart.startAppId, true);
		// askrate starts true and may be cleared twice below. On the first launch "first" defaults
		// to true, so the splash is shown and no rating is asked. On later launches with "R"
		// unset, the second coin flip alone decides, which gives a 50% chance of the dialog. With
		// "R" set, both flips must land false, which gives a 25% chance.
		askrate = true;
		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		if ((prefs.getBoolean("R", false) && new Random().nextBoolean())
				|| prefs.getBoolean("first", true)) {
			askrate = false;
			StartAppAd.showSplash(this, savedInstanceState, new SplashConfig()
					.setTheme(SplashConfig.Theme.DEEP_BLUE));
		}
		if (new Random().nextBoolean()) {
			askrate = false;
		}
		// The flag is cleared after the check above, so only the very first onCreate counts as a
		// first launch.
		prefs.edit().putBoolean("first", false).commit();
		setContentView(R.layout.smoking_activity);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this,ActivityOnStart.appnextPlacementId);		
			interstitial_Ad.loadAd();
			interstitial_Ad.setOnAdErrorCallback(new OnAdError() {

				@Override
				public void adError(String error) {
					StartAppAd.showAd(context);

				}
			});

		}

		// The text is fetched only when a network is active. Without one, earnPackage stays null
		// and the delayed offer shows nothing.
		if (isNetworkConnected()) {
			TextDownloadTask downloadTask = new TextDownloadTask(this);
			downloadTask.execute(URL_TEXT);
		}
		Handler handler = new Handler();
		// The offer is tried once, 15000 ms after creation. If the downloads have not finished by
		// then, no offer appears for this activity instance.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (!isFinishing()) {

					earnPokeballs();
				}

			}
		}, 15000);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Screen size in pixels, used to place the emitters at the horizontal centre and at
		// fractions of the height.
		width = display.getWidth();
		height = display.getHeight();
		mSensor = new MeasureSounds();
		cigarette = (SurfaceCigarette) findViewById(R.id.cigarforu);
		mainLAyout = (RelativeLayout) findViewById(R.id.mainLAyout);
		emiter = new View(this);
		rl = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mainLAyout.addView(emiter, rl);
		// The four systems share one setup: at most 4 particles each, a 2000 ms lifetime, upward
		// drift, fading from alpha 200 to 0 and growing from 0.3 to 1.0 scale. Below Honeycomb
		// they stay null, and mPollTask touches them only under the same version check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			part = new ParticleSystem(this, 4, R.drawable.smoing, 2000)
					.setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
					.setAcceleration(0.00001f, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(200, 0, 500, 2000))
					.addModifier(new ScaleModifier(0.3f, 1.0f, 0, 2000));
			part2 = new ParticleSystem(this, 4, R.drawable.smoing,
					2000)
					.setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
					.setAcceleration(0.00001f, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(200, 0, 500, 2000))
					.addModifier(new ScaleModifier(0.3f, 1.0f, 0, 2000));
			part3 = new ParticleSystem(this, 4, R.drawable.smoing,
					2000)
					.setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
					.setAcceleration(0.00001f, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(200, 0, 500, 2000))
					.addModifier(new ScaleModifier(0.3f, 1.0f, 0, 2000));
			part4 = new ParticleSystem(this, 4, R.drawable.smoing,
					2000)
					.setSpeedByComponentsRange(-0.025f, 0.025f, -0.06f, -0.08f)
					.setAcceleration(0.00001f, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(200, 0, 500, 2000))
					.addModifier(new ScaleModifier(0.3f, 1.0f, 0, 2000));
		}

		// The dialog is shown only when askrate survived both checks. It cannot be cancelled, so
		// the user must pick yes or no.
		if (askrate) {
			new AlertDialog.Builder(context)
					.setTitle("Rating")
					.setCancelable(false)
					.setMessage("Do you like this game? Help us by rating it")
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									ads();

								}
							})
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									try {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);

										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

										intent.setData(Uri
												.parse("market://details?id="
														+ context
																.getPackageName()));
										context.startActivity(intent);

									} catch (Exception e) {
										// If opening the store page throws, an ad is shown
										// instead.
										ads();
									}

									// "R" is stored even when the store page failed to open. From
									// then on the splash can appear on later launches, and the
									// rating chance drops to 25%.
									SharedPreferences.Editor e = prefs.edit();
									e.putBoolean("R", true);
									e.commit();

								}
							}).show();

		}

	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// If start throws, the activity finishes rather than running without sound input.
		if (!mRunning) {
			mRunning = true;
			try {
				start();
			} catch (RuntimeException e) {
				finish();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both pending runnables are removed before the sensor stops, so mPollTask cannot read it
		// afterwards. mRunning is cleared so the next onResume restarts the loop.
		try {
			mHandler.removeCallbacks(mSleepTask);
			mHandler.removeCallbacks(mPollTask);
			mSensor.stop();
			mRunning = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the sensor and schedules the first poll; mPollTask then reschedules itself until
	 * onStop removes it.
	 */
	private void start() {
		mSensor.start();
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			start();
		}
	};

	/**
	 * Each tick reads one amplitude. When it is above mThreshold, every emitter moves to x = width
	 * / 2 and y = progress plus height / 21 or height / 22. With a height of 1920 pixels, integer
	 * division makes these offsets 91 and 87. A quieter reading calls stopSmoking instead.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			if (amp > mThreshold) {
				cigarette.smoke();
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					part.updateEmitPoint(width / 2, cigarette.getProgress()
							+ height / 21);
					part2.updateEmitPoint(width / 2, cigarette.getProgress()
							+ height / 22);
					part3.updateEmitPoint(width / 2, cigarette.getProgress()
							+ height / 21);
					part4.updateEmitPoint(width / 2, cigarette.getProgress()
							+ height / 22);
					// The first loud tick starts the four emitters at 0, 500, 1000 and 1500 ms
					// after it. Each delayed start reads the cigarette progress again at the
					// moment it runs.
					if (!partEmitted) {
						partEmitted = true;
						part.emit(emiter, 5);
						part.setStartTime(1000);
						part.updateEmitPoint(width / 2, cigarette.getProgress()
								+ height / 21);
					}
					if (!part2Emitted) {
						part2Emitted = true;
						Handler backHandler = new Handler();

						backHandler.postDelayed(new Runnable() {
							public void run() {
								part2.emit(emiter, 5);
								part2.setStartTime(1000);
								part2.updateEmitPoint(width / 2,
										cigarette.getProgress() + height / 22);
							}
						}, 500);

					}
					if (!part3Emitted) {
						part3Emitted = true;
						Handler backHandler = new Handler();

						backHandler.postDelayed(new Runnable() {
							public void run() {
								part3.emit(emiter, 5);
								part3.setStartTime(1000);
								part3.updateEmitPoint(width / 2,
										cigarette.getProgress() + height / 21);
							}
						}, 1000);

					}
					if (!part4Emitted) {
						part4Emitted = true;
						Handler backHandler = new Handler();

						backHandler.postDelayed(new Runnable() {
							public void run() {
								part4.emit(emiter, 5);
								part4.setStartTime(1000);
								part4.updateEmitPoint(width / 2,
										cigarette.getProgress() + height / 22);
							}
						}, 1500);

					}

				}

			} else {
				cigarette.stopSmoking();
			}
			// The task is rescheduled on every tick, loud or quiet, so the loop continues until
			// onStop removes it.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Fetches the promotion text off the main thread. When the text names an uninstalled package,
	 * it records the name and starts the image download.
	 */
	private class TextDownloadTask extends AsyncTask<String, Integer, String> {
		private Context context;

		public TextDownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream is = null;
			int len = 900;
			try {
				URL url = new URL(sUrl[0]);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Reads time out after 10 s and connecting after 15 s. Any failure, including a
				// timeout or an HTTP error status, makes doInBackground return null.
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				return readIt(is, len);
			} catch (Exception e) {
				return null;

			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}

		public String readIt(InputStream stream, int len) throws IOException,
				UnsupportedEncodingException {
			// The reply is decoded as UTF-8 with a single read into the buffer, so only the
			// characters that one call delivers reach the result, at most 900 of them.
			Reader reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[len];
			reader.read(buffer);
			// trim drops the unfilled '\0' chars after a short reply and a closing newline
			return new String(buffer).trim();
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && result.length() > 0) {
				// For example, a reply of "pkg=com.example.app more" gives "com.example.app". If
				// the first token has no "=", index 1 throws, the catch below drops the reply, and
				// no offer is made.
				try {
					// the first token has the form key=packageName
					String p = result.split(" ")[0].split("=")[1];
					if (!isPackageInstalled(p, context)) {
						// The package name is also saved under "package" in the shared
						// preferences.
						prefs.edit().putString("package", p).commit();

						earnPackage = p;
						ImageDownloadTask downloadTask = new ImageDownloadTask();
						downloadTask.execute(URL_IMAGE);

					}
				} catch (Exception e) {

				}

			}
		}

		private boolean isPackageInstalled(String packagename, Context context) {
			boolean installed = true;
			PackageManager packageManager = context.getPackageManager();
			try {
				packageManager.getPackageInfo(packagename,
						PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			return installed;
		}
	}

	/**
	 * Downloads and decodes the promotion image. earnBitmap is set only on success, so after a
	 * failed download it stays null and earnPokeballs shows nothing.
	 */
	private class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap> {
		public ImageDownloadTask() {
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap b;
			try {
				URL url = new URL(urls[0]);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream returns null for data that is not a decodable image, and
				// onPostExecute treats that like a failed download.
				b = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				b = null;
			}
			return b;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				earnBitmap = result;
			}
		}
	}

}
