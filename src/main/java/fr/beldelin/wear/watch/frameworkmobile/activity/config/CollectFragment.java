/*
 * Shows the user's consent to crash and usage data collection and lets them change it. On
 * creation, it reads both current settings from the CollectHelper singleton into two switches and
 * shows the user ID. Each switch change is written straight back through the same singleton.
 * Changes are saved as they happen, so the close button only dismisses the dialog.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.OnCheckedChangeListenerWrapper;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.utils.CollectHelper;

public class CollectFragment extends DialogFragment {
    private static final String TAG = "CollectFragment";

    public CollectFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog gets its content, which is why
        // it is done here before the view from onCreateView is attached. With no window, the step
        // is skipped.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        Window window = dialog.getWindow();

        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_collect, container, false);

        View question = root.findViewById(R.id.collectQuestion);

        final SwitchCompat switchCrash = question.findViewById(R.id.collectSwitchCrash);
        final SwitchCompat switchUsage = question.findViewById(R.id.collectSwitchUsage);
        Button buttonClose = question.findViewById(R.id.collectButtonClose);

        // Each flag is read once and used twice: to set its switch and to seed that switch's
        // listener wrapper, so both start from the same value.
        boolean canCollectCrash = CollectHelper.getInstance().canCollectCrash();
        boolean canCollectUsage = CollectHelper.getInstance().canCollectUsage();

        // The initial states are set before any listener is attached, so filling in the switches
        // does not write anything back to CollectHelper.
        switchCrash.setChecked(canCollectCrash);
        switchUsage.setChecked(canCollectUsage);

        TextView idTextView = question.findViewById(R.id.collectIdText);
        String idText = "ID: " + CollectHelper.getInstance().getUserId();
        idTextView.setText(idText);

        // Every toggle logs the new value and saves it right away. The wrapper is given the
        // starting value along with the listener that does the saving.
        switchCrash.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(canCollectCrash, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Logger.d(TAG, "onCheckedChanged: Crash isChecked = " + isChecked);
                CollectHelper.getInstance().setCollectCrash(isChecked);
            }
        }));
        switchUsage.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(canCollectUsage, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Logger.d(TAG, "onCheckedChanged: Usage isChecked = " + isChecked);
                CollectHelper.getInstance().setCollectUsage(isChecked);
            }
        }));
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return root;
    }


}
