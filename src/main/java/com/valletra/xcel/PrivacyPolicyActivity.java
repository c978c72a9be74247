/*
 * Shows the app's privacy policy in an embedded WebView under a header themed by UTILITIES
 * colours. It offers a close button and a button that opens the same page in an external app. It
 * also hosts a banner ad through ACTIONS: the ad is set up in onCreate, then paused, resumed and
 * destroyed in step with the activity lifecycle.
 */
package com.valletra.xcel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

public class PrivacyPolicyActivity extends AppCompatActivity {
    WebView webView;
    private TextView title;
    private Button close;
    private Button browser;
    CardView header;
    ConstraintLayout background;
    ACTIONS actions;
    UTILITIES utils;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        utils=new UTILITIES();
        adView = findViewById(R.id.privacy_activiy_ads_container);
        actions=new ACTIONS(this);
        // The ad is set up as soon as its container is found, before the other views are styled.
        actions.initActivityBannerAds(this,adView);
        title=findViewById(R.id.privacy_activity_title);
        close=findViewById(R.id.privacy_activity_close);
        browser=findViewById(R.id.privacy_activity_browser);
        header=findViewById(R.id.privacy_activity_header);
        background=findViewById(R.id.privacy_background);
        // Header, title, close button and background all take their colours from UTILITIES, so the
        // page follows the app's current theme.
        header.setCardBackgroundColor(utils.getDominantColor(this));
        title.setTextColor(utils.getTextColor(this));
        close.setBackground(utils.themeAccentImage(PrivacyPolicyActivity.this,R.drawable.ic_remove));
        browser.setTextColor(utils.getTextColor(this));
        utils.setBackground(this,background);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        browser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example/music/privacy-policy"));
                // A chooser is shown so the user picks which app opens the page, even if a default
                // browser is set.
                startActivity(Intent.createChooser(intent,"Open using"));
            }
        });
        webView = findViewById(R.id.privacy);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on so scripted parts of the policy page can run in the embedded
        // view.
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of sending it to
        // an external browser.
        WebViewClient webViewClient = new WebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.loadUrl("https://policy-site.example/music/privacy-policy");
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The ad is paused and resumed alongside the activity so it does no work while the screen
        // is hidden.
        actions.pauseAds(adView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        actions.resumeAds(adView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is released when the activity goes away, ending the lifecycle begun in onCreate.
        actions.destoryAds(adView);
    }
}
