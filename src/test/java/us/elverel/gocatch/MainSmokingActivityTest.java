/*
 * Tests the game screen by feeding Robolectric's AudioRecord a constant sample level, stepping the
 * main looper in 35 ms slices and redrawing the cigarette view after each slice. Through
 * MeasureSounds the level becomes an amplitude of level / 2700, so a test can sit above the
 * screen's threshold or exactly on it. The tests cover burning progress, pausing, burning down to
 * the launch screen, and the first screen's splash against the later screens' rating prompt.
 */
package us.elverel.gocatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

/** The game screen, with Robolectric's microphone fed by the test. */
@RunWith(RobolectricTestRunner.class)
public class MainSmokingActivityTest {
	/** 30000 / 2700 is above the screen's threshold of 5.5; 14850 / 2700 is exactly 5.5. */
	private static final short LOUD = 30000;
	/**
	 * The test expects progress to stop changing at this level, so exactly 5.5 does not count as a
	 * blow.
	 */
	private static final short AT_THRESHOLD = 14850;
	private short level;
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));

	@Before
	public void feedMicrophone() {
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				// Every requested sample gets the current level and the whole request counts as
				// read, so the peak in MeasureSounds is the absolute value of level, read fresh at
				// each poll.
				Arrays.fill(data, offset, offset + size, level);
				return size;
			}
		});
	}

	/** Runs polls, drawing the cigarette after each as the screen does after invalidate. */
	private void poll(SurfaceCigarette cigarette, int polls) {
		for (int i = 0; i < polls; i++) {
			// Moves the looper clock on by 35 ms, running whatever the screen has scheduled in
			// that time; three loud slices are expected to add 6 to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
			cigarette.draw(canvas);
		}
	}

	@Test
	public void blowingBurnsTheCigaretteWhileTheScreenRuns() {
		ActivityController<MainSmokingActivity> game = Robolectric.buildActivity(MainSmokingActivity.class).setup();
		SurfaceCigarette cigarette = game.get().findViewById(R.id.cigarforu);
		level = LOUD;
		poll(cigarette, 3);
		assertEquals(6, cigarette.getProgress());
		level = AT_THRESHOLD;
		poll(cigarette, 3);
		int stands = cigarette.getProgress();
		poll(cigarette, 3);
		assertEquals(stands, cigarette.getProgress());

		// While the screen is stopped, loud input must not move progress; after restart and resume
		// the same three slices add 6 again.
		game.pause().stop();
		level = LOUD;
		poll(cigarette, 3);
		assertEquals(stands, cigarette.getProgress());
		game.restart().resume();
		poll(cigarette, 3);
		assertEquals(stands + 6, cigarette.getProgress());

		// Redraws without a puff leave the body as it is, so the next puff doesn't end the game.
		for (int i = 0; i < 300; i++) {
			cigarette.draw(canvas);
		}
		poll(cigarette, 1);
		assertFalse(game.get().isFinishing());
	}

	@Test
	public void burningDownOpensTheLaunchScreen() {
		MainSmokingActivity game = Robolectric.buildActivity(MainSmokingActivity.class).setup().get();
		SurfaceCigarette cigarette = game.findViewById(R.id.cigarforu);
		level = LOUD;
		Intent next = null;
		// Capped at 1000 slices; if no intent ever appears, next stays null and the assertion
		// below fails with a NullPointerException.
		for (int i = 0; i < 1000 && next == null; i++) {
			poll(cigarette, 1);
			next = shadowOf(game).getNextStartedActivity();
		}
		assertEquals(ActivityOnStart.class.getName(), next.getComponent().getClassName());
		assertTrue(game.isFinishing());
	}

	/** Opens game screens until one shows the rating prompt. */
	private AlertDialog prompt() {
		for (int i = 0; i < 100; i++) {
			Robolectric.buildActivity(MainSmokingActivity.class).setup();
			AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
			if (prompt != null) {
				// Clears the latest dialog so the next call can only find a prompt from a screen
				// it opened itself.
				ShadowAlertDialog.reset();
				return prompt;
			}
		}
		throw new AssertionError("no rating prompt in 100 game screens");
	}

	@Test
	public void firstScreenShowsSplashThenLaterOnesAskForRating() {
		MainSmokingActivity first = Robolectric.buildActivity(MainSmokingActivity.class).setup().get();
		assertEquals("showSplash", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Cleared so that entry 0 under StartAppAd below is the line written after declining, not
		// the first screen's splash.
		ShadowLog.clear();
		prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("showAd", ShadowLog.getLogsForTag("StartAppAd").get(0).msg);

		prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Read from the application's shadow, which all screens in this test share, because the
		// prompt came from a later screen, not from first.
		Intent store = shadowOf(first.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=us.elverel.gocatch", store.getDataString());
		assertTrue(first.getSharedPreferences("us.elverel.gocatch", 0).getBoolean("R", false));
		assertFalse(first.isFinishing());
	}
}
