// Stands in for Facebook's game request dialog: sends an app request from the user to each recipient
// in the in-memory graph and reports the recipients on the main thread.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import static com.facebook.GraphRequest.appRequests;
import static com.facebook.GraphRequest.me;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) { this.recipients = recipients; }
        public List<String> getRequestRecipients() { return recipients; }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) { this.callback = callback; }

    /**
     * No dialog is shown here. Every listed recipient gets a request at once, unlike Facebook's
     * dialog, where the user confirms or cancels.
     */
    public void show(GameRequestContent content) {
        Map<String, String> from = Map.of("id", me.optString("id"), "name", me.optString("name"));
        for (String to : content.recipients) {
            appRequests.add(new JSONObject(Map.of("id", UUID.randomUUID().toString(), "from", from,
                "to", Map.of("id", to), "message", content.message)));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Result(content.recipients)));
    }
}
