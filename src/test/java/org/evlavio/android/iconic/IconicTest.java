/*
 * Tests the front screen reached through the package's launch intent: its buttons, options menu,
 * update check and newsletter signup. Each test runs against a GameServer on port 80 that reports
 * 2 as the latest version. The server starts before each test and stops after it, so the port is
 * free again. Tests that wait on the server poll, because the server handles requests on its own
 * threads.
 */
package org.evlavio.android.iconic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import example.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The README's start command runs this class: the front screen, launched as the launcher does, with the servers' stand-in up.
@RunWith(RobolectricTestRunner.class)
public class IconicTest {
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(2);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Iconic launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("org.evlavio.android.iconic");
		// The launcher class is read from the launch intent rather than named, so the cast below
		// fails unless the launcher activity is Iconic.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (Iconic) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	@Test
	public void launcherShowsFrontScreenWithItsFiveButtons() throws Exception {
		Iconic iconic = launch();
		// Button05 is Crazy and Button04 is Highscores, so the ids run out of number order to
		// match the captions.
		int[] ids = { R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button05, R.id.Button04 };
		String[] captions = { "Easy", "Medium", "Hard", "Crazy", "Highscores" };
		for(int i = 0; i < 5; i++)
			assertEquals(captions[i], ((Button) iconic.findViewById(ids[i])).getText().toString());
	}

	@Test
	public void buttonsStartGameInTheirModeAndHighscores() throws Exception {
		Iconic iconic = launch();
		// The list index is the mode: Easy 0, Medium 1, Hard 2, Crazy 3.
		int[] ids = { R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button05 };
		for(int mode = 0; mode < 4; mode++) {
			iconic.findViewById(ids[mode]).performClick();
			Intent started = shadowOf(iconic).getNextStartedActivity();
			assertEquals(Game.class.getName(), started.getComponent().getClassName());
			assertEquals(mode, started.getIntExtra("org.evlavio.android.iconic.mode", -1));
		}
		iconic.findViewById(R.id.Button04).performClick();
		assertEquals(Highscore.class.getName(), shadowOf(iconic).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackMenuOpensMailChooser() throws Exception {
		Iconic iconic = launch();
		// Item 0 wraps an email send in a chooser.
		shadowOf(iconic).clickMenuItem(0);
		Intent chooser = shadowOf(iconic).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("feedback@studio.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void staleUpdateCheckOffersNewerVersionFromMarket() throws Exception {
		// Storing 0 as the last update time before launch makes the last check look old, so Iconic
		// asks the server and the test expects the update dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("Iconic", Context.MODE_PRIVATE)
				.edit().putLong("lastUpdateTime", 0).commit();
		Iconic iconic = launch();
		AlertDialog update = null;
		// Polls up to about five seconds, idling the main looper each time so anything posted to
		// it runs.
		for(int i = 0; i < 100 && update == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals("Update Available", shadowOf(update).getTitle().toString());
		// The positive button opens a market search for the package.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(iconic).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:org.evlavio.android.iconic", market.getDataString());
	}

	@Test
	public void newsletterSignupSendsOnlyValidAddress() throws Exception {
		Iconic iconic = launch();
		shadowOf(iconic).clickMenuItem(1);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Found by the ids that the signup dialog gives its field and button.
		EditText mail = (EditText) dialog.findViewById(10011);
		Button join = (Button) dialog.findViewById(10012);

		// A malformed address is refused with a toast.
		mail.setText("nobody.example");
		join.performClick();
		assertEquals("Please enter a correct email address", ShadowToast.getTextOfLatestToast());

		mail.setText("ann@mail.example");
		join.performClick();
		// The server stores the address decoded from the query on its own thread, so the test
		// polls up to about five seconds.
		for(int i = 0; i < 100 && server.getSubscribers().isEmpty(); i++)
			Thread.sleep(50);
		assertEquals("[ann@mail.example]", server.getSubscribers().toString());
		// A successful signup sets the wa flag in the activity's own preferences.
		assertTrue(iconic.getPreferences(Context.MODE_PRIVATE).getBoolean("wa", false));
	}
}
