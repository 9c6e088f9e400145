package com.galnono.android.galnono;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * The in-app player for network audio and video: plays the intent's URL.
 */
public class FooPlayerProxy extends Activity {
    VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        if (getIntent() != null && getIntent().getData() != null) {
            video.setVideoURI(getIntent().getData());
            video.start();
        }
    }

    @Override
    protected void onDestroy() {
        video.stopPlayback();
        super.onDestroy();
    }
}
