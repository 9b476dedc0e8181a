// Stand-in for the Facebook SDK's ShareVideoContent (the SDK needs an app id we may not make).
package com.facebook.share.model;

public class ShareVideoContent {
    /**
     * A public field here; the SDK reads it through getVideo().
     */
    public final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
