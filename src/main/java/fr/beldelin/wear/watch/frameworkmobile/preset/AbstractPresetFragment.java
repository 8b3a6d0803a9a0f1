/*
 * Shows a dialog for managing named presets stored as string entries in the application's shared
 * preferences, keyed by preset name. onCreateView builds the list of preset names from all
 * preference entries and asks the subclass for defaults when none are found. It then wires five
 * buttons: share, import, delete, load and save. Each handler reads the spinner or an edit field,
 * updates the preferences and mContent, and works with the hosting
 * AbstractWatchFaceCompanionConfigActivity, which holds the current Preset. Shared presets travel
 * as Base64 text of "[package|name|data]", which the import handler parses back.
 */
package fr.beldelin.wear.watch.frameworkmobile.preset;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.config.AbstractWatchFaceCompanionConfigActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AbstractPresetFragment extends DialogFragment {

	private static final String TAG = "AbstractPresetFragment";

	/**
	 * Preset names backing the spinner. The list is created in onCreateView, so addDefaultPreset
	 * and the button handlers rely on that method having run first.
	 */
	List<String> mContent;
	/**
	 * Adapter over mContent; a new one is built and set after each deletion.
	 */
	ArrayAdapter<String> mAdapter;
	private Spinner mSpinner;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Give the dialog no title if available
		Dialog d = super.onCreateDialog(savedInstanceState);
		// The no-title feature must be requested before a view is set as the dialog content, which
		// the framework does only after this method returns.
		Window window = d.getWindow();
		if (window != null) {
			window.requestFeature(Window.FEATURE_NO_TITLE);
		}
		return d;
	}
	
	/**
	 * Stores one preset under its name and adds the name to the list. It is meant to be called
	 * from fillDefault while onCreateView fills mContent, since mContent is null before then.
	 * apply writes the entry to disk asynchronously.
	 */
	protected void addDefaultPreset(String presetName, String presetData) {
		SharedPreferences.Editor edit = AbstractMobileApplication.getInstance().getPrefs().edit();
		edit.putString(presetName, presetData);
		mContent.add(presetName);
		edit.apply();
	}

	/**
	 * Called by onCreateView when no stored preset is found, before sorting and binding the
	 * adapter, so names added through addDefaultPreset appear in the spinner.
	 */
	protected abstract void fillDefault();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get the view
        View toReturn = inflater.inflate(R.layout.fragment_preset, container, false);

        // The host must be an AbstractWatchFaceCompanionConfigActivity, or this cast throws. The
        // activity supplies the current Preset and applies loaded ones.
        final AbstractWatchFaceCompanionConfigActivity activity = (AbstractWatchFaceCompanionConfigActivity) getActivity();
        mSpinner = toReturn.findViewById(R.id.spinnerAvailablePresets);

        mContent = new ArrayList<String>();
        // A preference entry counts as a preset only if its value is a string containing
        // TOUCH_AREAS=, which separates presets from other entries in the same preferences. The
        // CURRENT_DATA_KEY entry is skipped even when it matches.
        Map<String,?> keys = getAllPresets();
        for (String key : keys.keySet()) {
        	Object v = keys.get(key);
        	if (!(v instanceof String)) {
        		continue;
        	}
        	if (!((String) v).contains("TOUCH_AREAS=")) {
        		continue;
        	}
        	if (key.equals(Preset.CURRENT_DATA_KEY)) {
        		continue;
        	}
            Logger.d(TAG, "onCreateView: add " + key);
            mContent.add(key);
        }

		if (mContent.size() == 0) {
			fillDefault();
		}

		// Sorting happens only here; names appended later keep their insertion order.
		Collections.sort(mContent);

		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mContent);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
			
		final EditText et = toReturn.findViewById(R.id.editNamePreset);
		final EditText impEt = toReturn.findViewById(R.id.importPreset);
		// The name field is prefilled with the current preset's name, so saving unchanged asks to
		// overwrite that preset.
		et.setText(activity.getPreset().getName());

		final AbstractPresetFragment fragment = this;
		toReturn.findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getSelectedItem is null when the spinner is empty, so share does nothing in that
				// case.
				Object selectedItem = mSpinner.getSelectedItem();
				if (selectedItem == null) {
					return;
				}
			    String presetName = selectedItem.toString();
				if (presetName.length() == 0) {
					return;
				}
				
				Logger.d(TAG, "onClick: Share " + presetName);
				SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
				// The shared text is "[package|name|data]", for example "[p|Blue|A=1;]". The
				// package prefix lets import reject presets from another app. A missing entry
				// gives empty data.
				String data = "[" + activity.getPackageName() + "|" + presetName + "|" + prefs.getString(presetName, "") + "]";
				String encodedPreset = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);

                TypedValue typedValue = new TypedValue();
                Resources.Theme theme = activity.getTheme();
                // The application name comes from the theme's appName attribute and is used in
                // both the subject and the body.
                theme.resolveAttribute(R.attr.appName, typedValue, true);
                CharSequence applicationName = typedValue.string;
                String shortPackageName = AbstractMobileApplication.getInstance().getShortPackageName();
				
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share0, applicationName));
				i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share1, presetName, applicationName, encodedPreset, shortPackageName));
			    
				try {
					// If no app can handle the chooser intent, a toast is shown instead. The
					// dialog is dismissed in both cases.
					startActivity(Intent.createChooser(i, "Send mail..."));
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(activity, R.string.noEmailClient, Toast.LENGTH_SHORT).show();
				}
				fragment.dismiss();
			}
		});
		toReturn.findViewById(R.id.buttonImport).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d(TAG, "onClick: Import");
				String presetData = impEt.getText().toString();
				if (presetData.length() == 0) {
					Toast.makeText(activity, R.string.noPresetImport, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Text that is not valid Base64 leaves decodedData empty. indexOf("[") then
				// returns -1, so the next check rejects it.
				String decodedData = "";
				try {
					decodedData = new String(Base64.decode(presetData, Base64.DEFAULT));
				} catch (IllegalArgumentException e) {
					Logger.e(TAG, "onClick: Illegal Base64 import preset", e);
				}
				Logger.d(TAG, "onClick: decoded = " + decodedData);
				
				// The decoded text must start with [ and its first ] must be the last character.
				// "[a|b|c]" passes, while "x[a]" and "[a]b]" fail.
				if ((decodedData.indexOf("[")!= 0) || (decodedData.indexOf("]") != (decodedData.length() - 1))) {
					Toast.makeText(activity, R.string.invalidPresetimport, Toast.LENGTH_SHORT).show();
					return;
				}
				
				String core = decodedData.substring(1, decodedData.length() - 1);
				// Only the first two separators split the fields, so the config data may itself
				// contain "|". For core "p|Blue|A=1;" this gives packageName "p", then presetName
				// "Blue" and configData "A=1;".
				int indexOfFirstSeparator = core.indexOf("|");
				if (indexOfFirstSeparator == -1) {
					Toast.makeText(activity, R.string.invalidPresetimport, Toast.LENGTH_SHORT).show();
					fragment.dismiss();
					return;
				}
				String packageName = core.substring(0, indexOfFirstSeparator);
				String data = core.substring(indexOfFirstSeparator + 1);
				Logger.d(TAG, "onClick: packageName = " + packageName);
				Logger.d(TAG, "onClick: data = " + data);
				
				int indexOfSecondSeparator = data.indexOf("|");
				// A preset from a different package is refused, and so is text without a second
				// separator.
				if (!activity.getPackageName().equals(packageName) || (indexOfSecondSeparator == -1)) {
					Toast.makeText(activity, R.string.invalidPresetimport, Toast.LENGTH_SHORT).show();
					fragment.dismiss();
					return;
				}
				String presetName = data.substring(0, indexOfSecondSeparator);
				String configData = data.substring(indexOfSecondSeparator + 1);
				Logger.d(TAG, "onClick: presetName = " + presetName);
				Logger.d(TAG, "onClick: data = " + configData);
				
				SharedPreferences.Editor edit = AbstractMobileApplication.getInstance().getPrefs().edit();
				// An existing preset with the same name is overwritten without confirmation.
				edit.putString(presetName, configData);
				edit.apply();
				
				mContent.add(presetName);
				
				fragment.dismiss();
			}
		});
		toReturn.findViewById(R.id.buttonDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object selectedItem = mSpinner.getSelectedItem();
				if (selectedItem == null) {
					return;
				}
			    final String presetName = selectedItem.toString();
				if (presetName.length() == 0) {
					return;
				}

				// The preset currently in use cannot be deleted; the selected name is compared
				// with the activity's current preset name.
				if (presetName.equals(activity.getPreset().getName())) {
					Toast.makeText(activity, R.string.selectBeforeDelete, Toast.LENGTH_SHORT).show();
					return;
				}

				Logger.d(TAG, "onClick: Delete " + presetName);

				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							SharedPreferences.Editor edit = AbstractMobileApplication.getInstance().getPrefs().edit();
							edit.remove(presetName);
							edit.apply();
							mContent.remove(presetName);
							// After the removal a fresh adapter is set and the selection is reset
							// to the first entry, so the spinner shows the shortened list.
							mAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, mContent);
							mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							mSpinner.setAdapter(mAdapter);
							mSpinner.setSelection(0);
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("'" + presetName + "'" + activity.getString(R.string.dialogPresetDelete))
						.setPositiveButton(R.string.preset_yes, onClickListener).setNegativeButton(R.string.preset_no, onClickListener)
						.show();
			}
		});
		toReturn.findViewById(R.id.buttonLoad).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Object selectedItem = mSpinner.getSelectedItem();
				if (selectedItem == null) {
					return;
				}
			    final String presetName = selectedItem.toString();
				if (presetName.length() == 0) {
					return;
				}

				Logger.d(TAG, "onClick: Load " + presetName);

				// If the current preset has unsaved changes, the user must confirm before they are
				// replaced; otherwise the preset loads at once. Both paths then perform the same
				// steps.
				if (activity.getPreset().isModified()) {
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
								Preset preset = new Preset();
								// loadFromData returns false for an empty name or missing data. In
								// that case nothing is applied or recorded, but the dialog is
								// still dismissed.
								if (preset.loadFromData(presetName, prefs.getString(presetName, ""))) {
									activity.applyPreset(preset);
									SharedPreferences.Editor edit = prefs.edit();
									// PRESET_NAME_KEY records which preset is now active.
									edit.putString(Preset.PRESET_NAME_KEY, presetName);
									edit.apply();
								}
								fragment.dismiss();
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(R.string.dialogPresetLoad).setPositiveButton(R.string.preset_yes, onClickListener)
							.setNegativeButton(R.string.preset_no, onClickListener).show();
				} else {
					SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
					Preset preset = new Preset();
					if (preset.loadFromData(presetName, prefs.getString(presetName, ""))) {
						activity.applyPreset(preset);
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString(Preset.PRESET_NAME_KEY, presetName);
						edit.apply();
					}
					fragment.dismiss();
				}
			}
		});
		toReturn.findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    final String presetName = et.getText().toString();
			    Logger.d(TAG, "onClick: Save " + presetName);
				if (presetName.length() == 0) {
					Toast.makeText(activity, R.string.choosePresetName, Toast.LENGTH_SHORT).show();
				} else {
					final SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
					// getString returns "" both when no entry exists and when the entry holds
					// empty text, and either case saves without asking.
					String loadPreset = prefs.getString(presetName, "");
					if (loadPreset.equals("")) {
						final Preset preset = activity.getPreset();
						// The activity's working Preset is renamed to the saved name. saveToData
						// also clears its modified flag, so a later load will not ask for
						// confirmation.
						preset.setName(presetName);
						String data = preset.saveToData();

						SharedPreferences.Editor edit = prefs.edit();
						edit.putString(presetName, data);
						edit.putString(Preset.PRESET_NAME_KEY, presetName);
						edit.apply();
						activity.resetPresetButton();

						mContent.add(presetName);

						fragment.dismiss();
						return;
					}

					// A non-empty entry under this name triggers an overwrite confirmation. The
					// positive branch repeats the direct-save steps.
					DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {

								final Preset preset = activity.getPreset();
								preset.setName(presetName);
								String data = preset.saveToData();

								SharedPreferences.Editor edit = prefs.edit();
								edit.putString(presetName, data);
								edit.putString(Preset.PRESET_NAME_KEY, presetName);
								edit.apply();
								activity.resetPresetButton();
								
								mContent.add(presetName);
								
								fragment.dismiss();
							}
						}
					};
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(
							activity.getString(R.string.dialogPresetSave1) + "'" + presetName + "'" + activity.getString(R.string.dialogPresetSave2))
							.setPositiveButton(R.string.preset_yes, onClickListener).setNegativeButton(R.string.preset_no, onClickListener)
							.show();

				}
			}
		});
		return toReturn;
    }

	/**
	 * Returns every preference entry and logs each key and value. The filtering into preset names
	 * happens in onCreateView.
	 */
	public Map<String,?> getAllPresets() {
		SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
		Map<String,?> keys = prefs.getAll();
		for(String key : keys.keySet()) {
			Logger.d(TAG, "getAllPresets: -----" + key);
			Logger.d(TAG, "getAllPresets: +++++" + keys.get(key));
		}
		return keys;
	}
}
