/*
 * Binds a list of settings entries to the rows of a RecyclerView, with one view holder type per
 * kind of entry. Each entry's getConfigType value picks the layout inflated in onCreateViewHolder
 * and the holder cast in onBindViewHolder. Each holder's init reads the current value from the
 * entry's DataMap, or uses the entry's default when that map is null. User changes are written as
 * a one-key DataMap through WatchFaceUtil.overwriteKeysInConfigDataMap under the application's
 * feature path, then merged into the entry's own map so a rebind shows the new value. Spinner rows
 * open ConfigSpinnerActivity for a result, and that activity's item rows, bound by this same
 * adapter, store the choice and send the row position back.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.color.ColorPanelView;
import fr.beldelin.wear.watch.framework.color.ColorPickerDialog;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.OnCheckedChangeListenerWrapper;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.ButtonConfigItem;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.ColorConfigItem;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.ConfigItemType;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.EditConfigItem;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.HelperConfigItem;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.InnerHelperConfigItem;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.LogConfigItem;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.RowButtonConfigItem;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.SpinnerConfigItem;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.SpinnerItemConfigItem;
import fr.beldelin.wear.watch.frameworkwear.settings.ConfigData.SwitchConfigItem;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

import java.util.ArrayList;

public class SettingsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "SettingsRecyclerViewAda";
    /**
     * The list of elements in the settings
     */
    private final ArrayList<ConfigItemType> mSettingsDataSet;

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public class ColorPickerViewHolder extends RecyclerView.ViewHolder {

        /**
         * The holder is non-static so its click handlers can reach the adapter's mContext and
         * updateItem. mPremium is an overlay that is shown only when the entry is not available.
         */
        private final Button mButton;
        private final View mPremium;

        /**
         * Used only for logging. %06X pads to at least six digits and prints a negative int in
         * two's complement, so 0x00FF00 gives #00FF00 while opaque red 0xFFFF0000 gives all eight
         * digits, #FFFF0000.
         */
        private String colorToHexString(int color) {
            return String.format("#%06X", color);
        }

        public ColorPickerViewHolder(View view) {
            super(view);

            mButton = view.findViewById(R.id.color_picker_button);
            mPremium = view.findViewById(R.id.color_picker_button_premium);
        }

        /**
         * position is the adapter position captured at bind time. The color listener passes it to
         * updateItem so that only this row is rebound after a pick.
         */
        public void init(ColorConfigItem colorConfigItem, int position) {

            DataMap config = colorConfigItem.config;
            final boolean available =  colorConfigItem.available;
            final String configKey = colorConfigItem.configKey;
            final int defaultColor =  colorConfigItem.defaultColor;
            final int colorArray =  colorConfigItem.colorArray;
            final int name =  colorConfigItem.name;
            // A null config map gives defaultColor. A map without configKey also falls back to
            // defaultColor.
            int color = config != null ? config.getInt(configKey, defaultColor) : defaultColor;

            Logger.d(TAG, "init: defaultColorIdx=" + defaultColor + " " +
                    colorToHexString(defaultColor));
            Logger.d(TAG, "init: color=" + color + " " +
                    colorToHexString(color));

            if (available) {
                mPremium.setVisibility(View.GONE);
            } else {
                mPremium.setVisibility(View.VISIBLE);
            }

            final ColorPanelView view = itemView.findViewById(R.id.color_picker_preview);
            view.setColor(color);

            // The cast throws ClassCastException unless the row lives inside an
            // AbstractSettingsActivity, whose support fragment manager later shows the dialog.
            final AbstractSettingsActivity context = (AbstractSettingsActivity) itemView.getContext();

            mButton.setText(name);
            mButton.setOnClickListener(v -> {

            Logger.d(TAG, "onClick: ");
            // Si l'element n'est pas configurable (premium only)
            // on affiche un toast explicatif
            if (!available) {
              // Unavailable entries stop here, so no dialog opens and nothing is stored.
              Toast.makeText(mContext, mContext.getResources().getString(R.string.widgetPremiumDesc), Toast.LENGTH_SHORT).show();
              return;
            }
            final ColorPickerDialog dialog = new ColorPickerDialog();
            // The palette comes from a typed array resource. Any entry that cannot be read as a
            // color becomes defaultColor, and the array is recycled once it has been copied into
            // fColorList.
            final TypedArray colorList = mContext.getResources().obtainTypedArray(colorArray);
            final int [] fColorList = new int[colorList.length()];
            for (int i = 0; i < colorList.length(); i++) {
              fColorList[i] = colorList.getColor(i, defaultColor);
            }
            colorList.recycle();
            dialog.initialize(name, fColorList, color, 5, false);
            dialog.setOnColorSelectedListener(value -> {
              Logger.d(TAG, "onColorSelected: final value:" +
                value + " " + colorToHexString(value));
              // The preview is updated directly because the write below does not touch the view;
              // the rebind from updateItem redraws the row from the merged map.
              view.setColor(value);
              DataMap dm = new DataMap();
              dm.putInt(configKey, value);
              // Only the changed key is sent, paired with the feature path taken from the
              // application object.
              WatchFaceUtil.overwriteKeysInConfigDataMap(context,
                      ((AbstractWearApplication) context.getApplication()).getFeaturePath(),
                      dm, null);

              // Merging into the entry's own map before updateItem makes the rebind read the new
              // color. Without this step, init would read the old stored value and show it again.
              colorConfigItem.config.putAll(dm);
              updateItem(position, colorConfigItem.config);

            });
            dialog.show(context.getSupportFragmentManager(), "colorpicker");
          });
        }
    }


  /**
   * Provide a reference to the type of views that you are using (custom ViewHolder)
   */
  public static class ButtonViewHolder extends RecyclerView.ViewHolder {

    private final Button mButton;

    public ButtonViewHolder(View view) {
      super(view);

      mButton = view.findViewById(R.id.button_picker_button);
    }

    /**
     * content is a string resource id. The click listener comes ready-made from the entry, so this
     * holder keeps no state of its own.
     */
    public void init(ButtonConfigItem buttonConfigItem) {

      final int content = buttonConfigItem.content;

      mButton.setText(content);

      mButton.setOnClickListener(buttonConfigItem.listener);
    }
  }


  public static class RowButtonViewHolder extends RecyclerView.ViewHolder {

    private final Button mButton;
    private final View mPremium;

    public RowButtonViewHolder(View view) {
      super(view);

      mButton = view.findViewById(R.id.rowbutton_picker_button);
      mPremium = view.findViewById(R.id.rowbutton_picker_button_premium);
    }

    public void init(RowButtonConfigItem rowButtonConfigItem) {

      // An unavailable entry shows the premium overlay and gets a disabled button, so the entry's
      // listener cannot fire from a click.
      if (rowButtonConfigItem.available) {
        mPremium.setVisibility(View.GONE);
      } else {
        mPremium.setVisibility(View.VISIBLE);
      }
      mButton.setText(rowButtonConfigItem.content);
      mButton.setEnabled(rowButtonConfigItem.available);
      mButton.setOnClickListener(rowButtonConfigItem.listener);
    }
  }

  public static class EditViewHolder extends RecyclerView.ViewHolder {

    private final EditText mEditor;
    private final Button mButtonOk;
    private final Button mButtonReset;
    private final View mPremium;
    private final TextView mTitle;

    public EditViewHolder(View view) {
      super(view);
      mButtonOk = view.findViewById(R.id.edit_picker_button_ok);
      mButtonReset = view.findViewById(R.id.edit_picker_button_reset);
      mPremium = view.findViewById(R.id.edit_picker_button_premium);
      mTitle = view.findViewById(R.id.edit_picker_button_title);
      mEditor = view.findViewById(R.id.edit_picker_button_editor);
    }

    /**
     * editorValue serves both as the default shown when nothing is stored and as the value that
     * Reset writes back. Typed text is stored only when OK is pressed.
     */
    public void init(EditConfigItem editConfigItem) {

      final String defaultValue = editConfigItem.editorValue;
      DataMap config = editConfigItem.config;
      final boolean available =  editConfigItem.available;
      final String configKey = editConfigItem.configKey;
      // A null map or a missing key shows editorValue.
      String value = config != null ? config.getString(configKey, defaultValue) : defaultValue;

      Logger.d(TAG, "init: defaultValue=" + defaultValue);
      Logger.d(TAG, "init: value=" + value);

      if (available) {
        mPremium.setVisibility(View.GONE);
      } else {
        mPremium.setVisibility(View.VISIBLE);
      }
      mEditor.setText(value);
      mTitle.setText(editConfigItem.content);
      // Only activate if available
      mEditor.setEnabled(available);
      mButtonOk.setEnabled(available);
      mButtonReset.setEnabled(available);

      // The cast requires the row to be hosted by an AbstractSettingsActivity, whose application
      // supplies the feature path.
      final AbstractSettingsActivity context = (AbstractSettingsActivity) itemView.getContext();

      mButtonOk.setOnClickListener(v -> {
        String newValue = mEditor.getText().toString();
        // Text containing '=', '|' or ';' is rejected with a toast and nothing is stored. For
        // example, "a=b" leaves the old value in place, while "ab" is saved. An empty string
        // passes this check and is stored.
        if (!newValue.contains("=") &&
            !newValue.contains("|") &&
            !newValue.contains(";")) {
          DataMap dm = new DataMap();
          dm.putString(configKey, newValue);
          WatchFaceUtil.overwriteKeysInConfigDataMap(context,
                  ((AbstractWearApplication) context.getApplication()).getFeaturePath(),
                  dm, null);
          // Merging keeps the entry's map in step with what was written, so a later rebind shows
          // the saved text instead of the old value.
          editConfigItem.config.putAll(dm);
        } else {
          Toast.makeText(context.getBaseContext(),
                  context.getResources().getString(R.string.charNotAllowed),
                  Toast.LENGTH_SHORT).show();
        }
      });


      // Reset writes defaultValue without the character check. It sets the editor text directly
      // rather than rebinding through updateItem.
      mButtonReset.setOnClickListener(v -> {
        mEditor.setText(defaultValue);
        DataMap dm = new DataMap();
        dm.putString(configKey, defaultValue);
        WatchFaceUtil.overwriteKeysInConfigDataMap(context,
                  ((AbstractWearApplication) context.getApplication()).getFeaturePath(),
                  dm, null);
        editConfigItem.config.putAll(dm);
      });
    }

  }

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public static class HelperViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextView;

        public HelperViewHolder(View view) {
            super(view);

            mTextView = view.findViewById(R.id.text_picker_button);
        }

        /**
         * content is a string resource id. The adapter also binds TYPE_INNERHELPER_CONFIG entries
         * through this holder, over the inner helper layout.
         */
        public void init(HelperConfigItem helperConfigItem) {

            final int content = helperConfigItem.content;

            mTextView.setText(content);
        }

    }

    /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public static class SwitchViewHolder extends RecyclerView.ViewHolder {

        private final Switch mSwitch;
        private final View mPremium;

        public SwitchViewHolder(View view) {
            super(view);

            mSwitch = view.findViewById(R.id.switch_picker_button);
            mPremium = view.findViewById(R.id.switch_picker_button_premium);
        }

        public void init(SwitchConfigItem switchConfigItem) {

            final int name = switchConfigItem.name;
            DataMap config = switchConfigItem.config;
            final boolean available =  switchConfigItem.available;
            final String configKey = switchConfigItem.configKey;
            final int defaultValue = switchConfigItem.defaultValue;
            // A null map or a missing key uses defaultValue.
            int value = config != null ? config.getInt(configKey, defaultValue) : defaultValue;

            Logger.d(TAG, "init: defaultValue=" + defaultValue);
            Logger.d(TAG, "init: value=" + value);


            final AbstractSettingsActivity context = (AbstractSettingsActivity) itemView.getContext();

            if (available) {
                mPremium.setVisibility(View.GONE);
            } else {
                mPremium.setVisibility(View.VISIBLE);
            }
            mSwitch.setText(name);
            // The switch shows on only when the stored int equals 1, so 0, 2 or -1 all show it
            // off.
            mSwitch.setChecked(value == 1);
            // A disabled switch cannot be toggled by the user, so unavailable entries never reach
            // the write below.
            mSwitch.setEnabled(available);

            // The wrapper receives the initial checked state along with the handler. The handler
            // stores 1 or 0 under configKey and merges that into the entry's map.
            mSwitch.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(value == 1, (buttonView, isChecked) -> {

                mSwitch.setChecked(isChecked);

                DataMap dm = new DataMap();
                dm.putInt(configKey, (isChecked ? 1 : 0));
                WatchFaceUtil.overwriteKeysInConfigDataMap(context,
                        ((AbstractWearApplication) context.getApplication()).getFeaturePath(),
                        dm, null);

                switchConfigItem.config.putAll(dm);

               // The activity is told after the merge, so the map it receives already holds the
               // new 1 or 0.
               context.onSwitchChange(configKey, switchConfigItem.config);

            }));
        }
    }

    /**
     * These are the values that getConfigType returns. Each one picks a layout in
     * onCreateViewHolder and a holder in onBindViewHolder. TYPE_INNERHELPER_CONFIG has no holder
     * class of its own and shares HelperViewHolder.
     */
    public static final int TYPE_COLOR_CONFIG = 0;
    public static final int TYPE_SWITCH_CONFIG = 1;
    public static final int TYPE_SPINNER_CONFIG = 2;
    public static final int TYPE_SPINNER_ITEM_CONFIG = 3;
    public static final int TYPE_HELPER_CONFIG = 4;
    public static final int TYPE_INNERHELPER_CONFIG = 5;
    public static final int TYPE_BUTTON_CONFIG = 6;
    public static final int TYPE_ROWBUTTON_CONFIG = 7;
    public static final int TYPE_EDIT_CONFIG = 8;
    public static final int TYPE_LOG_CONFIG = 9;

  public static class LogViewHolder extends RecyclerView.ViewHolder {

    private final TextView mTextView;


    public LogViewHolder(View view) {
      super(view);

      mTextView = view.findViewById(R.id.text_picker_button);
    }

    /**
     * LOG_TYPE_DEBUG shows white, warning shows yellow and error shows red. A type matching none
     * of these leaves the text color the recycled view already had.
     */
    public void init(LogConfigItem logConfigItem) {

      final String content = logConfigItem.content;

      if (logConfigItem.type == LogConfigItem.LOG_TYPE_DEBUG) {
        mTextView.setTextColor(Color.WHITE);
      } else if (logConfigItem.type == LogConfigItem.LOG_TYPE_WARNING) {
        mTextView.setTextColor(Color.YELLOW);
      } else if (logConfigItem.type == LogConfigItem.LOG_TYPE_ERROR) {
        mTextView.setTextColor(Color.RED);
      }

      mTextView.setText(content);
    }
  }

  /**
     * Provide a reference to the type of views that you are using (custom ViewHolder)
     */
    public class SpinnerViewHolder extends RecyclerView.ViewHolder {

        /**
         * The holder is non-static because its click handler reads the adapter's mContext for the
         * premium toast.
         */
        private final Button mButton;
        private final ImageView mImage;
        private final TextView mTextValue;
        private final View mPremium;

        public SpinnerViewHolder(View view) {
            super(view);

            mButton = view.findViewById(R.id.spinner_picker_button);
            mImage = view.findViewById(R.id.spinner_picker_button_image);
            mPremium = view.findViewById(R.id.spinner_picker_button_premium);
            mTextValue = view.findViewById(R.id.spinner_picker_button_txtvalue);
        }

        /**
         * position is passed to ConfigSpinnerActivity so that the picker's result can be tied back
         * to this row.
         */
        public void init(SpinnerConfigItem spinnerConfigItem, int position) {

            final int name = spinnerConfigItem.name;
            final int values = spinnerConfigItem.values;
            final ArrayList<String> valuesArray = spinnerConfigItem.valuesArray;
            final int drawableValues =  spinnerConfigItem.drawableValues;
            DataMap config = spinnerConfigItem.config;
            final boolean available =  spinnerConfigItem.available;
            final String configKey = spinnerConfigItem.configKey;
            final int defaultValue = spinnerConfigItem.defaultValue;
            final boolean isWidget =  spinnerConfigItem.isWidget;
            // A null map or a missing key uses defaultValue. For widgets,
            // BaseConfig.getWidgetIndex turns the stored value into a list index; otherwise the
            // stored value is used as the index directly.
            int value = config != null ? config.getInt(configKey, defaultValue) : defaultValue;

            Logger.d(TAG, "init: defaultValue=" + defaultValue);
            Logger.d(TAG, "init: value=" + value);

            final AbstractSettingsActivity context = (AbstractSettingsActivity) itemView.getContext();

            // Pour un widget, je cherche l'index
            // correspondant à la valeur de la configuration
            int index = isWidget ? BaseConfig.getWidgetIndex(value) : value;

            // we take the arrayList if it exists, or the R.array

            final String[] textValues = valuesArray != null ? valuesArray.toArray(new String[0]) : context.getResources().getStringArray(values);

            // In case of error lower the value to the last entry
            if (index >= textValues.length) {
                // Example: a stored index of 7 with five labels becomes 4, which is the last
                // label.
                index = textValues.length - 1;
            }

            // Remplissage de la valeur du Spinner
            if (available) {
                mPremium.setVisibility(View.GONE);
                // Only the text before the first newline is shown, so a label "Blue\nDark shade"
                // displays as "Blue"; the full labels still go to the picker.
                String textValue = textValues[index];
                int pos = textValue.indexOf("\n");
                if (pos != -1) {
                    textValue = textValue.substring(0, pos);
                }
                mTextValue.setText(textValue);
                mTextValue.setVisibility(View.VISIBLE);
            } else {
                // When the entry is unavailable, the premium overlay replaces the value text.
                mPremium.setVisibility(View.VISIBLE);
                mTextValue.setVisibility(View.GONE);
            }

            // Remplissage de l'image du spinner, on charge les
            // drawables choisis et on charge ici l'image correspondant
            // à celle de la sélection
            if (drawableValues != -1) {
                // A drawableValues of -1 marks an entry with no images. Otherwise the drawable at
                // the same index as the label is shown, and the typed array is recycled once the
                // drawable has been taken. The cast requires each item in the array to be a
                // bitmap.
                final TypedArray typedArray = context.getResources().obtainTypedArray(drawableValues);
                final BitmapDrawable tempDrawable = (BitmapDrawable) typedArray.getDrawable(index);
                typedArray.recycle();

                mImage.setImageDrawable(tempDrawable);
                mImage.setVisibility(View.VISIBLE);
            } else {
                mImage.setVisibility(View.GONE);
            }

            mButton.setText(name);
            mButton.setOnClickListener(v -> {
                Logger.d(TAG, "onClick: ");
                // Si l'element n'est pas configurable (premium only)
                // on affiche un toast explicatif
                if (!available) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.widgetPremiumDesc), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The picker receives the full label array, the drawable array id, the widget flag
                // and this row's position. SpinnerItemViewHolder sends a position back under
                // POSITION_KEY, together with the chosen value.
                Intent intent = new Intent(context, ConfigSpinnerActivity.class);
                intent.putExtra("CONFIG_KEY", configKey);
                intent.putExtra("VALUES_KEY", textValues);
                intent.putExtra("DRAWABLE_VALUES_KEY", drawableValues);
                intent.putExtra("POSITION_KEY", position);
                intent.putExtra("IS_WIDGET_KEY", isWidget);
                // The picker is started from the settings activity, so its result comes back to
                // that activity under SPINNER_CONFIG_REQUEST_CODE.
                context.startActivityForResult(intent, ConfigSpinnerActivity.SPINNER_CONFIG_REQUEST_CODE);
            });
        }
    }

    /**
     * Binds one choice row inside ConfigSpinnerActivity. A tap stores that choice and closes the
     * picker.
     */
    public static class SpinnerItemViewHolder extends RecyclerView.ViewHolder {

        private final Button mButton;
        private final ImageView mImage;
        private final View mChecked;

        public SpinnerItemViewHolder(View view) {
            super(view);

            mImage = view.findViewById(R.id.spinner_item_picker_button_image);
            mButton = view.findViewById(R.id.spinner_item_picker_button);
            mChecked = view.findViewById(R.id.spinner_item_picker_button_checked);
        }

        public void init(SpinnerItemConfigItem spinnerItemConfigItem) {

            final String name = spinnerItemConfigItem.name;
            DataMap config = spinnerItemConfigItem.config;
            final int value = spinnerItemConfigItem.value;
            final String configKey = spinnerItemConfigItem.configKey;
            final int drawableValues = spinnerItemConfigItem.drawableValues;
            // A missing config map or key counts as 0, so when nothing is stored, the item whose
            // actualValue is 0 is the one shown as checked.
            int valueChecked = config != null ? config.getInt(configKey, 0) : 0;

            Logger.d(TAG, "init: configKey=" + configKey);
            Logger.d(TAG, "init: currentValue=" + valueChecked);
            Logger.d(TAG, "init: value=" + value);

            // value is the row's list index. For widgets, BaseConfig.getWrappedWidget converts it,
            // and the converted value is the one compared, stored and returned.
            int actualValue = spinnerItemConfigItem.isWidget ? BaseConfig.getWrappedWidget(value) : value;

            if (actualValue == valueChecked) {
                mChecked.setVisibility(View.VISIBLE);
            } else {
                mChecked.setVisibility(View.GONE);
            }

            // The cast requires the row to be hosted by ConfigSpinnerActivity, which supplies
            // getParentPosition and receives the result.
            final ConfigSpinnerActivity context = (ConfigSpinnerActivity) itemView.getContext();

            // Remplissage de l'image du spinner, on charge les
            // drawables choisis et on charge ici l'image correspondant
            // à celle de la sélection
            if (drawableValues != -1) {
                final TypedArray typedArray = context.getResources().obtainTypedArray(drawableValues);
                // The image is looked up by value, the row's list index, not by actualValue.
                final BitmapDrawable tempDrawable = (BitmapDrawable) typedArray.getDrawable(value);
                typedArray.recycle();

                mImage.setImageDrawable(tempDrawable);
                mImage.setVisibility(View.VISIBLE);
            } else {
                mImage.setVisibility(View.GONE);
            }

            mButton.setText(name);

            mButton.setOnClickListener(v -> {
                Logger.d(TAG, "onClick: configKey = " + configKey + " value = " + actualValue);
                DataMap dm = new DataMap();
                dm.putInt(configKey, actualValue);
                // The choice is written to the config before the result is sent, so it is stored
                // even if the caller ignores the result.
                WatchFaceUtil.overwriteKeysInConfigDataMap(context,
                        ((AbstractWearApplication) context.getApplication()).getFeaturePath(),
                        dm, null);

                final Intent data = new Intent();
                // getParentPosition supplies POSITION_KEY, so the caller can match the result to
                // the settings row that opened the picker.
                data.putExtra("POSITION_KEY", context.getParentPosition());
                data.putExtra("CONFIG_KEY", configKey);
                data.putExtra("SELECTED_VALUE_KEY", actualValue);
                // Setting RESULT_OK and then finishing closes the picker after a single tap.
                context.setResult(Activity.RESULT_OK, data);
                context.finish();
            });
        }
    }

    /**
     * Initialize the dataset of the Adapter.
     *
     * @param context  Context to be used for Toast
     * @param dataSet  the list of elements used to populate the views of the RecyclerView
     */
    public SettingsRecyclerViewAdapter(Context context, ArrayList<ConfigItemType> dataSet) {

        // The context is used for the premium toasts and for reading the color palette resource.
        mContext = context;
        mSettingsDataSet = dataSet;
    }

    /**
     * The field is set only by the constructor. Inner holders read it from within their click
     * handlers.
     */
    private final Context mContext;

    @Override
    public int getItemViewType(int position) {

        // The value returned here reaches onCreateViewHolder as viewType and is later read back
        // through the holder's getItemViewType in onBindViewHolder.
        return mSettingsDataSet.get(position).getConfigType();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Logger.d(TAG, "onCreateViewHolder: viewType: " + viewType);
        RecyclerView.ViewHolder rvh;

        // Each case inflates with attachToRoot set to false, because RecyclerView attaches the row
        // itself. Any type without a case here, including TYPE_INNERHELPER_CONFIG, gets a
        // HelperViewHolder over the inner helper layout.
        switch (viewType) {
            case TYPE_HELPER_CONFIG:
                rvh = new HelperViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.w_config_list_helper_item, viewGroup, false));
                break;
            case TYPE_COLOR_CONFIG:
                rvh = new ColorPickerViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.w_config_list_color_item, viewGroup, false));
                break;
            case TYPE_SPINNER_CONFIG:
                rvh = new SpinnerViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.w_config_list_spinner_item, viewGroup, false));
                break;
            case TYPE_SPINNER_ITEM_CONFIG:
                rvh = new SpinnerItemViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.w_config_list_spinner_item_item, viewGroup, false));
                break;
            case TYPE_SWITCH_CONFIG:
                rvh = new SwitchViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.w_config_list_switch_item, viewGroup, false));
                break;
            case TYPE_BUTTON_CONFIG:
                rvh = new ButtonViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.w_config_list_button_item, viewGroup, false));
                break;
            case TYPE_ROWBUTTON_CONFIG:
                rvh = new RowButtonViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.w_config_list_rowbutton_item, viewGroup, false));
                break;
            case TYPE_EDIT_CONFIG:
                rvh = new EditViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.w_config_list_edit_item, viewGroup, false));
                break;
          case TYPE_LOG_CONFIG:
            rvh = new LogViewHolder(
                    LayoutInflater.from(viewGroup.getContext())
                            .inflate(R.layout.w_config_list_log_item, viewGroup, false));
            break;

            default:
                // Also used for TYPE_INNERHELPER_CONFIG
                rvh = new HelperViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.w_config_list_innerhelper_item, viewGroup, false));
                break;
        }
        return rvh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        Logger.d(TAG, "onBindViewHolder: Element " + position + " set.");

        // Get element from your dataset at this position and replace the contents of the view with that element
        ConfigItemType item = mSettingsDataSet.get(position);

        // The switch is on the holder's type, which came from getItemViewType for this position,
        // so the item cast matches the holder cast. A type with no case here leaves the row
        // unbound.
        switch (viewHolder.getItemViewType()) {
            case TYPE_HELPER_CONFIG:
                ((HelperViewHolder) viewHolder).init((HelperConfigItem) item);
                break;
            case TYPE_INNERHELPER_CONFIG:
                ((HelperViewHolder) viewHolder).init((InnerHelperConfigItem) item);
                break;
            case TYPE_COLOR_CONFIG:
                ((ColorPickerViewHolder) viewHolder).init((ColorConfigItem) item, position);
                break;
            case TYPE_SPINNER_CONFIG:
                ((SpinnerViewHolder) viewHolder).init((SpinnerConfigItem) item, position);
                break;
            case TYPE_SPINNER_ITEM_CONFIG:
                ((SpinnerItemViewHolder) viewHolder).init((SpinnerItemConfigItem) item);
                break;
            case TYPE_SWITCH_CONFIG:
                ((SwitchViewHolder) viewHolder).init((SwitchConfigItem) item);
                break;
            case TYPE_BUTTON_CONFIG:
                ((ButtonViewHolder) viewHolder).init((ButtonConfigItem) item);
                break;
            case TYPE_ROWBUTTON_CONFIG:
                ((RowButtonViewHolder) viewHolder).init((RowButtonConfigItem) item);
                break;
            case TYPE_EDIT_CONFIG:
                ((EditViewHolder) viewHolder).init((EditConfigItem) item);
                break;
          case TYPE_LOG_CONFIG:
            ((LogViewHolder) viewHolder).init((LogConfigItem) item);
            break;
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {

        return mSettingsDataSet.size();
    }

    /**
     * Replaces the entry's config map and asks RecyclerView to rebind only this row, which runs
     * init again and reads the value from the new map. position must still point at the same
     * entry, because the color holder passes the position it captured at bind time.
     */
    public void updateItem(int position, DataMap config) {
        mSettingsDataSet.get(position).config = config;
        notifyItemChanged(position);
    }

}
