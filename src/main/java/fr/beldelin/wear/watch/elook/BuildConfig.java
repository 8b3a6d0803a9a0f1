package fr.beldelin.wear.watch.elook;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "fr.beldelin.wear.watch.elook";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "wear1";
    public static final int VERSION_CODE = 122010112;
    public static final String VERSION_NAME = "1.22.01.0112";
}
