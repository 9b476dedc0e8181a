// Stand-in for AndExoPlayer's callback (not served here).
package com.potyvideo.library.globalInterfaces;

public interface ExoPlayerCallBack {
    void onCompletePlayVideo();

    void onErrorPlayVideo(int error);

    void onStartPlayVideo();

    void onFullScreen();

    void onRepeat();
}
