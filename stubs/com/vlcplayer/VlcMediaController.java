// Stand-in for the VLC player library's media controller (not served here): joins the controller bar
// to the view's player; a tap on the video pauses or resumes it.
package com.vlcplayer;

import android.view.View;

import org.videolan.vlc.listener.FullScreenListener;

public class VlcMediaController {
    public final VlcControllerView controller;
    public final VlcVideoPlayer mediaPlayer;
    public FullScreenListener fullScreenListener;

    public VlcMediaController(VlcControllerView controllerView, VlcVideoView videoView) {
        this.controller = controllerView;
        this.mediaPlayer = videoView.videoMediaLogic;
    }

    void toggle() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            controller.show();
        } else {
            mediaPlayer.start();
            controller.hide();
        }
    }
}
