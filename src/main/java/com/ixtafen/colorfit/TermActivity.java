/*
 * Screen that shows the terms of service by loading a bundled HTML page from the app's assets into
 * a WebView.
 */
package com.ixtafen.colorfit;

import android.os.Bundle;
import android.webkit.WebView;

import com.ew.coloring.princess.R;

public class TermActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/html/termsofservice.html");
    }
}
