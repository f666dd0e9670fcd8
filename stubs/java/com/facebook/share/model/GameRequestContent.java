// Stands in for Facebook's game request content: title, message and recipient ids.
package com.facebook.share.model;

import java.util.List;

public class GameRequestContent {
    public String title;
    public String message;
    public List<String> recipients;

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setTitle(String title) { content.title = title; return this; }
        public Builder setMessage(String message) { content.message = message; return this; }
        public Builder setRecipients(List<String> recipients) { content.recipients = recipients; return this; }
        public GameRequestContent build() { return content; }
    }
}
