/*
 * Stand-in for Facebook's AppInviteContent: the invite that AppInviteDialog (a stand-in too) never shows.
 */
package com.facebook.share.model;

public class AppInviteContent {

    public static class Builder {

        public Builder setApplinkUrl(String applinkUrl) {
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent();
        }
    }
}
