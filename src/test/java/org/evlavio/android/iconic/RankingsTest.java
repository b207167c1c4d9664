/*
 * Checks the URL that Rankings loads into its web view from the game result and the player's name.
 */
package org.evlavio.android.iconic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankingsTest {
	// the page that Rankings opens, from the extras as Finish hands them on
	private static String page(String user) {
		// Finish passes these as strings, not ints.
		Intent intent = new Intent()
				.putExtra("org.evlavio.android.iconic.level", "3")
				.putExtra("org.evlavio.android.iconic.points", "30")
				.putExtra("org.evlavio.android.iconic.mode", "2")
				.putExtra("org.evlavio.android.iconic.user", user);
		Rankings rankings = Robolectric.buildActivity(Rankings.class, intent).setup().get();
		return shadowOf((WebView) rankings.findViewById(R.id.wv1)).getLastLoadedUrl();
	}

	@Test
	public void pageSavesTheRankFromItsExtras() {
		// The path runs mode, points, level, then the name.
		assertEquals("http://iconic.example/saveRank/2/30/3/Ann/?v=3", page("Ann"));
	}

	@Test
	public void nameIsOnePathSegment() {
		// Space, slash and question mark become %20, %2F and %3F, so the name stays a single path
		// segment.
		assertEquals("http://iconic.example/saveRank/2/30/3/Ann%20Lee%2F2%3F/?v=3", page("Ann Lee/2?"));
	}
}
