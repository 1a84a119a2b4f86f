package com.lanrato.riversdk.server;

import com.lanrato.riversdk.core.constant.ApiPaths;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Part of the game server stand-in: the SDK's start (install report and the other paths the start calls).
 * Each server keeps the reports it got; a test reads them with {@link #installReports(GameServer)}.
 */
public final class CoreRoutes {

    private static final Map<GameServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<GameServer, State>());

    /** One received install or launch report. */
    public static final class Report {
        public final String device;
        public final boolean first;

        Report(String device, boolean first) {
            this.device = device;
            this.first = first;
        }
    }

    private static final class State {
        final List<Report> reports = new CopyOnWriteArrayList<>();
        final Map<String, Long> installTimes = new LinkedHashMap<>();
    }

    private CoreRoutes() {
    }

    static void register(GameServer server) {
        final State state = new State();
        STATES.put(server, state);
        server.route(ApiPaths.INSTALL_REPORT, request -> installReport(state, request));
    }

    /** The install/launch reports this server received, oldest first. */
    public static List<Report> installReports(GameServer server) {
        State state = STATES.get(server);
        return state == null ? new ArrayList<Report>() : new ArrayList<>(state.reports);
    }

    /**
     * TrackerManager posts on every start: isFirst "1" on the first run (until a result 1 has been
     * seen), "0" later. The device's install time is its first report; activeDays counts the days
     * since, from 1 on the install day.
     */
    private static String installReport(State state, GameServer.Request request) throws Exception {
        String device = firstNonEmpty(request.param("customUserId"), request.param("gpid"),
                request.param("devicePlate"), request.param("androidid"));
        JSONObject answer = new JSONObject();
        if (!"POST".equals(request.method) || device == null) {
            answer.put("result", 0);
            answer.put("msg", device == null ? "missing device id" : "POST expected");
            return answer.toString();
        }
        boolean first = "1".equals(request.param("isFirst"));
        long now = System.currentTimeMillis();
        long installTime;
        synchronized (state) {
            Long known = state.installTimes.get(device);
            if (known == null) {
                known = now;
                state.installTimes.put(device, known);
            }
            installTime = known;
            state.reports.add(new Report(device, first));
        }
        int launches = 0;
        for (Report report : state.reports) {
            if (report.device.equals(device)) {
                launches++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("device", device);
        data.put("first", first);
        data.put("installTime", installTime);
        data.put("launches", launches);
        data.put("activeDays", TimeUnit.MILLISECONDS.toDays(now - installTime) + 1);
        answer.put("result", 1);
        answer.put("msg", "ok");
        answer.put("data", data);
        return answer.toString();
    }

    private static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }
}
