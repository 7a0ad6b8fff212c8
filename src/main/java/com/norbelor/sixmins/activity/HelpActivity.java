/*
 * Shows the bundled help page from the app assets in a WebView with JavaScript enabled. A banner
 * ad below it becomes visible only after it loads, and only when numOpenApp is above 1. The back
 * button closes the screen with a slide animation.
 */
package com.norbelor.sixmins.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.norbelor.sixmins.R;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // init admob
        final AdView bAdView = (AdView) findViewById(R.id.b_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bAdView.loadAd(adRequest);
        bAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Until this runs, the banner keeps the visibility set in the layout.
                if (numOpenApp > 1) {
                    bAdView.setVisibility(View.VISIBLE);
                }
                super.onAdLoaded();
            }

        });

        ImageButton btnBack = (ImageButton) findViewById(R.id.help_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition comes right after finish, so the exit uses the slide
                // animations instead of the default.
                HelpActivity.this.finish();
                HelpActivity.this.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl("file:///android_asset/help.html");
        // JavaScript is switched on after loadUrl is called.
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
