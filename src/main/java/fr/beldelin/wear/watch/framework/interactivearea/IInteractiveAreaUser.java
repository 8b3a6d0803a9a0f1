/*
 * Declares the two hooks a host implements: recomputing the watch face style and returning bridge
 * data for a widget type.
 */
package fr.beldelin.wear.watch.framework.interactivearea;

import fr.beldelin.wear.watch.framework.bridge.BridgeData;

public interface IInteractiveAreaUser {
    public void computeWatchFaceStyle();
    public BridgeData<?, ?> getBridgeFromWidgetType(int widgetType);
}
