/*
 * Source-only annotation holding the two int codes for a color shape, square or circle.
 */
package fr.beldelin.wear.watch.frameworkmobile.extendedcolorpicker;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ColorShape {
    int SQUARE = 0;
    int CIRCLE = 1;
}
