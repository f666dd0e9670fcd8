// Stands in for Facebook's LoginManager: login is an activity started for a result, which comes back
// (extra "access_token" or "error") through the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final int REQUEST_CODE = 0xfb01;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() { return instance; }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.handlers.put(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra("error");
            String token = data == null ? null : data.getStringExtra("access_token");
            if (error == null && resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (error == null && token != null) {
                // The expiry is fixed at 60 days from now (60 × 86,400,000 ms). A real token's
                // expiry comes from Facebook.
                AccessToken.setCurrentAccessToken(new AccessToken(token, new Date(System.currentTimeMillis() + 60 * 86400000L)));
                callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
            } else {
                callback.onError(new FacebookException(error != null ? error : "no access token"));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.LOGIN")
            .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /**
     * Only the token is cleared here. Facebook's logOut also clears the current Profile.
     */
    public void logOut() { AccessToken.setCurrentAccessToken(null); }
}
