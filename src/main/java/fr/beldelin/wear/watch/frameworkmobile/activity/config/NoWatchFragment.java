/*
 * Walks the user through a short branching questionnaire held in one layout, showing one panel at
 * a time. Each answer button hides the current panel and reveals the next. Saying they have a
 * watch leads to a brand choice, which ends either on a store-page panel or an incompatibility
 * panel. Saying they have none leads to a widget panel, whose checkbox stores a
 * do-not-display-again flag in shared preferences. Every end panel's button dismisses the dialog,
 * and the store button first tries to open the page in a browser.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import fr.beldelin.wear.watch.frameworkmobile.R;

public class NoWatchFragment extends DialogFragment {

    /**
     * The preferences file name and key for the checkbox flag are public, so code outside this
     * class can read the same flag.
     */
    public static final String PREF_NAME = "NOWATCH";
    public static final String DO_NOT_DISPLAY_AGAIN_KEY = "DO_NOT_DISPLAY_AGAIN";
    /**
     * 0 is the value of Context.MODE_PRIVATE, and it is passed as the preferences mode below.
     */
    public static int PRIVATE_MODE = 0;

    public NoWatchFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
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
                R.layout.fragment_nowatch, container, false);

        final View nowatchQuestion = root.findViewById(R.id.nowatchquestion);
        final View whichWatchQuestion = root.findViewById(R.id.whichwatchquestion);
        final View incompatibleQuestion = root.findViewById(R.id.incompatiblequestion);
        final View samsungQuestion = root.findViewById(R.id.samsungquestion);
        final View widgetQuestion = root.findViewById(R.id.widgetquestion);

        // Only the first panel is made visible. Each later panel is set to GONE just before its
        // own setup, so the dialog opens on a single question whatever the layout sets by default.
        nowatchQuestion.setVisibility(View.VISIBLE);

        TextView noWatchTitle = nowatchQuestion.findViewById(R.id.noWatchTitle);
        // Titles are read as HTML strings, so markup in the string resources shows up as formatted
        // text.
        noWatchTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_noWatchTitle)));

        Button buttonHasWatch = nowatchQuestion.findViewById(R.id.buttonHasWatch);
        buttonHasWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two answers branch: this button moves on to the brand question, and the next
                // one skips straight to the widget panel.
                nowatchQuestion.setVisibility(View.GONE);
                whichWatchQuestion.setVisibility(View.VISIBLE);
            }
        });

        Button buttonNoWatch = nowatchQuestion.findViewById(R.id.buttonNoWatch);
        buttonNoWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nowatchQuestion.setVisibility(View.GONE);
                widgetQuestion.setVisibility(View.VISIBLE);
            }
        });

        whichWatchQuestion.setVisibility(View.GONE);

        TextView whichWatchTitle = whichWatchQuestion.findViewById(R.id.whichWatchTitle);
        whichWatchTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_whichWatchTitle)));

        // The first brand button leads to the store-page panel, and any other brand leads to the
        // incompatibility panel.
        Button buttonSamsung = whichWatchQuestion.findViewById(R.id.buttonSamsung);
        buttonSamsung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichWatchQuestion.setVisibility(View.GONE);
                samsungQuestion.setVisibility(View.VISIBLE);
            }
        });

        Button buttonOther = whichWatchQuestion.findViewById(R.id.buttonOther);
        buttonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whichWatchQuestion.setVisibility(View.GONE);
                incompatibleQuestion.setVisibility(View.VISIBLE);
            }
        });

        incompatibleQuestion.setVisibility(View.GONE);

        TextView incompatibleTitle = incompatibleQuestion.findViewById(R.id.incompatibleTitle);
        incompatibleTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_incompatibleTitle)));

        Button buttonIncompatible = incompatibleQuestion.findViewById(R.id.buttonIncompatible);
        buttonIncompatible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        samsungQuestion.setVisibility(View.GONE);

        TextView samsungTitle = samsungQuestion.findViewById(R.id.samsungTitle);
        samsungTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_samsungTitle)));

        Button buttonGoSamsung = samsungQuestion.findViewById(R.id.buttonGoSamsung);
        buttonGoSamsung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The store page is opened through startWebActivity, which checks that a handler
                // exists first. The dialog is dismissed whether or not a browser was found.
                intent.setData(Uri.parse("https://apps.samsung.com/gear/brandPage.as?sellerId=SELLER_ID&brandId=BRAND_ID"));
                startWebActivity(intent);
                dismiss();
            }
        });

        widgetQuestion.setVisibility(View.GONE);

        TextView widgetTitle = widgetQuestion.findViewById(R.id.widgetTitle);
        widgetTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_widgetTitle)));

        CheckBox checkboxWidget = widgetQuestion.findViewById(R.id.checkboxWidget);
        // The flag is saved on every toggle, not when the panel's button is pressed, so unchecking
        // the box writes false again. apply() stores it asynchronously. Using the application
        // context keeps the preferences independent of the dialog.
        checkboxWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Context context = compoundButton.getContext();
                SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, PRIVATE_MODE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(DO_NOT_DISPLAY_AGAIN_KEY, isChecked);
                editor.apply();
            }
        });

        Button buttonWidget = widgetQuestion.findViewById(R.id.buttonWidget);
        buttonWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return root;
    }

    /**
     * Resolves the intent before launching it. If nothing matches, or the match is not exported,
     * it shows the no-browser message and returns instead of starting anything. The catch covers a
     * launch that still finds no activity and shows the same message.
     */
    private void startWebActivity(Intent intent) {
        try {
            ActivityInfo activityInfo = intent.resolveActivityInfo(getActivity().getPackageManager(),
                    intent.getFlags());
            if (activityInfo == null || !activityInfo.exported) {
                Toast.makeText(getActivity(), R.string.error_no_browser, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.error_no_browser, Toast.LENGTH_LONG).show();
        }
    }


}
