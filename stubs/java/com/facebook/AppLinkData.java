// Stands in for Facebook's AppLinkData: the install's deferred link (set by a test), fetched once.
package com.facebook;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    public static AppLinkData deferred;
    private final Uri targetUri;

    public AppLinkData(Uri targetUri) { this.targetUri = targetUri; }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    /**
     * The context is ignored here. The answer comes from the deferred field, not from Facebook's
     * servers.
     */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        AppLinkData data = deferred;
        deferred = null;
        new Handler(Looper.getMainLooper()).post(() -> handler.onDeferredAppLinkDataFetched(data));
    }

    public Uri getTargetUri() { return targetUri; }
}
