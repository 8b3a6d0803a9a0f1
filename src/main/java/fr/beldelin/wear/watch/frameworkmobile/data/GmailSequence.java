package fr.beldelin.wear.watch.frameworkmobile.data;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.nio.ByteBuffer;

/**
 * Counts the unread conversations of the inboxes of the phone's Google accounts, read from
 * Gmail's content provider, and sends the count to the watch on /phonegmail ("noperm" without
 * the provider's and the accounts' permissions).
 */
public class GmailSequence extends AbstractDataSequence {
    private static final String TAG = "GmailSequence";

    public static final String PERMISSION_GMAIL = "com.google.android.gm.permission.READ_CONTENT_PROVIDER";
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final String LABELS_URI = "content://com.google.android.gm/%s/labels";
    private static final String COLUMN_CANONICAL_NAME = "canonicalName";
    private static final String COLUMN_NUM_UNREAD_CONVERSATIONS = "numUnreadConversations";
    private static final String CANONICAL_NAME_INBOX = "^i";

    /**
     * Counts now on a new thread and sends the count to the watch.
     */
    public static void updateNow() {
        AbstractDataSequence sequence = new GmailSequence(AbstractApplication.getInstance().getApplicationContext());
        new UpdateNowThread(sequence).start();
    }

    public GmailSequence(Context ctx) {
        super(ctx, TAG);
    }

    @Override
    public void execute() {
        String path = AbstractApplication.getInstance().getFeaturePath() + "/phonegmail";
        if (ContextCompat.checkSelfPermission(mContext, PERMISSION_GMAIL) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            Logger.d(TAG, "execute: no permission");
            send(path, "noperm".getBytes());
            return;
        }
        int unread = 0;
        for (Account account : AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_GOOGLE)) {
            Uri labels = Uri.parse(String.format(LABELS_URI, account.name));
            try (Cursor cursor = mContext.getContentResolver().query(labels,
                    new String[]{COLUMN_CANONICAL_NAME, COLUMN_NUM_UNREAD_CONVERSATIONS}, null, null, null)) {
                while (cursor != null && cursor.moveToNext()) {
                    if (CANONICAL_NAME_INBOX.equals(cursor.getString(0))) {
                        unread += cursor.getInt(1);
                    }
                }
            }
        }
        Logger.d(TAG, "execute: unread = " + unread);
        send(path, ByteBuffer.allocate(4).putInt(unread).array());
    }
}
