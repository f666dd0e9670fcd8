/*
 * Stand-in for Google Play services on the device, which Robolectric lacks: AdvertisingIdClient
 * answers with the device's one advertising id instead of asking the Play services app for it.
 */
package com.evvelio.realvegas9.playservices;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    /** The device's advertising id. */
    public static final String DEVICE_ID = UUID.randomUUID().toString();

    @Implementation
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(DEVICE_ID, false);
    }
}
