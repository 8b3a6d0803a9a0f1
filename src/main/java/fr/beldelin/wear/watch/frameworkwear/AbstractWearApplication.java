package fr.beldelin.wear.watch.frameworkwear;

import fr.beldelin.wear.watch.framework.AbstractApplication;

/**
 * This is the abstract class of the Wear application.
 * Concrete implementations must override : {@link #getCompagnionCapability()}, {@link #getWatchFaceClass()}
 * and {@link #getConfigColor()}.
 */
public abstract class AbstractWearApplication extends AbstractApplication {

    public static AbstractWearApplication getInstance() {
        return (AbstractWearApplication) mInstance;
    }

    @Override
    public boolean isWear() {
        return true;
    }

    /* App dependent */
    public abstract String getCompagnionCapability();
    public abstract Class<?> getWatchFaceClass();
    public abstract String getConfigColor();
}
