// Stand-in for Chartboost's CBError (ad service): why an ad failed.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        /**
         * This stub has only one impression error; Chartboost's enum has many.
         */
        INTERNET_UNAVAILABLE
    }
}
