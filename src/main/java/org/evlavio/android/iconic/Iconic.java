/*
 * Runs the fullscreen main menu: four buttons start Game with modes 0 to 3, a fifth opens
 * Highscore, and analytics page views and events are recorded along the way. At most once per 12
 * hours a background thread compares a server-published version code with the installed one, and
 * posts an update dialog to the UI thread if the server's is higher. On the fifth and ninth resume
 * it may show a newsletter dialog built from CustomDialogView; its outcome is kept in the
 * preferences "wapostponed" and "wa". While that dialog is open, its e-mail text lives in
 * in_wa_editor and is handed across configuration changes, so onCreate can reopen the dialog with
 * the text restored.
 */
package org.evlavio.android.iconic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class Iconic extends Activity {
	/**
	 * Time of the last update check in milliseconds. It is set when a check starts and written to
	 * preferences only in onPause.
	 */
	private long lastUpdateTime;
	/**
	 * Shared editor created in onCreate and used later by onResume and by every dialog callback,
	 * so onCreate must assign it first.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	// e-mail text of an open newsletter dialog, kept across configuration changes
	private String in_wa_editor = null;
	GoogleAnalyticsTracker tracker;
	
	private Handler mHandler;
	
	/**
	 * A single Thread object per activity instance. A Java thread can be started only once, and
	 * onCreate starts it at most once.
	 */
	private Thread checkUpdate = new Thread() {
    	@Override
    	public void run() {
    		try {
    			URL updateURL = new URL("http://scores.example/update");
    			URLConnection conn = updateURL.openConnection();
    			InputStream is = conn.getInputStream();
    			BufferedInputStream bis = new BufferedInputStream(is);
    			ByteArrayBuffer baf = new ByteArrayBuffer(50);
    			int current = 0;
    			while ((current = bis.read()) != -1) {
    				baf.append((byte) current);
    			}

    			String s = new String(baf.toByteArray());

    			int curVersion = getPackageManager().getPackageInfo("org.evlavio.android.iconic", 0).versionCode;
    			// The body must parse as an integer after trimming. For example, "42\n" gives 42,
    			// and with an installed versionCode of 41 the dialog is posted. Non-numeric text
    			// throws and is caught below, so no dialog appears.
    			int i = Integer.valueOf(s.trim());
    			
    			if(i > curVersion) {
    				// Dialogs must be built on the UI thread, so the dialog is posted through
    				// mHandler instead of being shown here.
    				mHandler.post(showUpdate);  	
    			}
   			 
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    };
    
	private Runnable showUpdate = new Runnable() {
        public void run() {
        	
        	tracker.trackEvent("Dialogs",
                    "UpdateDialogShown", 
                    "Shown", 
                    1);
        	
        	new AlertDialog.Builder(Iconic.this)
        	.setIcon(R.drawable.icon)
        	.setTitle("Update Available")
        	.setMessage("An update for Iconic Memory is available!\n\nOpen Android Market and see the details?")
        	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {

        			// A market: URI searching for this package name, which opens the store listing
        			// on devices that handle such links.
        			Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:org.evlavio.android.iconic"));
        			startActivity(intent);	
        			
        			tracker.trackEvent("Dialogs",
                            "UpdateDialogClicked", 
                            "Clicked", 
                            1);
        		}
        	})
        	.setNegativeButton("No", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        		}
        	})

        	.show();
        } 
    }; 
    
	private void alert(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which is why this call comes
		// before the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.front);

		// Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXX-X", 20, this);
		tracker.trackPageView("/");
		
		mHandler = new Handler();

		Button b1 = (Button) findViewById(R.id.Button01);
		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startGame(0);
			}
		});
		
		Button b2 = (Button) findViewById(R.id.Button02);
		b2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startGame(1);
			}
		});
		
		Button b3 = (Button) findViewById(R.id.Button03);
		b3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startGame(2);
			}
		});
		
		Button b5 = (Button) findViewById(R.id.Button05);
		b5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startGame(3);
			}
		});
		
		Button b4 = (Button) findViewById(R.id.Button04);
		b4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClassName("org.evlavio.android.iconic", "org.evlavio.android.iconic.Highscore");
				startActivity(i);
				
				tracker.trackPageView("/game/highscore");
			}
		});
		
		GoogleAdView googleAdView = (GoogleAdView) findViewById(R.id.adview);

		AdSenseSpec adSenseSpec = new AdSenseSpec("YOUR_ADSENSE_CLIENT_ID")
		    .setCompanyName("Example Studio")
		    .setAppName("Iconic Memory")
		    .setKeywords("android,games,quiz,puzzle,brain+games,intelligence,training,picture+quiz,patterns")
		    .setChannel("YOUR_ADSENSE_CHANNEL_ID")
		    .setAdTestEnabled(false)
		    .setAdType(AdSenseSpec.AdType.IMAGE);

		googleAdView.showAds(adSenseSpec);
		
		editor = getPreferences(MODE_PRIVATE).edit();
		// A non-null value is the e-mail text returned by onRetainNonConfigurationInstance,
		// meaning the newsletter dialog was open before recreation. It is reopened with -1
		// ("Close" caption), and the update check is skipped for that recreation.
		in_wa_editor = (String) getLastNonConfigurationInstance();
		if(in_wa_editor != null) { 
			showWADialog(-1, in_wa_editor);
		} else {
			prefs = getPreferences(MODE_PRIVATE);
			
			// Defaulting to the current time delays the first check. On a first launch, now +
			// 43,200,000 ms (12 h) is not before now, so no check runs, and onPause stores that
			// time.
			lastUpdateTime = prefs.getLong("lastUpdateTime", System.currentTimeMillis());
			if((lastUpdateTime + (12*60*60*1000)) < System.currentTimeMillis()) {
				// The time is recorded before the thread starts, so even a failed check counts
				// toward the 12-hour wait.
				lastUpdateTime = System.currentTimeMillis();
				checkUpdate.start(); 
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		prefs = getPreferences(MODE_PRIVATE);
		
		int resumecount   = prefs.getInt("resumes", 0);
		int wa_postponed  = prefs.getInt("wapostponed", 0);
		boolean hasSubscribedWA = prefs.getBoolean("wa", false);
		
		// The count is read before it is incremented, so counts 4 and 8 are the fifth and ninth
		// resumes. For example, "Remind me later" at count 4 stores wapostponed 1. At count 8, 1 <
		// 2 still holds and the dialog shows again with "Ignore".
		if(!hasSubscribedWA && wa_postponed < 2 && (resumecount == 4 || resumecount == 8))
			showWADialog(wa_postponed, null);
		
		// Incremented on every resume. Once the count passes 8, the check above never matches
		// again.
		editor.putInt("resumes", ++resumecount);
		editor.commit();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
		editor.putLong("lastUpdateTime", lastUpdateTime);
		editor.commit();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Returns "" or the typed text while the dialog is open and null once it has closed. That
		// difference is what onCreate uses to decide whether to reopen the dialog.
		return in_wa_editor;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tracker.stop();
	}
	
	/**
	 * The mode is passed as an int extra, and the page view path embeds it, e.g. mode 2 gives
	 * "/game/mode-2".
	 */
	public void startGame(int mode) {
			Intent i = new Intent(this, Game.class);
			i.putExtra("org.evlavio.android.iconic.mode", mode);
			startActivity(i);
			
			tracker.trackPageView("/game/mode-" + mode);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0,"Feedback / Contact");
        menu.add(0, 1, 1,"About newsletter.example");
        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if(i == 0) {
        	Intent email = new Intent(Intent.ACTION_SEND);
	          email.setType("plain/text");
	          email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"feedback@studio.example"});
	          email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Iconic Memory Feedback");
	          startActivity(Intent.createChooser(email, "Send Mail"));
        } else if(i == 1) {
        	// -1 marks a dialog opened from the menu. Its buttons then store wapostponed 0, and
        	// cancelling stores 2.
        	showWADialog(-1, null);
        }
		 
		return false;         
    }  
	
	/**
	 * times_postponed is -1 for menu or restored dialogs, or the stored wapostponed value (0 or 1)
	 * when onResume opens it. Every outcome derives the new wapostponed from it.
	 */
	private void showWADialog(int times_postponed, String email_preset) {
	    View v = new CustomDialogView(this);
        
        // These ids must match the ones CustomDialogView assigns to its field and Join button.
        EditText e1 = (EditText)v.findViewById(10011);
        Button   b1 = (Button)v.findViewById(10011+1);

        if(email_preset != null) e1.setText(email_preset);
        
        tracker.trackEvent("Dialogs",
                "WADialogShown", 
                "Shown", 
                1);
        
        // 0 gives "Remind me later", -1 gives "Close", and any other value gives "Ignore".
        String b2caption;
        if(times_postponed == 0)
        	b2caption = "Remind me later";
        else if(times_postponed == -1)
        	b2caption = "Close";
        else
        	b2caption = "Ignore";
        	
        final AlertDialog dialog = new AlertDialog.Builder(this)
        					.setTitle("Our Newest Project")
        					.setIcon(R.drawable.label_24)
        					.setView(v)
        					.setPositiveButton("Visit Website", new DialogInterface.OnClickListener() {
	        			             public void onClick(DialogInterface dialog, int whichButton) {
	        			            	 Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsletter.example"));
	        			            	 startActivity(intent);
	        			            	 
	        			            	 // Visiting the website counts as a postponement, just
	        			            	 // like the negative button.
	        			            	 editor.putInt("wapostponed",times_postponed+1);
	        			            	 editor.commit();
	        			            	 in_wa_editor = null;
	        			            	 
	        			            	 tracker.trackEvent("Dialogs",
	        			                         "WADialogShowHomepage", 
	        			                         "Clicks", 
	        			                         1);
	        		         		}
        		         	})
        		         	.setNegativeButton(b2caption, new DialogInterface.OnClickListener() {
        		         		public void onClick(DialogInterface dialog, int whichButton) {
        		         			editor.putInt("wapostponed",times_postponed+1);
        		         			editor.commit();
        		         			in_wa_editor = null;
        		         			
	        		         		tracker.trackEvent("Dialogs",
	        		                         "WADialogPostpone", 
	        		                         "Clicks", 
	        		                         1);
        		         		}
        		         	})
        		         	.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
        		         			// Cancelling adds 3, so the result for -1, 0 or 1 is at least
        		         			// 2. That fails onResume's wapostponed < 2 check and stops
        		         			// future automatic prompts.
        		         			editor.putInt("wapostponed",times_postponed+3);
        		         			editor.commit();
        		         			in_wa_editor = null;
        		         			
	        		         		tracker.trackEvent("Dialogs",
	        		                         "WADialogCancel", 
	        		                         "Cancelled", 
	        		                         1);
        		         		
									}
        		            })
        		         	.create();
		        	
		        // The Join button sits inside the custom view, not among the dialog's own buttons,
		        // so it does not close the dialog by itself. Its handler below calls dismiss
		        // explicitly.
		        dialog.show();
		        
		        // Marks the dialog as open even before any text is typed, so a configuration
		        // change with an empty field still reopens it.
		        if(in_wa_editor == null) in_wa_editor = "";
		        
		        b1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String s = e1.getText().toString();
						if(!s.contains("@") || !s.contains(".")) {
							alert("Please enter a correct email address");
						} else {
							signupWA(s);
							dialog.dismiss();
							// "wa" set to true makes onResume skip the automatic prompt from now
							// on.
							editor.putBoolean("wa", true);
	            			editor.commit();
	            			in_wa_editor = null;
	            			tracker.trackEvent("Dialogs",
					                "WADialogSignedUp", 
					                "Signup", 
					                1);
						}
					}
		        	
		        });
				
		        e1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Only the Done action submits. Returning false in every case leaves the
						// editor's default handling of the action in place.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String s = e1.getText().toString();
							
							if(!s.contains("@") || !s.contains(".")) {
								alert("Please enter a correct email address");
							} else {
								signupWA(s);
								dialog.dismiss();
								in_wa_editor = null;
								editor.putBoolean("wa", true);
	        					editor.commit();
							}
				        }
						return false;
					}
		        });

		        e1.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Mirrors every edit into in_wa_editor, so a configuration change restores
						// exactly what was typed.
						in_wa_editor = e1.getText().toString();
					}
		        	
		        });
	}
	
	/**
	 * Sends a GET with the URL-encoded address on a separate thread and ignores the response.
	 * Failures are only printed.
	 */
	private void signupWA(final String email) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					HttpGet httpget = new HttpGet("http://www.newsletter.example/newsletter/subscribe_iconic.php?email="+URLEncoder.encode(email, "UTF-8"));
					HttpClient httpclient = new DefaultHttpClient();
					httpclient.execute(httpget);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
        };
        t.start();
        
        // The thank-you toast appears right after the thread starts, without waiting for the
        // request to finish or succeed.
        alert("Thanks for subscribing!");
	}
}
