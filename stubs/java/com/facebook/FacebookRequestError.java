// Stands in for Facebook's error of a failed Graph request.
package com.facebook;

public class FacebookRequestError {
    public final String message;

    FacebookRequestError(String message) { this.message = message; }
}
