/*
 * Runs game screens against PromoServer serving a folder over HTTPS, then lets 15 s of looper time
 * pass so the promo fetches finish. One test expects the served package to be saved, offered in a
 * dialog with its icon, and turned into a store intent when accepted. The other expects nothing to
 * be offered when the served text lacks its key or the package is already installed.
 */
package us.elverel.gocatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import promo.PromoServer;

/** The promo that the game screen fetches from the stand-in promo server in stubs/promo. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PromoTest {
	/** The package that stubs/promo/files/pokemons.html names. */
	private static final String SERVED = "com.example.promoted";
	/**
	 * A relative path, resolved against the working directory, as PromoServer's own keystore path
	 * is.
	 */
	private static final Path SERVED_FOLDER = Paths.get("stubs/promo");
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private HttpsServer server;

	@Before
	public void fetchInTheForeground() {
		// The downloads run as soon as they are asked for, so the test knows when they are done.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// Frees port 443, which every PromoServer.start binds, so the next test can start its own
		// server.
		server.stop(0);
	}

	/** Opens a game screen against what folder serves and lets 15 s pass. */
	private MainSmokingActivity promoAfter15s(Path folder) throws Exception {
		server = PromoServer.start(folder);
		MainSmokingActivity game = Robolectric.buildActivity(MainSmokingActivity.class).setup().get();
		// Moves the looper clock ahead so delayed promo work runs; with the executor set above,
		// the downloads finish inside this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		return game;
	}

	@Test
	public void servedPackageIsOfferedAndAcceptOpensItsStorePage() throws Exception {
		MainSmokingActivity game = promoAfter15s(SERVED_FOLDER);
		assertEquals(SERVED, game.getSharedPreferences("us.elverel.gocatch", 0).getString("package", null));
		Dialog promo = ShadowDialog.getLatestDialog();
		assertTrue(promo.isShowing());
		ImageView image = promo.findViewById(R.id.iconmain);
		// The icon is expected to arrive decoded at 96 pixels wide.
		assertEquals(96, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		promo.findViewById(R.id.accept).performClick();
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals("market://details?id=" + SERVED, store.getDataString());
		assertFalse(promo.isShowing());
	}

	@Test
	public void noPromoForATokenWithoutKeyOrAnInstalledPackage() throws Exception {
		Path files = temp.newFolder("files").toPath();
		// The text names the package but lacks its key; the image is copied unchanged, so only the
		// text differs from the served folder.
		Files.writeString(files.resolve("pokemons.html"), SERVED + " has no key");
		Files.copy(SERVED_FOLDER.resolve("files/pokemons.png"), files.resolve("pokemons.png"));
		MainSmokingActivity game = promoAfter15s(temp.getRoot().toPath());
		assertNull(game.getSharedPreferences("us.elverel.gocatch", 0).getString("package", null));
		assertNull(ShadowDialog.getLatestDialog());
		// Stopped here because the second promoAfter15s binds the same port; @After stops that
		// second server.
		server.stop(0);

		PackageInfo installed = new PackageInfo();
		installed.packageName = SERVED;
		shadowOf(game.getPackageManager()).installPackage(installed);
		// As on the first screen, no rating prompt comes up in the promo's place.
		game.getSharedPreferences("us.elverel.gocatch", 0).edit().putBoolean("first", true).commit();
		promoAfter15s(SERVED_FOLDER);
		// With the package now reported as installed, the served promo is expected not to be
		// offered.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
