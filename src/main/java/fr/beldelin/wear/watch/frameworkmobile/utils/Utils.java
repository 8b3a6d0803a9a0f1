package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.content.res.Configuration;

import fr.beldelin.wear.watch.framework.AbstractApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Phone helpers: connections to the servers the app reads (weather, faces) and the night mode.
 */
public class Utils {
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Opens a GET connection to the url, with connect and read timeouts.
     */
    public static HttpURLConnection openUrlConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    /**
     * Opens a POST connection (without body) to the url, with the same timeouts.
     */
    public static HttpURLConnection openPostUrlConnection(String url) throws IOException {
        HttpURLConnection connection = openUrlConnection(url);
        connection.setRequestMethod("POST");
        return connection;
    }

    /**
     * @return true when the application's resources are in night mode (dark theme)
     */
    public static boolean isNightMode() {
        int uiMode = AbstractApplication.getInstance().getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
