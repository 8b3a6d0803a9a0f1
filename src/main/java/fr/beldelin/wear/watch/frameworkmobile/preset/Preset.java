/*
 * Holds one preset as a name plus key/value settings in a Wearable DataMap, with a flag for
 * unsaved changes. loadFromData parses text made of "key=value;" entries into the map, and
 * saveToData writes the map back in that form; both clear the flag. setIntValue and setStringValue
 * set the flag only when a value actually changes.
 */
package fr.beldelin.wear.watch.frameworkmobile.preset;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.Set;
import java.util.regex.Pattern;

public class Preset {

	private static final String TAG = "Preset";
	/**
	 * Preference keys stored alongside the presets. Preset listing skips CURRENT_DATA_KEY.
	 */
	public static final String PRESET_NAME_KEY = "PRESET_NAME";
	public static final String CURRENT_DATA_KEY = "CURRENT_DATA";

	private final DataMap dataMap;
	private boolean mModified;
	private String mName;

	public Preset() {
		dataMap = new DataMap();
		mModified = false;
		mName = "";
	}

	public boolean loadFromData(String name, String data) {
		// An empty name or empty data returns false and leaves both the map and the name
		// unchanged.
		if (data.equals("") || name.equals("")) {
			return false;
		}
		mName = name;
		String[] entries = data.split(Pattern.quote(";"));
		dataMap.clear();
		for (String entry : entries) {
			boolean isInt = false;
			String[] keyValue = entry.split(Pattern.quote("="));
			// A value that parses as an int is stored as an int, and any other value as a string:
			// "SIZE=12;COLOR=red" gives int 12 and string "red". "A=" splits into one part and
			// stores an empty string. "A=b=c" has three parts and is ignored.
			if (keyValue.length == 2) {
				Logger.d(TAG, "loadFromData: Add " + keyValue[0] + "=" + keyValue[1]);
				try {
					int intValue = Integer.parseInt(keyValue[1]);
					isInt = true;
					dataMap.putInt(keyValue[0], intValue);
				} catch (NumberFormatException e) {
					Logger.d(TAG, "loadFromData: Not a valid int");
				}
				if (!isInt) {
					dataMap.putString(keyValue[0], keyValue[1]);
				}
			} else if (keyValue.length == 1) {
				dataMap.putString(keyValue[0], "");
			}
		}
		mModified  = false;
		return true;
	}
	
	public String getName() {
		return mName;
	}

	/**
	 * Each value is written with its toString, so ints and strings come back through loadFromData.
	 * An empty string is written as "A=;", which reloads as an empty string. Entries follow the
	 * key order of the DataMap's key set.
	 */
	public String saveToData () {
		StringBuilder sb = new StringBuilder();
		Set<String> keys = dataMap.keySet();
		for (String key : keys) {
			Object o = dataMap.get(key);
			sb.append(key);
			sb.append("=");
			sb.append(o);
			sb.append(";");
		}
		Logger.d(TAG, "saveToData: data=" + sb.toString());
		mModified = false;
		return sb.toString();
	}

	public boolean setIntValue(String token, int value) {
		// Returns false and leaves the modified flag alone when the key already holds this value;
		// otherwise it stores the value and marks the preset modified.
		if (dataMap.containsKey(token) && (value == dataMap.getInt(token))) {
			return false;
		}
		Logger.d(TAG, "setIntValue: value " + token + " updated");
		dataMap.putInt(token, value);
		mModified = true;
		return true;
	}

	public boolean setStringValue(String token, String value) {
		if (dataMap.containsKey(token) && value.equals(dataMap.getString(token))) {
			return false;
		}
		Logger.d(TAG, "setStringValue: value " + token + " updated");
		dataMap.putString(token, value);
		mModified = true;
		return true;
	}

	public DataMap getDataMap() {
		return dataMap;
	}

	public boolean isModified() {
		return mModified;
	}

	public void setName(String name) {
		mName = name;
	}

}
