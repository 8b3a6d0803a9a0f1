/*
 * Fetches the current weather for a latitude and longitude from a remote XML forecast and turns it
 * into a YrWeatherData. getWeatherDataForLocation builds the query URL, opens a connection, and
 * streams the reply through a shared pull parser. It copies the first temperature and symbol
 * values it finds into the result. It stops reading as soon as both are set. Every failure is
 * logged and ends parsing early, so callers always get an object back and must check isValid()
 * before using it.
 */
package fr.beldelin.wear.watch.frameworkmobile.weather.yr;

import android.location.Criteria;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.Utils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * YrWeather can fetch the current {@link YrWeatherData} for a given location.
 */
@SuppressWarnings("ClassHasNoToStringMethod")
public class YrWeather
{
    private static final String TAG = "YrWeather";

    private static final Criteria sLocationCriteria = new Criteria();
    private static XmlPullParserFactory sXmlPullParserFactory = null;

    static {
        sLocationCriteria.setPowerRequirement(Criteria.POWER_LOW);
        sLocationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        sLocationCriteria.setCostAllowed(false);

        try {
            // The factory is created once and shared by all calls. If creation fails, the error is
            // logged and the field stays null.
            sXmlPullParserFactory = XmlPullParserFactory.newInstance();
            // Namespace awareness makes getName() return the local element name, so the plain
            // "temperature" and "symbol" comparisons below match elements that carry a namespace
            // prefix.
            sXmlPullParserFactory.setNamespaceAware(true);
        }
        catch (XmlPullParserException e) {
            Logger.e(TAG, "static initializer: Could not instantiate XmlPullParserFactory", e);
        }

    }

    /**
     * Return the weather information at the given location.
     * <p/>
     * The method will perform a remote request to retrieve the data - upper layers are responsible to call it on
     * background thread.
     *
     * @param latitude  Location latitude.
     * @param longitude Location longitude.
     * @return The weather information for the location, or a default {@link YrWeatherData#isValid() invalid}
     * data - never <code>null</code>.
     */
    public static YrWeatherData getWeatherDataForLocation(final String latitude, final String longitude) {
        YrWeatherData weatherData = new YrWeatherData();

        // Declared outside the try so the finally block can reach it. It stays null when opening
        // the connection throws, which is why disconnect is guarded.
        HttpURLConnection conn = null;
        try {
            conn = Utils.openUrlConnection(buildWeatherQueryUrl(latitude, longitude));

            final XmlPullParser parser = sXmlPullParserFactory.newPullParser();
            parser.setInput(new InputStreamReader(conn.getInputStream()));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Parsing logic for temperature.
                    if ("temperature".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            if ("value".equals(parser.getAttributeName(i))) {
                                weatherData.temperature = Float.parseFloat(parser.getAttributeValue(i));
                            }
                            else if ("unit".equals(parser.getAttributeName(i))) {
                                // celsius is true only when the unit attribute is exactly
                                // "celsius". Any other unit, or a missing unit attribute, leaves
                                // it false.
                                weatherData.celsius = "celsius".equals(parser.getAttributeValue(i));
                            }
                        }
                    }

                    // Parsing logic for weather condition.
                    if ("symbol".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            if ("number".equals(parser.getAttributeName(i))) {
                                weatherData.conditionCode = Integer.parseInt(parser.getAttributeValue(i));
                            }
                        }
                    }
                }

                // Checked after every event, so the loop ends on the first element that completes
                // the pair. For example, the first temperature sets temperature while
                // conditionCode is still -1, and the first symbol that follows sets conditionCode
                // and triggers the break. The rest of the document is never read.
                if (weatherData.isValid()) {
                    break;
                }

                eventType = parser.next();
            }

        }
        catch (XmlPullParserException e) {
            Logger.e(TAG, "getWeatherDataForLocation: Error parsing weather data", e);
        }
        catch (MalformedURLException e) {
            Logger.e(TAG, "getWeatherDataForLocation: Invalid url", e);
        }
        catch (IOException e) {
            Logger.e(TAG, "getWeatherDataForLocation: Error reading weather data", e);
        }
        finally {
            // Runs on success, on a logged exception and after the early break, so the connection
            // is released whichever way the loop ends.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return weatherData;
    }

    private static String buildWeatherQueryUrl(final String latitude, final String longitude) {
        final StringBuilder sb = new StringBuilder();
        // Latitude and longitude are appended exactly as given, with no encoding. For example,
        // "48.85" and "2.35" give ...?lat=48.85&lon=2.35.
        sb.append(System.getProperty("elook.weather.url", "https://api.met.no/weatherapi/locationforecast/1.9/?"))
                .append("lat=").append(latitude).append("&")
                .append("lon=").append(longitude);

        return sb.toString();
    }
}
