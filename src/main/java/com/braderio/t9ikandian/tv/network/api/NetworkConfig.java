package com.braderio.t9ikandian.tv.network.api;

/**
 * Network settings. The JVM property {@code t9ikandian.server} (a host[:port] or a base URL)
 * sends the code's URLs to that server instead of their own scheme and host; unset, URLs stay
 * as they are.
 */
public class NetworkConfig {
    public static final String SERVER_PROPERTY = "t9ikandian.server";

    /**
     * Resolved once when the class loads, so setting the property later does not change this
     * value.
     */
    public static String speedTestUrl = resolve("https://www.tvservice.example/jitvui/speedtest/speedtest.apk");

    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        if (!server.contains("://")) {
            server = "http://" + server;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        // A URL with nothing after the host maps to the server root "/".
        String path = pathStart < 0 ? "/" : url.substring(pathStart);
        return server.replaceAll("/+$", "") + path;
    }
}
