// Stand-in for an Amazon Mobile Analytics event: a type with attributes and metrics.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.Map;
import java.util.TreeMap;

public class AnalyticsEvent {
    private final String type;
    private final Map<String, String> attributes = new TreeMap<>();
    private final Map<String, Double> metrics = new TreeMap<>();

    AnalyticsEvent(String type) { this.type = type; }

    public String getEventType() { return type; }

    public void addAttribute(String name, String value) { attributes.put(name, value); }

    public void addMetric(String name, Double value) { metrics.put(name, value); }

    public Map<String, String> getAllAttributes() { return attributes; }

    public Map<String, Double> getAllMetrics() { return metrics; }
}
