/*
 * Shows the privacy policy page bundled with the app in a full-screen WebView.
 */
package com.ixtafen.colorfit;

import android.os.Bundle;
import android.webkit.WebView;

import com.ew.coloring.princess.R;

public class PrivateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        WebView webView = findViewById(R.id.webView);
        // The page is loaded from the app's assets folder, so it works offline.
        webView.loadUrl("file:///android_asset/html/privacypolicy.html");
    }
}
