// A stand-in for the merchant's schedule server, which can't be had here. It takes the form that
// ShangAPI.updateScheduleTime posts, checks it, keeps the schedule as the company's Schedule and
// ScheduleTimeArray, prints it and answers {"result": ...}. Run: java stubs/ShangServer.java 8080
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShangServer {
    static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?: ?([AaPp][Mm]))?");
    static String schedule = "";
    static String scheduleTimeArray = "";

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : "8080");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/update_schedule", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
            }
            byte[] body = ("{\"result\":\"" + update(form) + "\"}").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Schedule server listening on localhost:" + port);
    }

    /** Names the first fault in the form, or keeps the schedule it holds and reports success. */
    static String update(Map<String, String> form) {
        String mode = form.getOrDefault("schedule", "");
        if (!mode.matches("always|selected|close")) {
            return "schedule must be always, selected or close";
        }
        StringBuilder days = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            String status = form.getOrDefault("status_" + day, "");
            if (!status.matches("yes|no")) {
                return "status_" + day + " must be yes or no";
            }
            StringBuilder times = new StringBuilder();
            for (int slot = 1; slot <= 3; slot++) {
                String key = "_" + day + "_" + slot;
                String from = to24(form.getOrDefault("from" + key, ""));
                String to = to24(form.getOrDefault("to" + key, ""));
                if (from == null || to == null) {
                    return "Bad time in from" + key + " or to" + key;
                }
                if (from.isEmpty() != to.isEmpty()) {
                    return "from" + key + " and to" + key + " must both be set or both empty";
                }
                if (!from.isEmpty()) {
                    times.append(times.length() > 0 ? "," : "").append("\"").append(from).append("-").append(to).append("\"");
                }
            }
            days.append(day > 1 ? "," : "{").append("\"").append(day).append("\":{\"Status\":\"")
                    .append(status.equals("yes") ? "open" : "close").append("\",\"Time\":[").append(times).append("]}");
        }
        schedule = mode;
        scheduleTimeArray = days + "}";
        System.out.println("Schedule=" + schedule + "\nScheduleTimeArray=" + scheduleTimeArray);
        return "Schedule updated successfully";
    }

    /** "1:30 PM" or "13:30" as "13:30", "" as ""; null for anything that is no time. */
    static String to24(String time) {
        if (time.isEmpty()) {
            return "";
        }
        Matcher matcher = TIME.matcher(time.trim());
        if (!matcher.matches()) {
            return null;
        }
        int hour = Integer.parseInt(matcher.group(1));
        int minute = Integer.parseInt(matcher.group(2));
        if (matcher.group(3) != null) {
            if (hour < 1 || hour > 12) {
                return null;
            }
            hour = hour % 12 + (matcher.group(3).equalsIgnoreCase("pm") ? 12 : 0);
        }
        return hour > 23 || minute > 59 ? null : String.format("%02d:%02d", hour, minute);
    }
}
