/*
 * Hands a row position from a list adapter on to the IController it wraps.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

public class Controller {

    private final IController mView;

    public Controller(IController v) {
        mView = v;
    };

    public IController getView() {
        return mView;
    }

    public void itemSelected(int position) {
        mView.itemSelected(position);
    }
}
