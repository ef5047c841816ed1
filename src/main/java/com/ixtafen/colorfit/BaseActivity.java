package com.ixtafen.colorfit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Base of the app's screens: Fresco is started before any of them inflates a SimpleDraweeView.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so views inflated while the base class restores state
        // can already use Fresco. The check keeps one setup per process, whichever screen starts
        // first.
        if (!Fresco.hasBeenInitialized()) {
            // Java memory and the platform decoder: Fresco's native libraries are not loaded here.
            Fresco.initialize(getApplicationContext(), ImagePipelineConfig.newBuilder(getApplicationContext())
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .experiment().setNativeCodeDisabled(true)
                    .build());
        }
        super.onCreate(savedInstanceState);
    }
}
