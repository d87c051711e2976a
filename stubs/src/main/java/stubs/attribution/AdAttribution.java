// Stands in for the five ad-attribution SDKs the app reports to (TouTiao, GDT, KuaiShou, BaiDu, UC):
// keeps and logs each event handed to it, and gives per-process ids in place of the SDKs' device ids.
package stubs.attribution;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AdAttribution {
    private static final List<Event> EVENTS = new ArrayList<>();
    private static final Map<String, String> IDS = new HashMap<>();

    public static final class Event {
        public final String service;
        public final String event;
        public final Map<String, String> values;

        Event(String service, String event, Map<String, String> values) {
            this.service = service;
            this.event = event;
            this.values = values;
        }
    }

    private AdAttribution() {
    }

    /** keyValues: key, value, key, value, ... */
    public static synchronized void track(String service, String event, String... keyValues) {
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        EVENTS.add(new Event(service, event, Collections.unmodifiableMap(values)));
        Log.i("AdAttribution", service + " " + event + " " + values);
    }

    public static synchronized List<Event> events() {
        return new ArrayList<>(EVENTS);
    }

    public static synchronized void clear() {
        EVENTS.clear();
    }

    public static synchronized String id(String name) {
        return IDS.computeIfAbsent(name, k -> UUID.randomUUID().toString());
    }
}
