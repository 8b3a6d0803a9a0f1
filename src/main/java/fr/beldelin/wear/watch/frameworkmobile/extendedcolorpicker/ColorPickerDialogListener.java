package fr.beldelin.wear.watch.frameworkmobile.extendedcolorpicker;

import androidx.annotation.ColorInt;

/**
 * Hears the colour chosen in a {@link ColorPickerDialog}, and its closing.
 */
public interface ColorPickerDialogListener {

    void onColorSelected(int dialogId, @ColorInt int color);

    void onDialogDismissed(int dialogId);
}
