/*
 * Callback receiving the FacesTable from FacesLoader's background request.
 */
package fr.beldelin.wear.watch.frameworkmobile.faces;

public interface FacesListener {
    void onFacesLoaded(FacesTable table);
}
