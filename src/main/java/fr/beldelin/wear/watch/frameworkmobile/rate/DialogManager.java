/*
 * Builds the rating dialog from a DialogOptions. Text, title, cancelability and an optional custom
 * view come from the options. Each button records the user's choice in PreferenceHelper, then
 * passes the clicked button constant to the optional OnClickButtonListener. Accepting opens a
 * store page and, like declining, turns the dialog off, while the neutral button only sets a
 * reminder interval.
 */
package fr.beldelin.wear.watch.frameworkmobile.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import fr.beldelin.wear.watch.frameworkmobile.utils.PreferenceHelper;

final class DialogManager {
    private DialogManager() {
    }

    static Dialog create(final Context context, final DialogOptions options) {
        AlertDialog.Builder builder = Utils.getDialogBuilder(context);

        builder.setMessage(options.getMessageText(context));

        if (options.shouldShowTitle()) {
            builder.setTitle(options.getTitleText(context));
        }

        builder.setCancelable(options.getCancelable());

        View view = options.getView();
        if (view != null) {
            builder.setView(view);
        }

        final OnClickButtonListener listener = options.getListener();

        builder.setPositiveButton(
                options.getPositiveText(context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only GOOGLEPLAY selects the Google Play intent; any other store type
                        // falls through to the Amazon Appstore intent.
                        Intent intent = options.getStoreType() == AppRate.StoreType.GOOGLEPLAY
                                ? IntentHelper.createIntentForGooglePlay(context)
                                : IntentHelper.createIntentForAmazonAppstore(context);
                        // The preference is written after startActivity, so if starting the store
                        // activity throws, the dialog stays enabled.
                        context.startActivity(intent);
                        PreferenceHelper.setAgreeShowDialog(context, false);
                        if (listener != null) {
                            // which is the DialogInterface button constant, so one listener can
                            // tell the three buttons apart.
                            listener.onClickButton(which);
                        }
                    }
                }
        );

        // Without the neutral button there is no remind-later path, and the user can only accept
        // or decline.
        if (options.shouldShowNeutralButton()) {
            builder.setNeutralButton(
                    options.getNeutralText(context),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PreferenceHelper.setRemindInterval(context);
                            if (listener != null) {
                                listener.onClickButton(which);
                            }
                        }
                    }
            );
        }

        builder.setNegativeButton(
                options.getNegativeText(context),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceHelper.setAgreeShowDialog(context, false);
                        if (listener != null) {
                            listener.onClickButton(which);
                        }
                    }
                }
        );

        return builder.create();
    }
}
