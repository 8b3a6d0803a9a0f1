/*
 * Asks whether the user would help translate the app. Either answer is logged as a "translate"
 * event with "yes" or "no" and closes the dialog. "Yes" first builds a mailto URI with a subject
 * (the title string followed by the app name) and a body, then opens a chooser to send it.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;

public class TranslateFragment extends DialogFragment {
    private static final String TAG = "TranslateFragment";

    public TranslateFragment() {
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
                R.layout.fragment_translate, container, false);

        View question = root.findViewById(R.id.translateQuestion);

        Button buttonYes = question.findViewById(R.id.translateButtonYes);
        Button buttonNo = question.findViewById(R.id.translateButtonNo);

        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Firebase.getInstance().logEvent("translate", "yes");
                // Subject and body are percent-encoded because they go into the query of the
                // mailto URI. A raw space, ampersand or equals sign in the text would break the
                // parameters.
                String subject = Uri.encode(getResources().getString(R.string.translateMessage_title) + AbstractMobileApplication.getInstance().getAppName());
                String body = Uri.encode(getResources().getString(R.string.translateMessage_content));
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail
                // addresses.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:contact@watchfaces.example?subject=" + subject + "&body=" + body));
                try {
                    // If no app can take the intent, a short toast says there is no mail client,
                    // and the dialog is still dismissed below.
                    startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(view.getContext(), R.string.noEmailClient, Toast.LENGTH_SHORT).show();
                }
                dismiss();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Firebase.getInstance().logEvent("translate", "no");
                dismiss();
            }
        });

        return root;
    }


}
