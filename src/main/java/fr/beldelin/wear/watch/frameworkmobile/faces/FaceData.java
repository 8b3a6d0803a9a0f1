/*
 * Holds one watch face entry, an image and a link, read from an XML element. FacesParser builds
 * these through parseFace and also uses PREF_FACES as the preferences key for the cached raw XML.
 */
package fr.beldelin.wear.watch.frameworkmobile.faces;

import fr.beldelin.wear.watch.framework.utils.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("WeakerAccess")
public class FaceData {
    private static final String TAG = "FaceData";

    public static final String PREF_FACES = "FACES";
    public static final String PREF_NOLASTFACE = "NOLASTFACE";


    private String link;
    private String image;


    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
        Logger.d(TAG, "setLink: link = " + link);
    }


    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
        Logger.d(TAG, "setImage: image = " + image);
    }


    /**
     * NodeList.item returns null for an index out of range, giving a null result; a missing image
     * or namespace attribute instead throws NullPointerException, which parseFaces catches to fall
     * back to the cache. The namespace attribute becomes the link.
     */
    public static FaceData parseFace(NodeList nodes, int iFace) {
        Logger.d(TAG, "parseFace: index = " + iFace);
        FaceData data = new FaceData();
        Node node = nodes.item(iFace);
        if (node == null) return null;
        data.setImage(node.getAttributes().getNamedItem("image").getNodeValue());
        data.setLink(node.getAttributes().getNamedItem("namespace").getNodeValue());
        return data;
    }
}
