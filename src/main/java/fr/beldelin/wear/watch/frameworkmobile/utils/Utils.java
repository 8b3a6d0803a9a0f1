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

    /**
     * Opens a GET connection to the url.
     */
    public static HttpURLConnection openUrlConnection(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    /**
     * Opens a POST connection (without body) to the url.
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
