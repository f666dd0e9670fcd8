/*
 * Sends tracking events to AppsFlyer, always from the UI thread. start stores the activity and
 * begins tracking with the dev key, so it must come before trackEvent and trackPurchase.
 * trackEvent maps two known names to standard event keys and passes any other name through
 * unchanged.
 */
package com.evvelio.realvegas9;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AndroidAppsFlyer
{
    void log(String message)
    {
    }

    private Activity activity;

    public void start(Activity _activity, final String devKey)
    {
        log("start");
        log("devKey: " + devKey);

        activity = _activity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                AppsFlyerLib.getInstance().startTracking(activity, devKey);
            }
        });
    }

    public void trackEvent(final String name)
    {
        log("trackEvent: " + name);

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // "facebook login" becomes af_login and "reach level 5" becomes af_level_achieved
                // with af_level 5; any other name is sent as is with no parameters.
                if (name.equals("facebook login"))
                {
                    AppsFlyerLib.getInstance().trackEvent(activity, "af_login", null);
                }
                else if (name.equals("reach level 5"))
                {
                    Map params = new HashMap();
                    params.put("af_level", 5);
                    AppsFlyerLib.getInstance().trackEvent(activity, "af_level_achieved", params);
                }
                else
                {
                    AppsFlyerLib.getInstance().trackEvent(activity, name, null);
                }
            }
        });
    }

    public void trackPurchase(final int price)
    {
        log("trackPurchase: " + price);

        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Map params = new HashMap();
                // af_revenue is 70% of the price: a price of 100 gives 70.0 as a Double, while
                // af_price stays the integer 100.
                params.put("af_revenue", price * 0.7);
                params.put("af_price", price);
                log("params: " + params);
                AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", params);
            }
        });
    }
}
