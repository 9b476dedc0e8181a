// Stand-in for AndExoPlayer's player view (not served here): plays a file with android.media.MediaPlayer
// on a SurfaceView and reports to its ExoPlayerCallBack.
package com.potyvideo.library;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.potyvideo.library.globalEnums.EnumAspectRatio;
import com.potyvideo.library.globalInterfaces.ExoPlayerCallBack;

public class AndExoPlayerView extends SurfaceView implements SurfaceHolder.Callback {
    public final MediaPlayer player = new MediaPlayer();
    public EnumAspectRatio aspectRatio = EnumAspectRatio.ASPECT_MATCH;
    public boolean showFullScreen;
    private ExoPlayerCallBack callBack;
    private boolean prepared;

    public AndExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            if (callBack != null) callBack.onStartPlayVideo();
        });
        player.setOnCompletionListener(mp -> {
            if (callBack != null) callBack.onCompletePlayVideo();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (callBack != null) callBack.onErrorPlayVideo(what);
            return true;
        });
    }

    public void setSource(String path) {
        prepared = false;
        try {
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e("AndExoPlayerView", "Cannot play " + path, e);
            if (callBack != null) callBack.onErrorPlayVideo(MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }

    public void setShowFullScreen(boolean showFullScreen) {
        // Only stored: no full-screen control is shown, and this view never calls onFullScreen or
        // onRepeat.
        this.showFullScreen = showFullScreen;
    }

    public void setAspectRatio(EnumAspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        // The ratio is stored, but this view never reads it when measuring, so the picture is not
        // resized as in the library.
        requestLayout();
    }

    public void setExoPlayerCallBack(ExoPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void pausePlayer() {
        if (isPlaying()) player.pause();
    }

    public void stopPlayer() {
        if (prepared) player.stop();
        prepared = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            player.setDisplay(holder);
        } catch (RuntimeException e) {
            Log.e("AndExoPlayerView", "No display for the player", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
