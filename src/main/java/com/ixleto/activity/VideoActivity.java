/*
 * Plays the bundled intro video with standard media controls and resumes from the last saved
 * position. onCreate binds the VideoView and restores the position that onSaveInstanceState stored
 * under the same key. initVideo then seeks to that position and starts playback.
 */
package com.ixleto.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixleto.R;

public class VideoActivity extends Activity {
    @Bind(R.id.view_player) VideoView videoPlayer;

    private static final String uri = "android.resource://com.ixleto/raw/intro";
    private static final String VIDEO_STOP = "stopVideo";

    /**
     * Position in milliseconds, as returned by getCurrentPosition. It is 0 on a fresh start
     * because no saved state exists then.
     */
    private int playbackPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);
        if(savedInstanceState != null) {
            playbackPosition = savedInstanceState.getInt(VIDEO_STOP);
        }

        initVideo();
        super.onCreate(savedInstanceState);
    }

    private void initVideo() {
        MediaController mediaController = new MediaController(this);
        // The URI is built from the runtime package name and the raw resource id, so it follows
        // the installed package.
        videoPlayer.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
        videoPlayer.setMediaController(mediaController);
        videoPlayer.requestFocus();
        // Seeking before start resumes a rotated or recreated activity where it left off rather
        // than from the beginning.
        videoPlayer.seekTo(playbackPosition);
        videoPlayer.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(VIDEO_STOP, videoPlayer.getCurrentPosition());
        super.onSaveInstanceState(outState);
    }
}
