/*
 * Result of one parse, filled in by FacesParser.parseFaces.
 */
package fr.beldelin.wear.watch.frameworkmobile.faces;

public class FacesTable {
    public FaceData[] mFriends;
    public FaceData[] mMine;
    public StoreData mStore;
    public FaceData mLastFace;
}
