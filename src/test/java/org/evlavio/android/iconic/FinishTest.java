/*
 * Drives the Finish screen under Robolectric, building it with the level, points and mode extras
 * that Game passes and reading its text views and buttons. Helpers build the activity, read a
 * view's text and wait for the world rank line. The rank tests start a GameServer on port 80 with
 * chosen scores and stop it in finally, so the port is free for the next test. Expected ranks
 * follow that server's rule: one plus the count of same-mode scores above the player's points.
 */
package org.evlavio.android.iconic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import example.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {
	// Finish as Game starts it when a game is over
	private ActivityController<Finish> finishing(int level, int points, int mode) {
		Intent intent = new Intent()
				.putExtra("org.evlavio.android.iconic.level", level)
				.putExtra("org.evlavio.android.iconic.points", points)
				.putExtra("org.evlavio.android.iconic.mode", mode);
		// setup() takes the activity through creation to resumed and visible, so its views are
		// ready to read.
		return Robolectric.buildActivity(Finish.class, intent).setup();
	}

	private Finish finish(int level, int points, int mode) {
		return finishing(level, points, mode).get();
	}

	private static String text(Finish finish, int id) {
		return ((TextView) finish.findViewById(id)).getText().toString();
	}

	// the rank line once the rank check has answered, in place of what it showed
	private static String rank(Finish finish, String shown) throws Exception {
		// Waits up to 100 times 50 ms, about five seconds, while the line still shows the old
		// text; idling the main looper runs whatever the rank check posted back to it.
		for(int i = 0; i < 100 && text(finish, R.id.TextView04).equals(shown); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text(finish, R.id.TextView04);
	}

	@Test
	public void easyShowsResultWithoutRankOrNameField() {
		Finish finish = finish(4, 60, 0);
		assertEquals("You've reached Level 4 with", text(finish, R.id.TextView02));
		assertEquals("60 points!!", text(finish, R.id.TextView03));
		// Mode 0 shows no rank line, name field or submit button.
		int[] hidden = { R.id.TextView04, R.id.TextView05, R.id.EditText01, R.id.Button01 };
		for(int id : hidden)
			assertEquals(View.INVISIBLE, finish.findViewById(id).getVisibility());
	}

	@Test
	public void submitStartsRankingsAndKeepsTheName() {
		Finish finish = finish(2, 10, 1);
		// With the name field left empty, the user is sent on as anonymous.
		finish.findViewById(R.id.Button01).performClick();
		Intent rankings = shadowOf(finish).getNextStartedActivity();
		assertEquals(Rankings.class.getName(), rankings.getComponent().getClassName());
		assertEquals("anonymous", rankings.getStringExtra("org.evlavio.android.iconic.user"));

		// A fresh activity, since the first one has already started Rankings.
		finish = finish(2, 10, 1);
		((EditText) finish.findViewById(R.id.EditText01)).setText("Ann");
		finish.findViewById(R.id.Button01).performClick();
		assertEquals("Ann", shadowOf(finish).getNextStartedActivity().getStringExtra("org.evlavio.android.iconic.user"));
		// A third Finish, built anew, shows the name typed earlier, so the name is kept beyond one
		// activity.
		assertEquals("Ann", text(finish(3, 30, 1), R.id.EditText01));
	}

	@Test
	public void backButtonReturnsToMenu() {
		Finish finish = finish(1, 0, 2);
		finish.findViewById(R.id.Button02).performClick();
		assertEquals(Iconic.class.getName(), shadowOf(finish).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void worldRankComesFromServer() throws Exception {
		// With nothing listening, the line reports that the server could not be reached.
		assertEquals("Could not reach the server.", rank(finish(3, 30, 1), ""));

		GameServer server = new GameServer(1);
		try {
			server.addScore(1, 100);
			server.addScore(1, 50);
			server.addScore(1, 20);
			server.addScore(2, 500);
			// Mode 1 holds 100 and 50 above 30 points, so the rank is 1 + 2 = 3; the mode 2 score
			// of 500 does not count.
			assertEquals("You're # 3 in the world rankings!", rank(finish(3, 30, 1), ""));
		} finally {
			server.stop();
		}
	}

	@Test
	@Config(instrumentedPackages = "org.evlavio.android.iconic") // Finish's clock is the test's
	public void returningLaterAsksForTheRankAgain() throws Exception {
		ActivityController<Finish> controller = finishing(3, 30, 1);
		assertEquals("Could not reach the server.", rank(controller.get(), ""));
		// Leaves the screen, then moves the looper clock six seconds on before any server starts.
		controller.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		GameServer server = new GameServer(1);
		try {
			server.addScore(1, 100);
			// On return, with one mode 1 score above 30, the new answer is rank 2; rank() waits
			// past the earlier failure text.
			controller.restart().resume();
			assertEquals("You're # 2 in the world rankings!", rank(controller.get(), "Could not reach the server."));
		} finally {
			server.stop();
		}
	}
}
