// Stand-in for the VLC player library (not served here): plays a file with android.media.MediaPlayer.
package com.vlcplayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.util.Log;
import android.view.SurfaceHolder;

public class VlcVideoPlayer {
    public final MediaPlayer mMediaPlayer = new MediaPlayer();
    public MediaPlayer.OnVideoSizeChangedListener videoSizeChange;
    private boolean prepared;
    private float speed = 1f;

    public VlcVideoPlayer() {
        mMediaPlayer.setLooping(true);
        mMediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (videoSizeChange != null) videoSizeChange.onVideoSizeChanged(mp, width, height);
        });
        mMediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            applySpeed();
            mp.start();
        });
    }

    void setDisplay(SurfaceHolder holder) {
        try {
            mMediaPlayer.setDisplay(holder);
        } catch (RuntimeException e) {
            Log.e("VlcVideoPlayer", "No display for the player", e);
        }
    }

    /** Plays the file from its start, looping. */
    public void startPlay(String path) {
        prepared = false;
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("VlcVideoPlayer", "Cannot play " + path, e);
        }
    }

    public boolean isPrepare() {
        return prepared;
    }

    public boolean isPlaying() {
        return prepared && mMediaPlayer.isPlaying();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (prepared) applySpeed();
    }

    private void applySpeed() {
        try {
            PlaybackParams params = mMediaPlayer.getPlaybackParams();
            mMediaPlayer.setPlaybackParams((params == null ? new PlaybackParams() : params).setSpeed(speed));
        } catch (RuntimeException e) {
            Log.e("VlcVideoPlayer", "Speed " + speed + " not supported", e);
        }
    }

    public void pause() {
        if (isPlaying()) mMediaPlayer.pause();
    }
}
