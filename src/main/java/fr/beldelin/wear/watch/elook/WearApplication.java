/*
 * Supplies app-specific values to the shared Wear application base: the companion capability and
 * app names from string resources, WatchFaceService as the watch face class, and BG_COLOR as the
 * config colour key.
 */
package fr.beldelin.wear.watch.elook;

import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;

public class WearApplication extends AbstractWearApplication {

    @Override
    public String getCompagnionCapability() {
        return getResources().getString(R.string.capabilityCompanion);
    }

    @Override
    public Class<?> getWatchFaceClass() {
        return WatchFaceService.class;
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public String getAppNameWF() {
        return getResources().getString(R.string.app_name_wf);
    }

    @Override
    public String getConfigColor() {
        return "BG_COLOR";
    }

}
