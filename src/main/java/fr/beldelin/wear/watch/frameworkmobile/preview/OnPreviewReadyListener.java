package fr.beldelin.wear.watch.frameworkmobile.preview;

/**
 * Listener for when the preview is ready
 */
public interface OnPreviewReadyListener {

    void onPreviewReady();
}
