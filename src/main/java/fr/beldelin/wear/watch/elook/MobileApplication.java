/*
 * Supplies the values that AbstractMobileApplication asks for through overrides: text from string
 * resources, the activity and view classes to use, and a preview drawable id.
 */
package fr.beldelin.wear.watch.elook;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

public class MobileApplication extends AbstractMobileApplication {

    @Override
    public String getWearCapability() {
        // Each string getter reads its resource again on every call, so it needs the application's
        // resources to be available and follows the current configuration.
        return getResources().getString(R.string.capabilityWear);
    }

    @Override
    public Class<?> getConfigClass() {
        return WatchFaceCompanionConfigActivity.class;
    }

    @Override
    public Class<?> getWatchFaceViewClass() {
        return WatchFaceView.class;
    }

    @Override
    public Class<?> getWelcomeClass() {
        return WelcomeActivity.class;
    }

    @Override
    public String getOwmId() {
        return getResources().getString(R.string.openweatherID);
    }

    @Override
    public String getAdAppId() {
        return getResources().getString(R.string.adAppId);
    }

    @Override
    public String getAdUnitId() {
        return getResources().getString(R.string.adUnitId);
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public String getAppNameWF() {
        return getResources().getString(R.string.app_name_wf);
    }

    /**
     * Returns a resource id, not a loaded drawable.
     */
    @Override
    public int getPreviewIcon() {
        return R.drawable.preview_analog;
    }

}
