/*
 * Stand-in for the YouTube Data API v3 search endpoint on www.googleapis.com, which can't be
 * reached here. It listens on a loopback port for Java's https proxy setting (https.proxyHost,
 * https.proxyPort): it answers the CONNECT, then speaks TLS with the key of javax.net.ssl.keyStore,
 * a certificate for www.googleapis.com that the build makes with keytool. It serves
 * GET /youtube/v3/search from a JSON data file:
 * {"key": the one API key it accepts, "videos": [{"channelId", "videoId", "title", "publishedAt"}]}.
 */
package youtube;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SearchApiServer extends Thread {
    private final JSONObject data;
    private final ServerSocket serverSocket;

    public SearchApiServer(String videosFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(videosFile)), StandardCharsets.UTF_8));
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (true) {
            try (Socket tunnel = serverSocket.accept()) {
                readRequestTarget(tunnel.getInputStream());
                tunnel.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                        .createSocket(tunnel, "www.googleapis.com", 443, false);
                tls.setUseClientMode(false);
                String[] response = answer(readRequestTarget(tls.getInputStream()));
                byte[] body = response[1].getBytes(StandardCharsets.UTF_8);
                OutputStream out = tls.getOutputStream();
                out.write(("HTTP/1.1 " + response[0] + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(body);
                out.flush();
                tls.close();
            } catch (Exception e) {
                System.err.println("SearchApiServer: " + e);
            }
        }
    }

    /** Reads a request's head and returns its target, the second word of the request line. */
    private static String readRequestTarget(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.indexOf("\r\n\r\n") < 0) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("connection closed in the request head");
            }
            head.append((char) b);
        }
        return head.toString().split(" ")[1];
    }

    /** Returns the status line's code and reason, and the JSON body, for a GET of target. */
    private String[] answer(String target) throws IOException, JSONException {
        URI uri = URI.create(target);
        if (!"/youtube/v3/search".equals(uri.getPath())) {
            return new String[] {"404 Not Found", error(404, "Not Found")};
        }
        Map<String, String> query = new HashMap<String, String>();
        for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        if (!data.getString("key").equals(query.get("key"))) {
            return new String[] {"400 Bad Request", error(400, "API key not valid. Please pass a valid API key.")};
        }
        JSONArray videos = data.getJSONArray("videos");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < videos.length(); i++) {
            if (videos.getJSONObject(i).getString("channelId").equals(query.get("channelId"))) {
                found.add(videos.getJSONObject(i));
            }
        }
        if ("date".equals(query.get("order"))) {
            Collections.sort(found, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return b.optString("publishedAt").compareTo(a.optString("publishedAt"));
                }
            });
        }
        int maxResults = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
        JSONArray items = new JSONArray();
        for (JSONObject video : found.subList(0, Math.min(maxResults, found.size()))) {
            JSONObject id = new JSONObject().put("kind", "youtube#video");
            if (video.has("videoId")) {
                id.put("videoId", video.getString("videoId"));
            }
            items.put(new JSONObject().put("id", id).put("snippet", new JSONObject()
                    .put("publishedAt", video.getString("publishedAt"))
                    .put("channelId", video.getString("channelId"))
                    .put("title", video.getString("title"))));
        }
        return new String[] {"200 OK", new JSONObject().put("kind", "youtube#searchListResponse").put("items", items).toString()};
    }

    private static String error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
    }
}
