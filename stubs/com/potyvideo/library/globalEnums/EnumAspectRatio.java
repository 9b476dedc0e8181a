// Stand-in for AndExoPlayer's aspect ratios (not served here).
package com.potyvideo.library.globalEnums;

public enum EnumAspectRatio {
    ASPECT_1_1, ASPECT_16_9, ASPECT_4_3, ASPECT_MATCH, ASPECT_MP3
}
