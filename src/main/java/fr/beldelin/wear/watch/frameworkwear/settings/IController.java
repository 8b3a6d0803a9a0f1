package fr.beldelin.wear.watch.frameworkwear.settings;

/**
 * A screen whose list reports the position of the row the user tapped, through a {@link Controller}.
 */
public interface IController {

    void itemSelected(int position);
}
