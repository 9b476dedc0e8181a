// Stand-in for the VLC player library's media controller (not served here): joins the controller bar
// to the view's player.
package com.vlcplayer;

import org.videolan.vlc.listener.FullScreenListener;

public class VlcMediaController {
    public final VlcControllerView controller;
    public final VlcVideoPlayer mediaPlayer;
    public FullScreenListener fullScreenListener;

    public VlcMediaController(VlcControllerView controllerView, VlcVideoView videoView) {
        this.controller = controllerView;
        this.mediaPlayer = videoView.videoMediaLogic;
    }
}
