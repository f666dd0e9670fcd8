// Stand-in for Amazon Mobile Analytics' session client: keeps each session change, "resume" or "pause".
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.List;

public class SessionClient {
    public final List<String> events = new ArrayList<>();

    public void resumeSession() { events.add("resume"); }

    public void pauseSession() { events.add("pause"); }
}
