// Stand-in for the VLC player library's video view (not served here): a SurfaceView that shows a
// VlcVideoPlayer.
package com.vlcplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VlcVideoView extends SurfaceView implements SurfaceHolder.Callback {
    public VlcVideoPlayer videoMediaLogic = new VlcVideoPlayer();
    public VlcMediaController mediaListenerEvent;

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setMediaListenerEvent(VlcMediaController controller) {
        this.mediaListenerEvent = controller;
    }

    public void setSpeed(float speed) {
        videoMediaLogic.setSpeed(speed);
    }

    public boolean isPlaying() {
        return videoMediaLogic.isPlaying();
    }

    public void onStop() {
        videoMediaLogic.pause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        videoMediaLogic.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        videoMediaLogic.setDisplay(null);
    }
}
