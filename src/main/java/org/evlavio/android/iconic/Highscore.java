/*
 * Shows a three-tab screen, labelled Crazy, Hard and Medium, whose layout holds three WebViews.
 * Each WebView loads a different server highscore page (/highscore/1, /2, /3). Links followed
 * inside those pages stay in the same WebView through InsideWebViewClient. The options menu offers
 * one item that opens the studio website in an external viewer.
 */
package org.evlavio.android.iconic;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TabHost;

public class Highscore extends TabActivity {
	TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscore);

		// the TabHost that holds the tabs
		mTabHost = getTabHost();
		
		WebView wv2 = (WebView)this.findViewById(R.id.wv2);
		WebView wv1 = (WebView)this.findViewById(R.id.wv1);
		WebView wv3 = (WebView)this.findViewById(R.id.wv3);
		
		wv2.getSettings().setJavaScriptEnabled(true);  
		wv2.setWebViewClient(new InsideWebViewClient());  
		// JavaScript is enabled per view, and each view gets its own client so that link clicks
		// stay inside it.
		wv2.loadUrl("http://scores.example/highscore/1");
		
		wv1.getSettings().setJavaScriptEnabled(true);  
		wv1.setWebViewClient(new InsideWebViewClient());  
		wv1.loadUrl("http://scores.example/highscore/2");
		
		wv3.getSettings().setJavaScriptEnabled(true);  
		wv3.setWebViewClient(new InsideWebViewClient());  
		wv3.loadUrl("http://scores.example/highscore/3");
		
		mTabHost.addTab(mTabHost.newTabSpec("tab_test0").setIndicator("Crazy").setContent(R.id.ll3));
		mTabHost.addTab(mTabHost.newTabSpec("tab_test1").setIndicator("Hard").setContent(R.id.ll1));
		mTabHost.addTab(mTabHost.newTabSpec("tab_test2").setIndicator("Medium").setContent(R.id.ll2));
		// Tab 0 is the first one added, "Crazy", backed by container ll3.
		mTabHost.setCurrentTab(0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 0, 0,"Visit www.studio.example");
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if(i == 0) {
        	Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
        	startActivity(intent);
        }
		 
		return false;         
    }  
	
	/**
	 * Returning true after calling loadUrl makes the WebView itself handle the navigation, instead
	 * of passing the link to another app.
	 */
	private class InsideWebViewClient extends   WebViewClient {
	    
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view,   String url) {
	     view.loadUrl(url);
	     
	     return true;
	    }
	}

}
