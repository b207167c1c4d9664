/*
 * Plays Game under Robolectric by reading back what its views show: the drawable resource in each
 * of the 16 cells and in the question view. Moving the main looper's clock lets the icon-hiding
 * callback run. One test wins a round in mode 1; the other taps too early in mode 3, then taps a
 * wrong cell.
 */
package org.evlavio.android.iconic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private Game start(int mode) {
		Intent intent = new Intent().putExtra("org.evlavio.android.iconic.mode", mode);
		return Robolectric.buildActivity(Game.class, intent).setup().get();
	}

	private static ImageView cell(Game game, int i) {
		TableLayout table = (TableLayout) game.findViewById(R.id.TableLayout01);
		// i / 4 picks the row and i % 4 the column, the inverse of Game's r * 4 + c; cell 9 is row
		// 2, column 1.
		return (ImageView) ((TableRow) table.getChildAt(i / 4)).getChildAt(i % 4);
	}

	// the framework drawable shown in each cell, 0 where it is blank
	private static int[] board(Game game) {
		int[] icons = new int[16];
		for(int i = 0; i < 16; i++) {
			if(cell(game, i).getDrawable() != null)
				icons[i] = shadowOf(cell(game, i).getDrawable()).getCreatedFromResId();
		}
		return icons;
	}

	private static int asked(Game game) {
		ImageView question = (ImageView) game.findViewById(R.id.ImageView01);
		// 0 while no question is asked.
		return question.getDrawable() == null ? 0 : shadowOf(question.getDrawable()).getCreatedFromResId();
	}

	private static int count(int[] icons) {
		int n = 0;
		for(int icon : icons) if(icon != 0) n++;
		return n;
	}

	@Test
	public void rightCellWinsRoundAndRaisesLevelAndPoints() {
		Game game = start(1);
		int[] shown = board(game);
		// Level 1 places three icons.
		assertEquals(3, count(shown));

		// Mode 1 shows the icons for 2000 ms, after which every cell is blank and the question is
		// up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(0, count(board(game)));
		assertEquals("Where was this?", ((TextView) game.findViewById(R.id.TextView02)).getText().toString());
		for(int i = 0; i < 16; i++) {
			// Only one cell held the asked icon, since a round uses each icon at most once; blank
			// cells hold 0 and never match.
			if(shown[i] == asked(game)) cell(game, i).performClick();
		}

		assertEquals("Level 2 - 10 points", ((TextView) game.findViewById(R.id.TextView01)).getText().toString());
		// Level 2 places four icons, and the question view is cleared again.
		assertEquals(4, count(board(game)));
		assertEquals(0, asked(game));
	}

	@Test
	public void wrongCellEndsGameWithLevelPointsAndMode() {
		Game game = start(3);
		int[] shown = board(game);

		// Crazy shows the icons for 500 ms (the screen's first frames take some 30); taps before the question do nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(0, asked(game));
		cell(game, 0).performClick();
		assertNull(shadowOf(game).getNextStartedActivity());

		// 400 + 100 reaches the 500 ms, so the question is now asked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int wrong = 0;
		while(shown[wrong] == asked(game)) wrong++;
		cell(game, wrong).performClick();

		Intent finish = shadowOf(game).getNextStartedActivity();
		assertEquals(Finish.class.getName(), finish.getComponent().getClassName());
		// Losing at level 1 scores nothing, so Finish gets level 1 and 0 points.
		assertEquals(1, finish.getIntExtra("org.evlavio.android.iconic.level", -1));
		assertEquals(0, finish.getIntExtra("org.evlavio.android.iconic.points", -1));
		assertEquals(3, finish.getIntExtra("org.evlavio.android.iconic.mode", -1));
		assertTrue(game.isFinishing());
	}
}
