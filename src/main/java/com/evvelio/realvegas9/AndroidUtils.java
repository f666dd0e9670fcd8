/*
 * Gives the native layer device services through the Activity set by start: a Unix timestamp, a
 * connectivity check, a connectivity-change listener and the advertising id. The listener reports
 * through connectionStateChanged on each connectivity broadcast, and each advertising id request
 * reports once through advertisingIdReceived.
 */
package com.evvelio.realvegas9;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AndroidUtils {
	private Activity activity;
	/**
	 * Activity that already has the connectivity receiver, compared with activity to skip a second
	 * registration.
	 */
	private Activity listeningActivity;
	
	void log(String str) {
	}
	
	public void start(Activity a) {
		log("start");
		
		activity = a;
	}
	
	public double getTimestamp() {
        // Integer division by 1000L truncates to whole seconds before widening to double, so
        // 123456 ms gives 123.0.
        return (System.currentTimeMillis() / 1000L);
    }

	public void startConnectionListener() {
		log("startConnectionListener");

		// Registration is posted to the UI thread; a repeated call for the same activity registers
		// no second receiver, and the activity's receiver is dropped with it when it is destroyed.
		activity.runOnUiThread(new Runnable() {
	        public void run() {
	            if (listeningActivity == activity) {
	                return;
	            }
	            listeningActivity = activity;
	            // The intent is not read, so the native side has to call connected() to learn the
	            // new state.
	            activity.registerReceiver(new BroadcastReceiver() {
	                @Override
	                public void onReceive(Context context, Intent intent) {
	                    connectionStateChanged();
	                }
	            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	        }
	    });
	}
	

	public boolean connected() {
		log("connected");
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no default network, and that counts as
	    // not connected.
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    if (activeNetwork != null && activeNetwork.isConnected()) {
	    	return true;
	    }

	    return false;
	}

	public void requestAdvertisingId() {
		log("request advertising id");
		// getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup has its
		// own thread and advertisingIdReceived is called from that thread.
		new Thread(new Runnable() {
			public void run() {
				String adId = null;
				// on any failure the id stays null and null is reported
				try {
					adId = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext()).getId();
				} catch(NullPointerException e) {
				} catch (GooglePlayServicesNotAvailableException e) {
				} catch (GooglePlayServicesRepairableException e) {
				} catch (IOException e) {
				}

				advertisingIdReceived(adId);
			}
		}).start();
	}

	private native void connectionStateChanged();
	private native void advertisingIdReceived(String adId);
}
