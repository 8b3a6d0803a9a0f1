/*
 * Holds nine public, mutable message-path strings with no defaults, so each stays null until code
 * outside this class assigns it.
 */
package fr.beldelin.wear.watch.framework;

public class PathGiver {

    public String PATH_PHONE_END_UPDATE;
    public String PATH_PHONE_GO_PREMIUM;
    public String PATH_PHONE_GMAIL;
    public String PATH_PHONE_BATTERY;
    public String PATH_PHONE_WATCH_BATTERY;
    public String PATH_PHONE_WEATHER;
    public String PATH_PHONE_STEPS_COUNT;
    public String PATH_PHONE_CALORIES;
    public String PATH_PHONE_DISTANCE;
}
