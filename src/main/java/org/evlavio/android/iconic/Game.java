/*
 * Runs one memory game on a 4x4 grid of framework menu icons, one round at a time. onCreate builds
 * the grid and starts the first round. startRound fills board with a few icons and posts
 * hideIcons, which blanks the grid after a time set by the mode and asks where one icon was. tap
 * compares the touched cell with the asked one: a right answer adds points and starts a larger
 * round, while a wrong one hands level, points and mode to Finish and closes the game. Taps count
 * only while asked holds a cell.
 */
package org.evlavio.android.iconic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Game extends Activity {
	/**
	 * Sixteen icons, one per cell, so a full board uses each icon exactly once.
	 */
	private static final int[] ICONS = {
		android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_agenda,
		android.R.drawable.ic_menu_call, android.R.drawable.ic_menu_camera,
		android.R.drawable.ic_menu_compass, android.R.drawable.ic_menu_crop,
		android.R.drawable.ic_menu_delete, android.R.drawable.ic_menu_edit,
		android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_help,
		android.R.drawable.ic_menu_manage, android.R.drawable.ic_menu_mapmode,
		android.R.drawable.ic_menu_rotate, android.R.drawable.ic_menu_save,
		android.R.drawable.ic_menu_search, android.R.drawable.ic_menu_share
	};
	// how long the icons stay, for modes 0 to 3
	private static final int[] SHOW_TIME = { 3000, 2000, 1000, 500 };

	/**
	 * Index into SHOW_TIME, read from the launching intent with 0 as the default; a value outside
	 * 0 to 3 makes startRound throw when it posts hideIcons.
	 */
	private int mode;
	/**
	 * Starts at 1; each round shows level + 2 icons, capped at 16, so level 1 shows 3.
	 */
	private int level = 1;
	private int points = 0;

	// icon of each cell this round, 0 where there is none
	private int[] board;
	// the cell asked for, -1 while the icons are shown
	private int asked = -1;

	/**
	 * Cell views by index row * 4 + column, filled in onCreate before the first round.
	 */
	private ImageView[] cells = new ImageView[16];
	private Handler mHandler;

	/**
	 * Runs once per round, SHOW_TIME[mode] ms after startRound posts it.
	 */
	private Runnable hideIcons = new Runnable() {
		public void run() {
			List<Integer> shown = new ArrayList<Integer>();
			for(int i = 0; i < 16; i++) {
				cells[i].setImageDrawable(null);
				if(board[i] != 0) shown.add(i);
			}
			// The list is never empty, since level starts at 1 and every round places at least
			// three icons; Math.random() times the size, cut to int, gives an index from 0 to size
			// - 1.
			asked = shown.get((int) (Math.random() * shown.size()));

			ImageView question = (ImageView) findViewById(R.id.ImageView01);
			question.setImageResource(board[asked]);

			TextView t2 = (TextView) findViewById(R.id.TextView02);
			t2.setText("Where was this?");
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		mode = getIntent().getIntExtra("org.evlavio.android.iconic.mode", 0);
		mHandler = new Handler();

		TableLayout table = (TableLayout) findViewById(R.id.TableLayout01);
		for(int r = 0; r < 4; r++) {
			TableRow row = new TableRow(this);
			for(int c = 0; c < 4; c++) {
				// Final so each listener keeps its own index; row 2, column 1 is cell 9.
				final int cell = r * 4 + c;
				cells[cell] = new ImageView(this);
				cells[cell].setMinimumHeight(72);
				cells[cell].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						tap(cell);
					}
				});
				row.addView(cells[cell]);
			}
			table.addView(row);
		}

		startRound();
	}

	private void startRound() {
		// Reset first so that taps made while the icons are shown are ignored by tap.
		asked = -1;

		List<Integer> places = new ArrayList<Integer>();
		List<Integer> icons = new ArrayList<Integer>();
		for(int i = 0; i < 16; i++) {
			places.add(i);
			icons.add(ICONS[i]);
		}
		// Places and icons are shuffled apart, so pairing the first n of each puts n different
		// icons on n different random cells.
		Collections.shuffle(places);
		Collections.shuffle(icons);

		// A fresh array, so every cell starts at 0, the blank mark; Android resource ids are never
		// 0.
		board = new int[16];
		// Level 5 fills 7 cells; from level 14 on, all 16 are filled.
		for(int i = 0; i < Math.min(level + 2, 16); i++)
			board[places.get(i)] = icons.get(i);
		for(int i = 0; i < 16; i++) {
			if(board[i] != 0)
				cells[i].setImageResource(board[i]);
			else
				cells[i].setImageDrawable(null);
		}

		// Clears the last round's question before the new icons are shown.
		ImageView question = (ImageView) findViewById(R.id.ImageView01);
		question.setImageDrawable(null);

		TextView t1 = (TextView) findViewById(R.id.TextView01);
		t1.setText("Level "+level+" - "+points+" points");

		TextView t2 = (TextView) findViewById(R.id.TextView02);
		t2.setText("");

		mHandler.postDelayed(hideIcons, SHOW_TIME[mode]);
	}

	private void tap(int cell) {
		// Ignores taps while the icons are shown and after a wrong tap.
		if(asked < 0) return;

		if(cell == asked) {
			// Points are added before level rises: winning at level 1 gives 10, at level 3 gives
			// 30.
			points += 10 * level;
			level++;
			startRound();
		} else {
			// Set before Finish starts, so further taps do nothing while the game closes.
			asked = -1;

			Intent i = new Intent(this, Finish.class);
			i.putExtra("org.evlavio.android.iconic.level", level);
			i.putExtra("org.evlavio.android.iconic.points", points);
			i.putExtra("org.evlavio.android.iconic.mode", mode);
			startActivity(i);

			// Removes Game from the back stack, so back does not return to the lost round.
			finish();
		}
	}
}
