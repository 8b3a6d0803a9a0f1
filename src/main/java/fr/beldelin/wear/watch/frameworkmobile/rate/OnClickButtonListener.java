/*
 * Callback that receives the constant of the dialog button that was clicked.
 */
package fr.beldelin.wear.watch.frameworkmobile.rate;

public interface OnClickButtonListener {
    void onClickButton(int which);
}
