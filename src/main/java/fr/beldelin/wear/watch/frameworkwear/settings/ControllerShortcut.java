/*
 * Passes a chosen app's package and class name back to the shortcut activity it wraps. Adapters
 * also reach that activity through getView.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

public class ControllerShortcut {

    private final SettingsCustomShortcutActivity mView;

    public ControllerShortcut(SettingsCustomShortcutActivity v) {
        mView = v;
    }

    public SettingsCustomShortcutActivity getView() {
        return mView;
    }

    public void itemSelected(String packagename, String classname) {
        mView.itemSelected(packagename, classname);
    }
}
