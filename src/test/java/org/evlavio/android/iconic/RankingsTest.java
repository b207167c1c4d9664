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
	@Test
	public void pageSavesTheRankFromItsExtras() {
		// the extras as Finish hands them on
		Intent intent = new Intent()
				.putExtra("org.evlavio.android.iconic.level", "3")
				.putExtra("org.evlavio.android.iconic.points", "30")
				.putExtra("org.evlavio.android.iconic.mode", "2")
				.putExtra("org.evlavio.android.iconic.user", "Ann");
		Rankings rankings = Robolectric.buildActivity(Rankings.class, intent).setup().get();
		WebView page = (WebView) rankings.findViewById(R.id.wv1);
		assertEquals("http://iconic.example/saveRank/2/30/3/Ann/?v=3", shadowOf(page).getLastLoadedUrl());
	}
}
