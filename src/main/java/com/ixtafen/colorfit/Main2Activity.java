/*
 * Shows the activity_main2 layout and changes a clicked ImageView's drawable level on each click.
 * onClick casts the clicked view, so it may only be wired to ImageViews.
 */
package com.ixtafen.colorfit;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import util.Logger;

import com.ew.coloring.princess.R;

public class Main2Activity extends AppCompatActivity {

    /**
     * The level to apply on the next click; it always stays in the range 1 to 3.
     */
    int imageLevel = 1;
    /**
     * Levels shown on successive clicks are 1, 2, 3, 1, 2, 3, …
     */
    public void onClick(View view) {
        ImageView iv = (ImageView) view;
        iv.setImageLevel(imageLevel);
        Logger.error("level " + imageLevel);
        // Resetting to 0 just before the increment makes the level that follows 3 be 1.
        if (imageLevel == 3) {
            imageLevel = 0;
        }
        imageLevel++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
}
