package com.ixtafen.colorfit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Base of the app's screens: Fresco is started before any of them inflates a SimpleDraweeView.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getApplicationContext());
        }
        super.onCreate(savedInstanceState);
    }
}
