package standin.cloud;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.gcm.GcmServer;

/**
 * Part of the cloud service stand-in (see CloudGateway): the push server (push.example/tpns) that
 * general.ThreadTPNS talks to. It keeps the phones registered by their push token and, per phone,
 * the cameras mapped to it, each with the notification interval asked (seconds, 0: every event), so
 * that a camera's event goes to the phones that asked for it, through GCM (standin.gcm.GcmServer),
 * once the interval has passed since the last event sent to that phone for the camera (by the
 * events' times).
 */
final class PushServer {
    /** token -> the app and push service it registered with */
    private final Map<String, String> phones = new HashMap<>();
    /** A camera mapped to a phone: its name there, the interval and the time of the last event sent (seconds). */
    private static final class Mapping {
        String name;
        long interval;
        Long lastSent;
    }

    /** token -> uid -> mapping */
    private final Map<String, Map<String, Mapping>> mappings = new HashMap<>();

    synchronized void reset() {
        phones.clear();
        mappings.clear();
    }

    /** One tpns request: cmd reg_client, reg_mapping, rm_mapping or unreg_client, with the phone's token. */
    synchronized CloudStore.Reply tpns(Map<String, String> query) {
        String token = query.getOrDefault("token", "");
        String cmd = query.getOrDefault("cmd", "");
        if (token.isEmpty()) {
            return CloudStore.Reply.json(400, CloudStore.object("code", 400, "message", "no token"));
        }
        switch (cmd) {
            case "reg_client":
                phones.put(token, query.getOrDefault("appid", "") + "/" + query.getOrDefault("push", ""));
                break;
            case "reg_mapping":
                Mapping mapping = mappings.computeIfAbsent(token, t -> new HashMap<>()).computeIfAbsent(query.getOrDefault("uid", ""), u -> new Mapping());
                mapping.name = query.getOrDefault("name", "");
                mapping.interval = Long.parseLong(query.getOrDefault("interval", "0"));
                break;
            case "rm_mapping":
                if (mappings.containsKey(token)) {
                    mappings.get(token).remove(query.getOrDefault("uid", ""));
                }
                break;
            case "unreg_client":
                phones.remove(token);
                mappings.remove(token);
                break;
            default:
                return CloudStore.Reply.json(400, CloudStore.object("code", 400, "message", "unknown cmd"));
        }
        return CloudStore.Reply.json(200, CloudStore.object("code", 1));
    }

    /** The tokens of the registered phones that have the camera uid mapped. */
    synchronized Set<String> phonesOf(String uid) {
        Set<String> found = new HashSet<>();
        for (Map.Entry<String, Map<String, Mapping>> m : mappings.entrySet()) {
            if (phones.containsKey(m.getKey()) && m.getValue().containsKey(uid)) {
                found.add(m.getKey());
            }
        }
        return found;
    }

    /**
     * A camera's event at time (epoch seconds): a GCM message with the camera's uid, an alert under
     * the name the phone mapped it with, and the event time, to each registered phone that has it
     * mapped and whose interval has passed since the last event sent to it for the camera.
     */
    void event(String uid, long time) {
        Map<String, Map<String, String>> messages = new HashMap<>();
        synchronized (this) {
            for (String token : phonesOf(uid)) {
                Mapping mapping = mappings.get(token).get(uid);
                if (mapping.lastSent != null && time - mapping.lastSent < mapping.interval) {
                    continue;
                }
                mapping.lastSent = time;
                Map<String, String> data = new HashMap<>();
                data.put("uid", uid);
                data.put("alert", mapping.name + ": motion detected");
                data.put("event_time", Long.toString(time));
                messages.put(token, data);
            }
        }
        for (Map.Entry<String, Map<String, String>> m : messages.entrySet()) {
            GcmServer.send(m.getKey(), m.getValue());
        }
    }
}
