package org.videolan.vlc.listener;

/**
 * Declares no methods, so implementing it adds no obligations.
 */
public interface FullScreenListener {
}
