// Stands in for Facebook's entry point: keeps the application context it is initialized with.
package com.facebook;

public class FacebookSdk {
    public static android.content.Context applicationContext;

    public static void sdkInitialize(android.content.Context context) { applicationContext = context; }
}
