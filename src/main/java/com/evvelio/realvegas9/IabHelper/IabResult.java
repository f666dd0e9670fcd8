package com.evvelio.realvegas9.IabHelper;

/** Outcome of a billing call: the service's response code (0 is OK, local errors are negative) and a message. */
public class IabResult {
    final int response;
    final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /**
     * Any code other than 0 is a failure, whatever its sign, BILLING_UNAVAILABLE included.
     */
    public boolean isFailure() {
        return response != IabHelper.OK;
    }

    public String toString() {
        return message + " (response " + response + ")";
    }
}
