// Stands in for Facebook's AppEventsLogger: records activateApp, deactivateApp,
// "event NAME" and "purchase AMOUNT CURRENCY" in order.
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> logged = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }
    public static void activateApp(Context context) { logged.add("activateApp"); }
    public static void deactivateApp(Context context) { logged.add("deactivateApp"); }
    public void logEvent(String eventName) { logged.add("event " + eventName); }
    public void logPurchase(BigDecimal amount, Currency currency) { logged.add("purchase " + amount + " " + currency); }
}
