/*
 * Describes the optional store entry of the faces XML: whether it is activated, its image and its
 * link. parseStore reads these from the first store element; the defaults of false and empty
 * strings remain when there is none, so callers always get a usable object.
 */
package fr.beldelin.wear.watch.frameworkmobile.faces;

import fr.beldelin.wear.watch.framework.utils.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings("CanBeFinal")
public class StoreData {
    private static final String TAG = "StoreData";


    private boolean activated = false;
    private String link = "";
    private String image = "";


    public boolean isActivated() {
        return activated;
    }
    public void setActivated(boolean activated) {
        this.activated = activated;
        Logger.d(TAG, "setActivated: activated = " + activated);
    }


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
     * Only the exact, case-sensitive value "true" activates the store; the address attribute
     * becomes the link.
     */
    public static StoreData parseStore(NodeList nodes) {
        StoreData data = new StoreData();
        if (nodes.getLength() == 0) {
            Logger.d(TAG, "parseStore: No store defined");
        } else {
            // only the first store entry is used
            Node node = nodes.item(0);
            data.setImage(node.getAttributes().getNamedItem("image").getNodeValue());
            data.setLink(node.getAttributes().getNamedItem("address").getNodeValue());
            data.setActivated("true".equals(node.getAttributes().getNamedItem("activated").getNodeValue()));
        }
        return data;
    }
}
