/*
 * Holds shared constants for the watch face: one base64 text split over three static fields, and a
 * set of string keys that name configuration settings for backgrounds, shortcuts, widgets and
 * colors.
 */
package fr.beldelin.wear.watch.common;

public class WatchFaceConfig {
    /**
     * The base64 text is split across three fields that are public and not final, so any code can
     * reassign them at run time.
     */
    public static String base64EncodedPublicKey1 ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgpmjmCJpzM5JW1LFUTcRDIaTYElBf8lPaRNiWpN0kmcQzbN2Mfa2lhjwIHYkqFs3FSLCee0veVgM9gMnWByyqHos2uqsG+WU6Jle6aJaEjX0rI4QFxl";

    public static String base64EncodedPublicKey2 ="huK+k/L5FvelO2NQPKc2NaU16eI54S2/Wv+gAwwF3OGM1Nv8/aI9XFVovuxA5edO/YdihHw9J87SGTxk3pqWRqeUuTiWcSjc/HGpPdBKTKuJN+2TCgeUE7ghlUPnFRRtnC0sZdVhPz7rd3eaSk54NXLNRJXlbUxfc6e1CYvK";

    public static String base64EncodedPublicKey3 ="NZoixP8XxtOKHrdSfABJ4EgOmKJ4pusKYDj+kDPiDnNfk568v2RAR+LmFIwIDAQAB";

    /**
     * Each key's value is its constant name without the KEY_ prefix; values must stay distinct,
     * since two settings sharing one value could not be told apart.
     */
    public static final String KEY_BACKGROUND_IDX = "BACKGROUND_IDX";
    public static final String KEY_BACKGROUND_COL = "BACKGROUND_COL";
    public static final String KEY_BACKGROUND_SW = "BACKGROUND_SW";
    public static final String KEY_SHORTCUT_TLEFT = "SHORTCUT_TLEFT";
    public static final String KEY_SHORTCUT_TRIGHT = "SHORTCUT_TRIGHT";
    public static final String KEY_SHORTCUT_BRIGHT = "SHORTCUT_BRIGHT";
    public static final String KEY_SHORTCUT_BLEFT = "SHORTCUT_BLEFT";
    public static final String KEY_WIDGETS_COLOR = "WIDGETS_COLOR";
    public static final String KEY_BG_COLOR = "BG_COLOR";
    public static final String KEY_DIGIT_TEXT_COLOR = "DIGIT_TEXT_COLOR";
    public static final String KEY_WIDGET_LEFT = "WIDGET_LEFT";
    public static final String KEY_WIDGET_RIGHT = "WIDGET_RIGHT";
    public static final String KEY_WIDGET_CENTER = "WIDGET_CENTER";
    public static final String KEY_ELEMENTS_COLOR = "ELEMENTS_COLOR";
    public static final String KEY_BG_BLEND_COLOR = "BG_BLEND_COLOR";
}
