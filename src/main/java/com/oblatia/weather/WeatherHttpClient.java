/*
 * Downloads one reply with a blocking GET and returns it as a DOM document; any failure is thrown
 * to the caller.
 */
package com.oblatia.weather;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Fetches a weather server reply over HTTP and parses it as XML.
 */
public class WeatherHttpClient {

    /**
     * Applied separately to connecting and to each read, so a slow reply can take longer in total.
     */
    private static final int TIMEOUT_MS = 20000;

    public Document get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            int code = conn.getResponseCode();
            // A non-200 status throws before the body is read, so an error page is never parsed as
            // weather data.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            } finally {
                in.close();
            }
        } finally {
            // Runs even when parsing throws, so the connection is released on every path.
            conn.disconnect();
        }
    }

    /** The url without scheme and host, for logs. */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        return path < 0 ? url : url.substring(path);
    }
}
