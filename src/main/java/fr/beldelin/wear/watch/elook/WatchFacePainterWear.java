/*
 * Supplies the watch-side variants of the interactive areas that the shared painter builds. The
 * base painter calls these factory overrides when it creates complication, widget and shortcut
 * areas, and each returns a Wear-framework implementation bound to the painter's context. The
 * constructor forwards its collaborators unchanged and fixes the base class's last boolean
 * argument to false.
 */
package fr.beldelin.wear.watch.elook;

import android.content.Context;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaComplication;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaShortcutWear;
import fr.beldelin.wear.watch.frameworkwear.interactivearea.InteractiveAreaWidgetWear;

public class WatchFacePainterWear extends WatchFacePainter {

    /**
     * Creates a new watch face painter given its context.
     */
    public WatchFacePainterWear(
            Context context,
            IInteractiveAreaUser interactiveAreaUser,
            PathGiver pathGiver,
            BridgeConfig bridgeConfig
    ) {
        // The trailing false is the base painter's fifth constructor argument; this class
        // hard-codes it rather than taking it as a parameter.
        super(context, interactiveAreaUser, pathGiver, bridgeConfig, false);
    }

    @Override
    protected InteractiveAreaComplication newComplication(IInteractiveAreaUser iaUser, String key, int type, int complicationId, PathGiver pathGiver) {
        InteractiveAreaComplication complication = new InteractiveAreaComplication(mContext, iaUser, key, type, complicationId, pathGiver);
        // Each complication made here is switched to the rounded-rectangle form before the painter
        // receives it, so every complication this painter creates shares that shape.
        complication.setRoundRectComplication();
        return complication;
    }

    @Override
    protected InteractiveAreaWidget newWidget(IInteractiveAreaUser iaUser, String key, int type, PathGiver pathGiver) {
        // mContext is the context passed up through the constructor, so widgets and shortcuts are
        // created with the painter's own context.
        return new InteractiveAreaWidgetWear(mContext, iaUser, key, type, pathGiver);
    }

    @Override
    protected InteractiveAreaShortcut newShortcut(String key, String storageKey, int type) {
        return new InteractiveAreaShortcutWear(mContext, key, storageKey, type);
    }

}
