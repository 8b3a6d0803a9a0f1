package fr.beldelin.wear.watch.frameworkmobile.extendedcolorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;

import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * A colour picker dialog (platform {@link DialogFragment}): a grid of preset swatches and/or a
 * custom opaque hexadecimal colour, built with {@link #newBuilder()}. The choice goes to the
 * {@link ColorPickerDialogListener}.
 */
public class ColorPickerDialog extends DialogFragment {
    private static final String TAG = "ColorPickerDialog";

    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_PRESETS = 1;

    private static final String ARG_TYPE = "type";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SHAPE = "shape";
    private static final String ARG_PRESETS = "presets";
    private static final String ARG_ALLOW_PRESETS = "allowPresets";
    private static final String ARG_ALLOW_CUSTOM = "allowCustom";
    private static final String ARG_COLOR = "color";

    private ColorPickerDialogListener mListener;
    private int mColor;
    private int mDialogType;
    private View mPresetsPanel;
    private View mCustomPanel;
    private BaseAdapter mPresetsAdapter;

    public static Builder newBuilder() {
        return new Builder();
    }

    public void setColorPickerDialogListener(ColorPickerDialogListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        mColor = savedInstanceState != null ? savedInstanceState.getInt(ARG_COLOR) : args.getInt(ARG_COLOR);
        boolean allowPresets = args.getBoolean(ARG_ALLOW_PRESETS);
        boolean allowCustom = args.getBoolean(ARG_ALLOW_CUSTOM);
        mDialogType = allowPresets && (args.getInt(ARG_TYPE) == TYPE_PRESETS || !allowCustom) ? TYPE_PRESETS : TYPE_CUSTOM;
        Context context = getActivity();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(16);
        content.setPadding(pad, pad, pad, 0);
        mPresetsPanel = createPresetsPanel(context, args);
        content.addView(mPresetsPanel);
        mCustomPanel = createCustomPanel(context);
        content.addView(mCustomPanel);
        if (allowPresets && allowCustom) {
            final Button toggle = new Button(context);
            toggle.setOnClickListener(v -> {
                mDialogType = mDialogType == TYPE_PRESETS ? TYPE_CUSTOM : TYPE_PRESETS;
                updatePanels(toggle);
            });
            content.addView(toggle);
            updatePanels(toggle);
        } else {
            updatePanels(null);
        }

        return new AlertDialog.Builder(context)
                .setTitle(args.getInt(ARG_TITLE))
                .setView(content)
                .setPositiveButton(R.string.colorPickerSelect, (dialog, which) -> {
                    Logger.d(TAG, "onClick: selected " + Integer.toHexString(mColor));
                    if (mListener != null) {
                        mListener.onColorSelected(0, mColor);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_COLOR, mColor);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogDismissed(0);
        }
    }

    private void updatePanels(Button toggle) {
        mPresetsPanel.setVisibility(mDialogType == TYPE_PRESETS ? View.VISIBLE : View.GONE);
        mCustomPanel.setVisibility(mDialogType == TYPE_CUSTOM ? View.VISIBLE : View.GONE);
        if (toggle != null) {
            toggle.setText(mDialogType == TYPE_PRESETS ? R.string.colorPickerCustom : R.string.colorPickerPresets);
        }
    }

    private View createPresetsPanel(final Context context, Bundle args) {
        final int[] presets = args.getIntArray(ARG_PRESETS);
        final int shape = args.getInt(ARG_SHAPE);
        NestedGridView grid = new NestedGridView(context);
        grid.setNumColumns(5);
        grid.setVerticalSpacing(dp(8));
        mPresetsAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return presets.length;
            }

            @Override
            public Object getItem(int position) {
                return presets[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View swatch = convertView != null ? convertView : new View(context);
                swatch.setLayoutParams(new AbsListView.LayoutParams(dp(40), dp(40)));
                swatch.setBackground(createSwatch(presets[position], shape, presets[position] == mColor));
                return swatch;
            }
        };
        grid.setAdapter(mPresetsAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> {
            mColor = presets[position];
            mPresetsAdapter.notifyDataSetChanged();
        });
        return grid;
    }

    private View createCustomPanel(Context context) {
        LinearLayout panel = new LinearLayout(context);
        final View preview = new View(context);
        preview.setBackgroundColor(mColor);
        panel.addView(preview, new LinearLayout.LayoutParams(dp(40), dp(40)));
        final EditText hex = new EditText(context);
        hex.setSingleLine();
        hex.setText(String.format("#%06X", mColor & 0xFFFFFF));
        hex.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    int color = Color.parseColor(s.toString().trim());
                    mColor = color | 0xFF000000;
                    preview.setBackgroundColor(mColor);
                } catch (IllegalArgumentException e) {
                    Logger.d(TAG, "afterTextChanged: not a colour yet: " + s);
                }
            }
        });
        panel.addView(hex, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return panel;
    }

    private GradientDrawable createSwatch(int color, int shape, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape == ColorShape.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setStroke(selected ? dp(3) : dp(1), selected ? Color.DKGRAY : Color.LTGRAY);
        return drawable;
    }

    private int dp(int value) {
        return DrawingUtils.dpToPx(getActivity(), value);
    }

    /**
     * Sets up a {@link ColorPickerDialog}.
     */
    public static final class Builder {
        private int mDialogType = TYPE_PRESETS;
        private int mDialogTitle = R.string.colorPickerPresets;
        private int mColorShape = ColorShape.CIRCLE;
        private int[] mPresets = new int[0];
        private boolean mAllowPresets = true;
        private boolean mAllowCustom = true;
        private int mColor = Color.BLACK;

        Builder() {
        }

        /** {@link #TYPE_CUSTOM} or {@link #TYPE_PRESETS}: the panel shown first. */
        public Builder setDialogType(int dialogType) {
            mDialogType = dialogType;
            return this;
        }

        public Builder setDialogTitle(int dialogTitle) {
            mDialogTitle = dialogTitle;
            return this;
        }

        /** A {@link ColorShape} of the swatches. */
        public Builder setColorShape(int colorShape) {
            mColorShape = colorShape;
            return this;
        }

        public Builder setPresets(@ColorInt int[] presets) {
            mPresets = presets;
            return this;
        }

        public Builder setAllowPresets(boolean allowPresets) {
            mAllowPresets = allowPresets;
            return this;
        }

        public Builder setAllowCustom(boolean allowCustom) {
            mAllowCustom = allowCustom;
            return this;
        }

        /** This picker has no alpha input: the custom colour is always opaque. */
        public Builder setShowAlphaSlider(boolean showAlphaSlider) {
            return this;
        }

        /** This picker has no row of shades. */
        public Builder setShowColorShades(boolean showColorShades) {
            return this;
        }

        public Builder setColor(int color) {
            mColor = color;
            return this;
        }

        public ColorPickerDialog create() {
            ColorPickerDialog dialog = new ColorPickerDialog();
            Bundle args = new Bundle();
            args.putInt(ARG_TYPE, mDialogType);
            args.putInt(ARG_TITLE, mDialogTitle);
            args.putInt(ARG_SHAPE, mColorShape);
            args.putIntArray(ARG_PRESETS, mPresets);
            args.putBoolean(ARG_ALLOW_PRESETS, mAllowPresets);
            args.putBoolean(ARG_ALLOW_CUSTOM, mAllowCustom);
            args.putInt(ARG_COLOR, mColor);
            dialog.setArguments(args);
            return dialog;
        }
    }
}
