// Stand-in for AppLovin's AppLovinAd (ad service): one loaded ad.
package com.applovin.sdk;

/**
 * Empty here; the SDK's AppLovinAd declares accessors such as its size and type.
 */
public interface AppLovinAd {
}
