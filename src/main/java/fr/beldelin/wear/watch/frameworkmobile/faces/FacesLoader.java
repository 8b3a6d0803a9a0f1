/*
 * Fetches the faces XML over the network, parses it into a DOM document and hands it to
 * FacesParser, all on a new worker thread. The resulting table goes to the registered
 * FacesListener from that same worker thread, not the UI thread. Any failure along the way becomes
 * an empty string or a null document, which FacesParser treats as a signal to use the cached copy.
 * The listener should be set before requestFaces, since it is read only once the download
 * finishes.
 */
package fr.beldelin.wear.watch.frameworkmobile.faces;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.utils.Utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FacesLoader {
    private static final String TAG = "FacesLoader";

    private static final String FACES_QUERY_PREFIX = "https://www.watchfaces.example/faces/faces2.xml";

    private FacesListener mFacesListener = null;

    public void setFacesListener(FacesListener listener) {
        mFacesListener = listener;
    }


    /**
     * Each call starts its own thread, so repeated calls run concurrently and each reports to the
     * listener separately.
     */
    public void requestFaces() {
        final Runnable requestFacesRunnable = new Runnable() {
            @Override
            public void run() {
                String facesString = getFacesString();
                Document doc = convertStringToDocument(facesString);
                FacesTable table = FacesParser.parseFaces(doc, facesString, false);
                // Without a listener the table is parsed and cached but discarded.
                if (mFacesListener != null) mFacesListener.onFacesLoaded(table);
            }
        };
        Thread requestFacesThread = new Thread(requestFacesRunnable);
        requestFacesThread.start();
    }


    /**
     * Returns null on any parse error; an empty input, as produced by a failed download, ends up
     * here as a SAXException and then null. The bytes use the platform default charset.
     */
    private static Document convertStringToDocument(String xmlStr) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new ByteArrayInputStream(xmlStr.getBytes()));
        } catch (ParserConfigurationException e) {
            Logger.e(TAG, "convertStringToDocument: ParserConfigurationException", e);
        } catch (SAXException e) {
            Logger.e(TAG, "convertStringToDocument: SAXException", e);
        } catch (IOException e) {
            Logger.e(TAG, "convertStringToDocument: IOException", e);
        } catch (DOMException e) {
            Logger.e(TAG, "convertStringToDocument: DOMException", e);
        }
        return null;
    }


    /**
     * Reads the response line by line, re-adding a newline after each, so the text is the body
     * with line breaks normalized. On an IOException it returns an empty string, which FacesParser
     * then never writes to the cache.
     */
    private static String getFacesString() {
        String query = System.getProperty("elook.faces.url", FACES_QUERY_PREFIX);

        Logger.d(TAG, "getFacesString: Query url : " + query);

        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = Utils.openPostUrlConnection(query);
            InputStreamReader isr = new InputStreamReader(httpURLConnection.getInputStream());
            BufferedReader in = new BufferedReader(isr);
            String inputLine;
            StringBuilder response = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                Logger.d(TAG, "getFacesString: " + inputLine);
                response.append(inputLine).append("\n");
            }
            return response.toString();
        } catch (IOException e) {
            Logger.e(TAG, "getFacesString: IOException", e);
        } finally {
            // Closes the response stream and releases the connection, whichever way the read ended.
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
        return "";
    }
}
