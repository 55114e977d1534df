/*
 * Each test finds the launch screen through the package manager's launcher intent, so it also
 * checks which activity is exposed to the launcher, then builds it with Robolectric's setup. The
 * tests check its full-screen window, the splash log line and its two buttons, along with the
 * intents and dialog those buttons produce.
 */
package us.elverel.gocatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The launch screen, as the launcher opens it. Running this class starts the app. */
@RunWith(RobolectricTestRunner.class)
public class ActivityOnStartTest {

	private Activity launch() throws Exception {
		// getLaunchIntentForPackage returns null when no activity answers the launcher for this
		// package; the next lines then throw and fail the test.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("us.elverel.gocatch");
		// asSubclass throws ClassCastException if the launcher's class isn't an Activity, so the
		// test fails before anything is built.
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launcher).setup().get();
	}

	@Test
	public void launcherOpensFullScreenWithSplashAndButtons() throws Exception {
		Activity start = launch();
		assertTrue(start instanceof ActivityOnStart);
		assertNotEquals(0, start.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// StartAppAd.showSplash writes this line, so the first entry under that tag shows the
		// splash was asked for before anything else logged there.
		assertEquals("showSplash", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
		assertEquals(View.VISIBLE, start.findViewById(R.id.begin).getVisibility());
		assertEquals(View.VISIBLE, start.findViewById(R.id.howto).getVisibility());
		start.onBackPressed();
		assertTrue(start.isFinishing());
	}

	@Test
	public void eachBeginTapStartsANewGame() throws Exception {
		Activity start = launch();
		start.findViewById(R.id.begin).performClick();
		start.findViewById(R.id.begin).performClick();
		// getNextStartedActivity returns and removes the earliest recorded intent, so the two
		// passes see the two taps' intents in order, and building each one checks that the game
		// screen doesn't finish during its own setup.
		for (int i = 0; i < 2; i++) {
			Intent game = shadowOf(start).getNextStartedActivity();
			assertEquals(MainSmokingActivity.class.getName(), game.getComponent().getClassName());
			assertFalse(Robolectric.buildActivity(MainSmokingActivity.class, game).setup().get().isFinishing());
		}
		assertFalse(start.isFinishing());
	}

	@Test
	public void howtoOpensHelpAndAClosesIt() throws Exception {
		launch().findViewById(R.id.howto).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		help.findViewById(R.id.a).performClick();
		assertFalse(help.isShowing());
	}
}
