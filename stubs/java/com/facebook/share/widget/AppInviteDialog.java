// Stands in for Facebook's app invite dialog: keeps the content last shown.
package com.facebook.share.widget;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static AppInviteContent shown;

    /**
     * This is true once sdkInitialize ran; the SDK checks whether a dialog can be presented.
     */
    public static boolean canShow() { return FacebookSdk.applicationContext != null; }
    public static void show(android.app.Activity activity, AppInviteContent content) { shown = content; }
}
