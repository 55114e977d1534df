/*
 * Sets up a full-screen start screen that first initializes the StartApp SDK and shows its splash.
 * It also prepares an Appnext interstitial, and if that interstitial fails to load, a StartApp ad
 * is shown instead. Two images get click handlers: one opens MainSmokingActivity and the other
 * opens a help dialog. The static ids declared here are also read by MainSmokingActivity, so both
 * screens use the same ad accounts.
 */
package us.elverel.gocatch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class ActivityOnStart extends Activity {
	public static final String startAppId="YOUR_STARTAPP_APP_ID";
public static final String appnextPlacementId="YOUR_APPNEXT_PLACEMENT_ID";
public static final String publisher="GOcatch"; 
Interstitial interstitial_Ad;
private ImageView startButton;
private Activity activity=this;
private SharedPreferences prefs;
private Context context=this;
	/**
	 * Shows the Appnext interstitial when one is loaded and a StartApp ad otherwise. Both branches
	 * start a new interstitial load, so a later call may find one ready. Below Ice Cream Sandwich
	 * interstitial_Ad is never created, so only StartApp is used there.
	 */
	private void ads() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			
			
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				interstitial_Ad.loadAd();
			} else {
				StartAppAd.showAd(this);
				interstitial_Ad.loadAd();
			}

		} else {
			StartAppAd.showAd(this);
		}
	}
	@Override
	public void onBackPressed() {
		// Passes the back press to the StartApp SDK before the default handling finishes the
		// activity.
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
	}
	
	private ImageView help;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, because Android rejects
		// the request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StartAppSDK.init(this, startAppId, true);
		StartAppAd.showSplash(this, savedInstanceState, new SplashConfig()
				.setTheme(SplashConfig.Theme.DEEP_BLUE));

		setContentView(R.layout.onstart_activity);

		// Prepare the Interstitial Ad
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			interstitial_Ad = new Interstitial(this, ActivityOnStart.appnextPlacementId);
			
			interstitial_Ad.loadAd();
			interstitial_Ad.setOnAdErrorCallback(new OnAdError() {

				@Override
				public void adError(String error) {
					// When the interstitial fails to load, a StartApp ad is shown in its place, so
					// an error still ends in an ad.
					StartAppAd.showAd(context);

				}
			});

		}

		prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		
		
		
		
		
		startButton = (ImageView) findViewById(R.id.begin);

		startButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				Intent mainView = new Intent(context,
						MainSmokingActivity.class);

				startActivity(mainView);
				
			}
		});
		
		help =(ImageView) findViewById(R.id.howto);
		help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showHelp();
				
			}
		});
	}
	public void showHelp() {
		// Each tap on the help image builds a new dialog, and that dialog's close button dismisses
		// only that instance.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		 
		dialog.setContentView(R.layout.help);
		Button dialogButton = (Button) dialog.findViewById(R.id.a);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
 
		dialog.show();
	
	}
}
