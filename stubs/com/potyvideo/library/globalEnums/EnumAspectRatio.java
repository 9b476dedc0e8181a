// Stand-in for AndExoPlayer's aspect ratios (not served here).
package com.potyvideo.library.globalEnums;

public enum EnumAspectRatio {
    ASPECT_MATCH
}
