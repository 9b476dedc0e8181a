package org.videolan.vlc.listener;

/**
 * Told when the player enters or leaves full screen.
 */
public interface FullScreenListener {
    void Fullscreen(boolean fullscreen);
}
