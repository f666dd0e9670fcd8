// Stands in for Facebook's app invite content: the app link.
package com.facebook.share.model;

public class AppInviteContent {
    public String applinkUrl;

    public static class Builder {
        private final AppInviteContent content = new AppInviteContent();

        public Builder setApplinkUrl(String applinkUrl) { content.applinkUrl = applinkUrl; return this; }
        public AppInviteContent build() { return content; }
    }
}
