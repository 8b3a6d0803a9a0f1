/*
 * Turns a faces XML document into a FacesTable and keeps the last good network XML in shared
 * preferences as a fallback. parseFaces handles both sources: a fresh download is passed with its
 * raw text and isFromCache false, while loadFacesFromCache re-parses the stored text and passes an
 * empty string and true. The flag stops the recursion, since a cache parse that fails returns null
 * instead of reloading the cache again. The raw text is saved only after the whole document parsed
 * without error, so a broken download never overwrites a good cache.
 */
package fr.beldelin.wear.watch.frameworkmobile.faces;

import android.content.SharedPreferences;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FacesParser {
    private static final String TAG = "FacesParser";


    /**
     * The default empty string, used when nothing is cached yet, fails to parse and yields null.
     */
    public static FacesTable loadFacesFromCache() {
        String facesString = AbstractMobileApplication.getInstance()
                .getPrefs()
                .getString(FaceData.PREF_FACES, "");

        Logger.d(TAG, "loadFacesFromCache: Load from prefs!");
        Logger.d(TAG, "loadFacesFromCache: --> " + FaceData.PREF_FACES + " = " + facesString);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document doc;

        try {
            builder = factory.newDocumentBuilder();
            if (facesString == null) return null;
            doc = builder.parse(new ByteArrayInputStream(facesString.getBytes()));
        } catch (ParserConfigurationException e) {
            Logger.e(TAG, "loadFacesFromCache: ParserConfigurationException", e);
            return null;
        } catch (SAXException e) {
            Logger.e(TAG, "loadFacesFromCache: SAXException", e);
            return null;
        } catch (IOException e) {
            Logger.e(TAG, "loadFacesFromCache: IOException", e);
            return null;
        }

        // An empty string is passed so the cached text is not written back to preferences.
        return parseFaces(doc, "", true);
    }


    public static FacesTable parseFaces(Document doc, String facesString, boolean isFromCache) {

        // no document: fall back to the cached copy, unless already parsing it
        if (doc == null) {
            if (isFromCache) {
                return null;
            }
            return loadFacesFromCache();
        }

        FacesTable data = new FacesTable();

        // getElementsByTagName never returns null, so mMine and mFriends are always set, possibly
        // to empty arrays, whenever a document exists.
        NodeList nodes = doc.getElementsByTagName("mine");
        if (nodes != null) {
            int nbFaces = nodes.getLength();
            Logger.d(TAG, "parseFaces: nbFaces mine = " + nbFaces);
            data.mMine = new FaceData[nbFaces];
            for (int iFace = 0; iFace < nbFaces; iFace++) {
                try {
                    data.mMine[iFace] = FaceData.parseFace(nodes, iFace);
                } catch (NullPointerException e) {
                    Logger.e(TAG, "parseFaces: NullPointerException Faces", e);
                    // One bad entry discards the whole table: a network document falls back to the
                    // cache, while a cache document gives null.
                    if (isFromCache) return null;
                    return loadFacesFromCache();
                }
            }
        }

        nodes = doc.getElementsByTagName("friend");
        if (nodes != null) {
            int nbFaces = nodes.getLength();
            Logger.d(TAG, "parseFaces: nbFaces friends = " + nbFaces);
            data.mFriends = new FaceData[nbFaces];
            for (int iFace = 0; iFace < nbFaces; iFace++) {
                try {
                    data.mFriends[iFace] = FaceData.parseFace(nodes, iFace);
                } catch (NullPointerException e) {
                    Logger.e(TAG, "parseFaces: NullPointerException Faces", e);
                    if (isFromCache) return null;
                    return loadFacesFromCache();
                }
            }
        }

        // Always returns a StoreData, with default values when there is no store element.
        data.mStore = StoreData.parseStore(doc.getElementsByTagName("store"));

        nodes = doc.getElementsByTagName("lastface");
        // Zero or several lastface elements leave mLastFace null.
        if (nodes != null && nodes.getLength() == 1) {
            try {
                data.mLastFace = FaceData.parseFace(nodes, 0);
            } catch (NullPointerException e) {
                Logger.e(TAG, "parseFaces: NullPointerException Faces", e);
                if (isFromCache) return null;
                return loadFacesFromCache();
            }
        }

        // Reached only after every entry parsed, so the cache holds the last complete network
        // result; apply writes the preferences asynchronously.
        if (! facesString.isEmpty()) {
            Logger.d(TAG, "parseFaces: Save in prefs!");
            Logger.d(TAG, "parseFaces: --> " + FaceData.PREF_FACES + " = " + facesString);
            SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(FaceData.PREF_FACES, facesString);
            editor.apply();
        }

        return data;
    }
}
