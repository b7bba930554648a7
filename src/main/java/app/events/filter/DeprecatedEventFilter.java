/*
 * Loads a JSON table of event rules and applies it to outgoing events, either dropping events by
 * name or removing named parameter keys from one event's parameters. enable sets the flag and then
 * loads, so both filter methods do nothing until enable has run. Loading replaces the shared
 * static rule list and name set, which stripDeprecatedParams and filterDeprecatedEvents only read.
 * Any exception while loading ends it silently.
 */
package app.events.filter;

import com.facebook.appevents.c_2;
import com.facebook.f_2;
import com.facebook.internal.f0_2;
import com.facebook.internal.q_2;
import com.facebook.internal.s_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeprecatedEventFilter {
    private static boolean enabled = false;
    private static final List<DeprecatedEventRule> deprecatedEvents = new ArrayList<>();
    private static final Set<String> deprecatedEventNames = new HashSet<>();

    public static void enable() {
        enabled = true;
        loadDeprecatedEvents();
    }

    /**
     * Synchronized so that two loads cannot interleave their clear and add steps on the shared
     * collections.
     */
    private static synchronized void loadDeprecatedEvents() {
        try {
            q_2 eventsConf = s_2
                    .o(f_2.f(), false);

            if (eventsConf == null) {
                return;
            }

            String raw = eventsConf.j();

            // An empty or missing configuration returns before the clear below, so rules from an
            // earlier load stay in force.
            if (raw.isEmpty()) {
                return;
            }

            JSONObject json = new JSONObject(raw);
            // Both the parameter rules and the deprecated event names are reset here.
            deprecatedEvents.clear();
            deprecatedEventNames.clear();

            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String eventName = it.next();
                JSONObject eventConf = json.optJSONObject(eventName);

                if (eventConf == null) {
                    continue;
                }

                // A flagged event only goes into the name set and gets no parameter rule; for
                // example {"a":{"is_deprecated_event":true},"b":{"deprecated_param":["x"]}} gives
                // names {a} and one rule for b listing x.
                if (eventConf.optBoolean("is_deprecated_event")) {
                    deprecatedEventNames.add(eventName);
                    continue;
                }

                JSONArray params = eventConf.optJSONArray("deprecated_param");
                // A rule is added even without deprecated_param; its empty list never matches a
                // key, so it removes nothing.
                DeprecatedEventRule rule =
                        new DeprecatedEventRule(eventName, new ArrayList<>());

                if (params != null) {
                    rule.deprecatedParams = f0_2.k(params);
                }

                deprecatedEvents.add(rule);
            }
        } catch (Exception ignored) { /* NO OP */ }
    }

    public static void stripDeprecatedParams(Map<String, String> params, String eventName) {
        if (!enabled) {
            return;
        }

        // The keys are copied so that removing entries from params cannot disturb the iteration
        // over them.
        List<String> keys = new ArrayList<>(params.keySet());

        // Every rule whose name matches is applied, so two rules for one event together remove the
        // union of their keys.
        for (DeprecatedEventRule rule : new ArrayList<>(deprecatedEvents)) {
            if (!rule.eventName.equals(eventName)) {
                continue;
            }

            for (String key : keys) {
                if (rule.deprecatedParams.contains(key)) {
                    params.remove(key);
                }
            }
        }
    }

    public static void filterDeprecatedEvents(List<c_2> events) {
        if (!enabled) {
            return;
        }

        // The iterator's remove drops matching events from the caller's list in place, matched on
        // the string from e().
        for (Iterator<c_2> it = events.iterator(); it.hasNext(); ) {
            c_2 event = it.next();
            if (deprecatedEventNames.contains(event.e())) {
                it.remove();
            }
        }
    }

    /**
     * Pairs one event name with the parameter keys to remove from that event.
     */
    static class DeprecatedEventRule {
        String eventName;
        List<String> deprecatedParams;

        DeprecatedEventRule(String eventName, List<String> deprecatedParams) {
            this.eventName = eventName;
            this.deprecatedParams = deprecatedParams;
        }
    }
}
