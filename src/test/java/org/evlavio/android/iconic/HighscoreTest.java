/*
 * Checks the Highscore screen under Robolectric: the label and content of each of its three tabs,
 * the page each web view loads, and the site its menu opens.
 */
package org.evlavio.android.iconic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {
	@Test
	public void tabsShowHighscorePagesCrazyFirst() {
		Highscore highscore = Robolectric.buildActivity(Highscore.class).setup().get();
		TabHost tabs = highscore.getTabHost();
		assertEquals(0, tabs.getCurrentTab());
		String[] labels = { "Crazy", "Hard", "Medium" };
		// Tab order Crazy, Hard, Medium maps to the layouts ll3, ll1 and ll2.
		int[] pages = { R.id.ll3, R.id.ll1, R.id.ll2 };
		for(int tab = 0; tab < 3; tab++) {
			tabs.setCurrentTab(tab);
			TabHost.TabSpec spec = shadowOf(tabs).getCurrentTabSpec();
			assertEquals(labels[tab], shadowOf(spec).getIndicatorLabel());
			assertEquals(pages[tab], shadowOf(spec).getContentViewId());
		}

		// Indexed by mode - 1: mode 1 loads into wv2, mode 2 into wv1 and mode 3 into wv3, each
		// page ending with its mode number.
		int[] ids = { R.id.wv2, R.id.wv1, R.id.wv3 };
		for(int mode = 1; mode <= 3; mode++) {
			WebView page = (WebView) highscore.findViewById(ids[mode - 1]);
			assertEquals("http://scores.example/highscore/" + mode, shadowOf(page).getLastLoadedUrl());
		}
	}

	@Test
	public void menuOpensStudioSite() {
		Highscore highscore = Robolectric.buildActivity(Highscore.class).setup().get();
		// Item 0 of the options menu opens the studio's site with a view intent.
		shadowOf(highscore).clickMenuItem(0);
		Intent site = shadowOf(highscore).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.studio.example", site.getDataString());
	}
}
