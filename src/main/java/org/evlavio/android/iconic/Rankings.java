/*
 * Reads the score details passed in the launching intent, builds a ranking-server address from
 * mode, points, level and user, and loads it in a JavaScript-enabled WebView, with image ads shown
 * below. A Runnable field fetches the same server path itself, reads the whole reply into a byte
 * buffer and renders it as HTML in the same WebView.
 */
package org.evlavio.android.iconic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class Rankings extends Activity{

	private Handler mHandler;
	private static final String TAG = "iconic";
	private String points = "", level = "", user = "", mode="";

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		final Intent intent = getIntent();
		// The launching intent must carry extras, since a null bundle would fail on the first get
		// below.
		final Bundle extras = intent.getExtras();
		
		setContentView(R.layout.ranking);
		
		// String.valueOf turns a missing extra into the text "null" instead of throwing, so the
		// address still builds.
		points = String.valueOf(extras.get("org.evlavio.android.iconic.points"));
		level = String.valueOf(extras.get("org.evlavio.android.iconic.level"));
		user = String.valueOf(extras.get("org.evlavio.android.iconic.user"));
		mode = String.valueOf(extras.get("org.evlavio.android.iconic.mode"));
		
		WebView wv = (WebView)findViewById(R.id.wv1);
		wv.getSettings().setJavaScriptEnabled(true);
		// Only user is encoded; mode "easy", points 120, level 3 and user "Ann B" give
		// saveRank/easy/120/3/Ann%20B/?v=3.
		String url = "http://iconic.example/saveRank/"+mode+"/"+points+"/"+level+"/"+Uri.encode(user)+"/?v=3";
		
		wv.loadUrl(url);
		Log.v("url",url);

		mHandler = new Handler();
		GoogleAdView googleAdView = (GoogleAdView) findViewById(R.id.adview);
		AdSenseSpec adSenseSpec = new AdSenseSpec("ca-mb-app-pub-0000000000000000").
				 setCompanyName("Example Games").
		         setAppName("Iconic Memory").
		         setKeywords("android,games,quiz,puzzle,brain+games,intelligence,training,picture+quiz,patterns").
		         setChannel("0000000000").
		         setAdTestEnabled(false).
		         setAdType(AdSenseSpec.AdType.IMAGE);
		googleAdView.showAds(adSenseSpec);

	}
	
	// Submits the score to the ranking server and shows the returned page.
	private Runnable saveRank = new Runnable() {
		public void run() {
			String urlString = "";
			// An empty name becomes "anonymous" so the path keeps its user segment, and the field
			// keeps that value afterwards.
			if("".equals(user)) user="anonymous";
			urlString += "http://iconic.example/saveRank/"+mode+"/"+points+"/"+level+"/"+Uri.encode(user);
        	String result = "";

			URL url = null;
			try {
				url = new URL(urlString);

	        	URLConnection ucon = url.openConnection();
	        	InputStream is = ucon.getInputStream();
	        	BufferedInputStream bis = new BufferedInputStream(is);
	        	
		        ByteArrayBuffer baf = new ByteArrayBuffer(50);      
		        
	        	int current = 0;   
	        	// Reads one byte at a time until -1 marks end of stream, and the buffer grows past
	        	// its starting size of 50.
	        	while((current = bis.read()) != -1){                      
		               baf.append((byte)current);        
		        }

	        	result = new String(baf.toByteArray());

			} catch (MalformedURLException e) {
				alert("X1 . "+e.getMessage());
			} catch (IOException e) {
				alert("X2 . "+e.getMessage());
			}
        	// After an error, result is still empty, so the WebView is given an empty page.
        	WebView wv = (WebView)findViewById(R.id.wv1);
        	wv.loadDataWithBaseURL("fake://why/o/why/is/this/needed",result, "text/html", "utf-8","");
		}
	};

	private void alert(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
}
