// Stand-in for the app's server (stubs/server): the maps web APIs that the map tasks call.
package localserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The maps web APIs on this machine (the app's setting cop.mapsUrl points at them, StandInServer's
 * mapsUrl(); standalone on the port after the server's), in the JSON
 * shapes the app reads: geocode finds an address among the places it holds (places.json), or
 * reads "lat,lng" as the point itself; directions runs straight from the origin through the
 * waypoints to the destination, as one encoded polyline; snap-to-roads answers the sent points.
 */
final class Maps {
    private final List<Map<String, Object>> places;

    private final ServerSocket socket;

    /**
     * Listens on the port (0: a free one). Its own small HTTP listener: the app sends the points of
     * a path or of waypoints joined by a bare '|', which the JDK's HTTP server refuses in a URI.
     */
    Maps(Path dataDir, int port) throws IOException {
        places = StandInServer.list(Json.object(StandInServer.readFile(dataDir.resolve("places.json"))).get("rows"));
        socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        Thread listener = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
                    String[] request = String.valueOf(in.readLine()).split(" ");
                    for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                        // the headers say nothing that the answer needs
                    }
                    String target = request.length > 1 ? request[1] : "/";
                    int q = target.indexOf('?');
                    byte[] body = answer(q < 0 ? target : target.substring(0, q), q < 0 ? "" : target.substring(q + 1)).getBytes(StandardCharsets.UTF_8);
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                    out.flush();
                } catch (IOException | RuntimeException e) {
                    if (!socket.isClosed()) e.printStackTrace();
                }
            }
        }, "stand-in-maps");
        listener.setDaemon(true);
        listener.start();
    }

    /** The base URL for the app's setting cop.mapsUrl. */
    String url() {
        return "http://localhost:" + socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
    }

    String answer(String path, String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (path.endsWith("/v1/snapToRoads")) {
            List<Object> snapped = new ArrayList<>();
            String[] points = query.getOrDefault("path", "").split("\\|");
            for (int i = 0; i < points.length; i++) {
                double[] p = point(points[i]);
                if (p != null) snapped.add(Map.of("location", Map.of("latitude", p[0], "longitude", p[1]), "originalIndex", i));
            }
            answer.put("snappedPoints", snapped);
            return Json.write(answer);
        }
        if (path.endsWith("/geocode/json")) {
            String address = query.getOrDefault("address", "");
            double[] p = point(address);
            answer.put("status", p == null ? "ZERO_RESULTS" : "OK");
            answer.put("results", p == null ? List.of() : List.of(Map.of("formatted_address", address.trim(),
                    "geometry", Map.of("location", Map.of("lat", p[0], "lng", p[1])))));
            return Json.write(answer);
        }
        List<double[]> route = new ArrayList<>();
        route.add(point(query.getOrDefault("origin", "")));
        for (String via : query.getOrDefault("waypoints", "").split("\\|")) {
            if (!via.isEmpty()) route.add(point(via.replace("via:", "")));
        }
        route.add(point(query.getOrDefault("destination", "")));
        if (route.contains(null)) {
            answer.put("status", "NOT_FOUND");
            answer.put("routes", List.of());
            return Json.write(answer);
        }
        Map<String, Object> polyline = Map.of("points", encode(route));
        answer.put("status", "OK");
        answer.put("routes", List.of(Map.of("overview_polyline", polyline, "legs", List.of(Map.of("steps", List.of(Map.of("polyline", polyline)))))));
        return Json.write(answer);
    }

    /** "lat,lng" as it stands, or the place of that name; null when it is neither. */
    private double[] point(String text) {
        String[] parts = text.trim().split(",");
        try {
            if (parts.length == 2) return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            // an address
        }
        for (Map<String, Object> place : places) {
            if (text.trim().equalsIgnoreCase(Services.str(place.get("ADDRESS")))) {
                return new double[]{((Number) place.get("LAT")).doubleValue(), ((Number) place.get("LNG")).doubleValue()};
            }
        }
        return null;
    }

    /** The encoded polyline format: each coordinate's change in 1e-5 degrees, 5 bits a character. */
    private static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    out.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                out.append((char) (value + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
