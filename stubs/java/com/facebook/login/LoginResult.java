// Stands in for Facebook's LoginResult: the token a login got.
package com.facebook.login;

public class LoginResult {
    public final com.facebook.AccessToken accessToken;

    LoginResult(com.facebook.AccessToken accessToken) { this.accessToken = accessToken; }
}
