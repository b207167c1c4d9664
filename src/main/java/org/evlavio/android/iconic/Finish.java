/*
 * Shows the end-of-game screen with the level and points taken from the intent extras. It fetches
 * the player's world rank on a worker thread (checkRank) and posts the result back to the UI
 * thread through mHandler (displayRank). onPause saves the rank and a timestamp to this activity's
 * preferences. onResume reuses that saved rank if the screen comes back within 5 seconds;
 * otherwise it fetches again, except in mode "0", which hides all rank and submit controls.
 * Submitting a name forwards level, points, mode and user to Rankings and closes this screen.
 */
package org.evlavio.android.iconic;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Finish extends Activity {
	private static final String TAG = "iconic";

	private String points = "";
	private String level = "";
	private String mode = "";
	
	private String rank = "";
	
	private Handler mHandler;
	
	/**
	 * Runs on a background thread and reads the whole response one byte at a time into a growable
	 * buffer. Any malformed URL or I/O failure is swallowed, which leaves dirResult as "".
	 */
	private Runnable checkRank = new Runnable() {
    	@Override
    	public void run() {
    		String url = "http://scores.example/getRank/"+mode+"/"+points+"/?v=3";
    		
			String dirResult = "";

			URL rankURL;

			try {
				rankURL = new URL(url);
				URLConnection conn = rankURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				// Convert the Bytes read to a String.
				dirResult = new String(baf.toByteArray());

			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
			
			// rank is assigned here on the worker thread and then read on the UI thread by the
			// posted displayRank.
			rank  = dirResult;
			
    	    // Views may only be touched on the UI thread, so the display step goes through the
    	    // Handler that onCreate created on that thread.
    	    mHandler.post(displayRank);       
    	}
    };
    
    private Runnable displayRank = new Runnable() {
        public void run() {
        	
        	TextView t4 = (TextView) findViewById(R.id.TextView04);
        	
        	// The "" literal left by a failed request selects the error text. Otherwise the
        	// server's text is shown as the rank, and the left padding shrinks from the 60 set in
        	// onCreate to 40.
        	if(rank == "")
        		t4.setText("Could not reach the server.");
        	else {
        		t4.setText("You're # "+rank+" in the world rankings!");
        		t4.setPadding(40, 0, 0, 0);
        	}
        }
    };
	
	private void alert(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish);
		
		mHandler = new Handler();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		Intent intent    = getIntent();
		Bundle extras    = intent.getExtras(); 
		
		TextView t2 = (TextView) findViewById(R.id.TextView02);
		t2.setText("You've reached Level "+extras.get("org.evlavio.android.iconic.level")+" with");
		
		TextView t3 = (TextView) findViewById(R.id.TextView03);
		t3.setText(extras.get("org.evlavio.android.iconic.points")+" points!!");
		
		// String.valueOf turns an extra of any type into text. A missing key yields the string
		// "null" rather than throwing.
		points  	= String.valueOf(extras.get("org.evlavio.android.iconic.points"));
		level		= String.valueOf(extras.get("org.evlavio.android.iconic.level"));
		mode		= String.valueOf(extras.get("org.evlavio.android.iconic.mode"));
		
		TextView t4 = (TextView) findViewById(R.id.TextView04);
		t4.setPadding(60,0,0,0);
		
		
		EditText t1 = (EditText) findViewById(R.id.EditText01);
		
		// Prefills the name last saved by submitRank, or leaves the field empty on first use.
		t1.setText(prefs.getString("lastusername", ""));
		
		t1.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
				// Enter submits and is consumed, so no newline reaches the field. Every other key
				// falls through to normal handling.
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					submitRank();
					return true;
				}
				return false;
			}
		});
		
		Button b1 = (Button) findViewById(R.id.Button01);
		b1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submitRank();
				
			}
		});
		
		Button b2 = (Button) findViewById(R.id.Button02);
		b2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				// Relaunches the main menu by explicit class name, then finishes so this screen is
				// not left on the back stack.
				i.setClassName("org.evlavio.android.iconic", "org.evlavio.android.iconic.Iconic");
				startActivity(i);
				
				finish();
				
			}
		});
	}
	
	/**
	 * The raw text, even blank, is saved before the "anonymous" substitution. A blank field
	 * therefore stays blank next time instead of showing "anonymous".
	 */
	private void submitRank() {
		EditText e1 = (EditText) findViewById(R.id.EditText01);
		
		String u = e1.getText().toString();
		
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putString("lastusername", u);
		editor.commit();
		
		// For example, "   " trims to length 0 and is sent as "anonymous", while " bob " is sent
		// untrimmed.
		if(u.trim().length() == 0) u = "anonymous";
		
		// Disables the field so no further input is taken while the Rankings screen is being
		// launched.
		e1.setEnabled(false);
		
		Intent i = new Intent();
		i.setClassName("org.evlavio.android.iconic", "org.evlavio.android.iconic.Rankings");
		i.putExtra("org.evlavio.android.iconic.level", level);
		i.putExtra("org.evlavio.android.iconic.points",points);
		i.putExtra("org.evlavio.android.iconic.mode",mode);
		i.putExtra("org.evlavio.android.iconic.user",u);
		startActivity(i);
		finish();
	}
	
	/**
	 * Saves the current rank together with the pause time. onResume uses the pair to tell a brief
	 * interruption from a fresh visit.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putString("rank", rank);
		editor.putLong("time", System.currentTimeMillis());
		editor.commit();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		TextView t4 = (TextView) findViewById(R.id.TextView04);
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// A value of -1 means nothing was stored yet. For example, a pause at time T followed by a
		// resume at T+3000 gives 3000 < 5000, so the stored rank is reused.
		long t = prefs.getLong("time", -1);
		
		// resumed shortly after pausing: reuse the stored rank
		if(t > 0 && (System.currentTimeMillis() - t) < 5000) {
			rank = prefs.getString("rank", "");
			
			t4.setTextColor(Color.WHITE);
			// If the stored rank is empty, a new fetch starts. Meanwhile the line below shows
			// "You're #  in the world rankings!" with no number until displayRank replaces it.
			if(rank == "") new Thread(checkRank).start();
			t4.setText("You're # "+rank+" in the world rankings!");
			t4.setPadding(40, 0, 0, 0);
			
			
		} else {
			// Mode "0" hides the rank line, name field, submit button and TextView05, and starts
			// no fetch.
			if(mode.equals("0")) {
				t4.setVisibility(TextView.INVISIBLE);
				
				Button b1 = (Button) findViewById(R.id.Button01);
				b1.setVisibility(Button.INVISIBLE);
				
				EditText e1 = (EditText) findViewById(R.id.EditText01);
				e1.setVisibility(EditText.INVISIBLE);
				
				TextView t5 = (TextView) findViewById(R.id.TextView05);
				t5.setVisibility(TextView.INVISIBLE);
			} else {
				t4.setTextColor(Color.WHITE);
				new Thread(checkRank).start();
			}
		}
	}
}
