// Stub of the YouTube Data API search (https://www.googleapis.com/youtube/v3/search), which can't
// be reached here. It serves the search result items the run gives it (id.kind, id.videoId or
// another id, snippet with channelId, title, description, publishedAt, thumbnails): those of the
// channelId asked, newest first (order=date), at most maxResults a page, with nextPageToken on
// every page but the last and pageToken honoured. HTTPS with a certificate made at start for
// www.googleapis.com, which this JVM is then told to trust.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeSearch {

    private final List<JSONObject> items = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    public YoutubeSearch(int port) throws IOException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("www.googleapis.com")
                .build();
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(certificate)
                .build();
        HandshakeCertificates clientCertificates = new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate())
                .build();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());

        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverCertificates.sslContext()));
        server.createContext("/youtube/v3/search", this::answer);
        server.start();
    }

    /** Adds search result items, as a JSON array of the API's items. */
    public void serve(String jsonItems) throws JSONException {
        JSONArray array = new JSONArray(jsonItems);
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            List<JSONObject> channel = new ArrayList<>();
            for (JSONObject item : items) {
                if (item.getJSONObject("snippet").getString("channelId").equals(query.get("channelId"))) {
                    channel.add(item);
                }
            }
            // ISO 8601 dates in one format sort as text.
            channel.sort((a, b) -> b.optJSONObject("snippet").optString("publishedAt")
                    .compareTo(a.optJSONObject("snippet").optString("publishedAt")));

            int maxResults = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
            int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
            int end = Math.min(start + maxResults, channel.size());
            JSONObject page = new JSONObject()
                    .put("kind", "youtube#searchListResponse")
                    .put("items", new JSONArray(channel.subList(Math.min(start, end), end)))
                    .put("pageInfo", new JSONObject()
                            .put("totalResults", channel.size())
                            .put("resultsPerPage", maxResults));
            if (end < channel.size()) {
                page.put("nextPageToken", String.valueOf(end));
            }
            MinistryWebservice.send(exchange, 200, page.toString());
        } catch (JSONException | NumberFormatException e) {
            MinistryWebservice.send(exchange, 400, "{\"error\": \"" + e.getMessage() + "\"}");
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    public void stop() {
        server.stop(0);
    }
}
