/*
 * Shows a rules page bundled as an HTML asset in a WebView, with a spinner until the page finishes
 * loading, a banner ad and a back button that closes the screen with a slide animation.
 */
package com.norbelor.sixmins.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.sixmins.R;

public class RulesActivity extends BaseActivity {
	
	ProgressBar loading; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules);
		
		AdView bAdView = (AdView)this.findViewById(R.id.b_adView);
		bAdView.loadAd(new AdRequest.Builder().build());
		bAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only when numOpenApp is at least 1.
                if (numOpenApp >= 1) {
                	bAdView.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }
		});
		
		ImageButton btnBack = (ImageButton)findViewById(R.id.rules_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
			}
		});
		
		loading = (ProgressBar)findViewById(R.id.loading);
		// The spinner stays visible until onPageFinished below hides it.
		loading.setVisibility(View.VISIBLE); 

		// here WebView is used to display .html file data by loading .html file in it. 
		WebView web = (WebView) findViewById(R.id.rules_webview); 
		web.loadUrl("file:///android_asset/5 Speaking Rules you need to know.html"); 
		WebSettings webSettings = web.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 

		web.setWebViewClient(new WebViewClient() { 
			@Override
			public void onPageFinished(WebView view, String url) { 
		      super.onPageFinished(view, url);
		      loading.setVisibility(View.GONE); 
		    } 
		});
		
	}
}
