/*
 * Holds the item models for the settings list. Each nested class extends ConfigItemType and
 * returns from getConfigType the SettingsRecyclerViewAdapter view type that renders it. Most of
 * them also keep a config key and the DataMap they belong to. Constructors copy their arguments
 * into public fields that callers can read and change later. Spinner items can be switched to
 * widget mode with asWidgetConfig, and log items classify themselves from their text.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.view.View;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

public class ConfigData {

    /**
     * Switch config item
     */
    public static class SwitchConfigItem extends ConfigItemType {
        public boolean available;
        public int defaultValue;
        public int name;

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_SWITCH_CONFIG;
        }

        public SwitchConfigItem(boolean available, String key, DataMap config, int defaultValue, int name) {
            this.available=available;
            this.configKey = key;
            this.config = config;
            this.defaultValue = defaultValue;
            this.name = name;
        }
    }


    /**
     * Color config item
     */
    public static class ColorConfigItem extends ConfigItemType {
        public boolean available;
        public int defaultColor;
        public int colorArray;
        public int name;

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_COLOR_CONFIG;
        }

        public ColorConfigItem(boolean available, String key, DataMap config, int defaultColor, int colorArray, int name) {
            this.available=available;
            this.configKey = key;
            this.config = config;
            this.defaultColor = defaultColor;
            this.colorArray = colorArray;
            this.name = name;
        }
    }


    /**
     * Spinner config item
     */
    public static class SpinnerConfigItem extends ConfigItemType {
        /**
         * Set only through asWidgetConfig; a newly built item starts as false.
         */
        public boolean isWidget = false;
        public boolean available;
        public int defaultValue;
        public int name;
        /**
         * values and valuesArray are alternative sources. The int constructor leaves valuesArray
         * null, while the list constructor stores -1 in values and the list in valuesArray.
         */
        public int values;
        public ArrayList<String> valuesArray;
        public int drawableValues;

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_SPINNER_CONFIG;
        }

        public SpinnerConfigItem(boolean available, String key, DataMap config, int defaultValue, int name, int values, int drawableValues) {
            this.available=available;
            this.configKey = key;
            this.config = config;
            this.defaultValue = defaultValue;
            this.name = name;
            this.values = values;
            this.valuesArray = null;
            this.drawableValues = drawableValues;
        }

        public SpinnerConfigItem(boolean available, String key, DataMap config, int defaultValue, int name, ArrayList<String> valuesArray, int drawableValues) {
            // Delegates with -1 for values, then replaces the null valuesArray set by that
            // constructor. The order matters, because the delegated call would otherwise overwrite
            // the list with null.
            this(available,key, config, defaultValue, name, -1, drawableValues);
            this.valuesArray = valuesArray;
        }

        /**
         * Marks the item as widget config and returns the same instance, so the call can be
         * chained onto new SpinnerConfigItem(...).
         */
        public SpinnerConfigItem asWidgetConfig(){
            isWidget=true;
            return this;
        }
    }

    /**
     * Spinner item config item
     */
    public static class SpinnerItemConfigItem extends ConfigItemType {
        public boolean isWidget = false;
        public int value;
        public String name;
        public int drawableValues;

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_SPINNER_ITEM_CONFIG;
        }

        /**
         * Package-private, so only classes in this package can build these items. Here name is a
         * String, unlike the int name of the other item classes.
         */
        SpinnerItemConfigItem(String key, DataMap config, String name, int value, int drawableValues) {
            this.configKey = key;
            this.config = config;
            this.value = value;
            this.name = name;
            this.drawableValues = drawableValues;
        }

        public SpinnerItemConfigItem asWidgetConfig(){
            isWidget=true;
            return this;
        }
    }

    /**
     * Helper config item
     */
    public static class HelperConfigItem extends ConfigItemType {
        public int content;

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_HELPER_CONFIG;
        }

        public HelperConfigItem(String key, DataMap config, int content) {
            this.configKey = key;
            this.config = config;
            this.content = content;
        }
    }

    /**
     * Inner helper config item
     */
    public static class InnerHelperConfigItem extends HelperConfigItem {
        /**
         * Same fields and constructor as HelperConfigItem; only the returned view type differs.
         */
        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_INNERHELPER_CONFIG;
        }

        public InnerHelperConfigItem(String key, DataMap config, int content) {
            super(key, config, content);
        }
    }


    /**
     * Button config item
     */
    public static class ButtonConfigItem extends ConfigItemType {
        public int content;
        public View.OnClickListener listener;

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_BUTTON_CONFIG;
        }

        public ButtonConfigItem(String key, DataMap config, int content, View.OnClickListener listener) {
            this.configKey = key;
            this.config = config;
            this.content = content;
            this.listener = listener;
        }
    }


    /**
     * Row button config item
     */
    public static class RowButtonConfigItem extends ConfigItemType {
        public int content;
        public View.OnClickListener listener;
        public boolean available;

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_ROWBUTTON_CONFIG;
        }

        public RowButtonConfigItem(boolean available, String key, DataMap config, int content, View.OnClickListener listener) {
            this.configKey = key;
            this.config = config;
            this.content = content;
            this.listener = listener;
            this.available=available;
        }
    }


    /**
     * Editor config item
     */
    public static class EditConfigItem extends ConfigItemType {
        public int content;
        public String editorValue;
        public boolean available;

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_EDIT_CONFIG;
        }

        public EditConfigItem(boolean available, String key, DataMap config, int content, String editorValue) {
            this.editorValue = editorValue;
            this.configKey = key;
            this.config = config;
            this.content = content;
            this.available=available;
        }
    }


    /**
     * Log config item
     */
    public static class LogConfigItem extends ConfigItemType {
        /**
         * Holds one of the LOG_TYPE codes below (0, 1 or 2), set once in the constructor.
         */
        public int type;
        public static int LOG_TYPE_DEBUG = 0;
        public static int LOG_TYPE_WARNING = 1;
        public static int LOG_TYPE_ERROR = 2;

        public String content;

        @Override
        public int getConfigType() {
            return SettingsRecyclerViewAdapter.TYPE_LOG_CONFIG;
        }

        public LogConfigItem(String content) {
            this.content = content;
            // Classification looks only at the first character and is case-sensitive. "E/Tag: x"
            // gives LOG_TYPE_ERROR and "W..." gives LOG_TYPE_WARNING. Anything else, including an
            // empty string or a lower-case "e", gives LOG_TYPE_DEBUG.
            if (content.startsWith("E")){
                type=LOG_TYPE_ERROR;
            }else if (content.startsWith("W")){
                type=LOG_TYPE_WARNING;
            }else{
                type=LOG_TYPE_DEBUG;
            }
        }
    }


    /**
     * Class for all config elements
     */
    public static abstract class ConfigItemType {
        /**
         * Assigned by every subclass constructor here except LogConfigItem, which leaves both
         * fields null.
         */
        public String configKey;
        public DataMap config;

        /**
         * Package-private and abstract, so the view type can be supplied and called only from
         * within this package.
         */
        abstract int getConfigType();
    }

}
