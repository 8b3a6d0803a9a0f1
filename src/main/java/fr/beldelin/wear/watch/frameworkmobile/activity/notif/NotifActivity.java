/*
 * Shows a promotional screen for another app, built from intent extras, and sends the user to that
 * app's Play Store page. The namespace extra gates everything: unless it is non-empty and contains
 * "thema", the activity finishes without a layout. Otherwise it logs an "open_" Firebase event,
 * fills the description with the name, loads an optional preview image from Firebase Storage
 * through Glide, and wires three buttons. Skip finishes; next and discover share one listener that
 * logs a "click_" event, opens the store link and finishes.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.notif;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;

import java.util.regex.Pattern;

public class NotifActivity extends AppCompatActivity {

    private static final String TAG = "NotifActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent it = getIntent();
        boolean isbis = it.getBooleanExtra("isbis", false);
        String name = it.getStringExtra("name");
        String notifIdForLog = it.getStringExtra("notifIdForLog");
        String namespace = it.getStringExtra("namespace");
        final String image = it.getStringExtra("image");

        // The null and empty checks come before contains, so a missing extra cannot throw.
        if (namespace != null && !"".equals(namespace) && namespace.contains("thema")) {

            // split takes a regex, so the dot is quoted; unquoted, "." would match every character
            // and leave no parts.
            String[] parts = namespace.split(Pattern.quote("."));
            String logEventName = namespace;
            if (parts.length > 0) {
                // The event suffix is the last dot-separated segment; for example, a namespace of
                // "fr.beldelin.abc" gives "abc".
                logEventName = parts[parts.length - 1];
            }

            Logger.d(TAG, "onCreate: notifIdForLog = " + notifIdForLog);
            Logger.d(TAG, "onCreate: isbis = " + isbis);
            Logger.d(TAG, "onCreate: image = " + image);
            Logger.d(TAG, "onCreate: name = " + name);
            Logger.d(TAG, "onCreate: namespace = " + namespace);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lets the content draw behind the status bar; this pairs with the transparent bar
                // set in changeStatusBarColor.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            setContentView(R.layout.activity_notif);
            // notifIdForLog is concatenated as is, so a missing extra produces "notifactnull" as
            // the event group.
            Firebase.getInstance().logEvent("notifact" + notifIdForLog, "open_"+logEventName);

            final ImageView preview = findViewById(R.id.preview);
            Button btnSkip = findViewById(R.id.btn_skip);
            Button btnNext = findViewById(R.id.btn_next);
            Button btnDiscover = findViewById(R.id.btn_discover);
            TextView desc = findViewById(R.id.desc);

            // isbis selects between two description strings, both formatted with name.
            if (isbis) {
                desc.setText(getResources().getString(R.string.slide_notif_descbis, name));
            } else {
                desc.setText(getResources().getString(R.string.slide_notif_desc, name));
            }

            if (image != null && image.length() > 0) {
                // image is used as a child path of the default Storage root, and the preview is
                // shown only when that path is non-empty.
                StorageReference storageReference = FirebaseStorage.getInstance().getReference().child(image);
                GlideApp.with(this)
                        .load(storageReference)
                        .into(preview);
                preview.setVisibility(View.VISIBLE);
            } else
                preview.setVisibility(View.GONE);

            changeStatusBarColor();

            btnSkip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            // Copied into a final local so the anonymous listener can capture it, because
            // logEventName is reassigned above.
            final String finalLogEventName = logEventName;
            View.OnClickListener link = new View.OnClickListener() {
                public void onClick(View v) {
                    String url = "market://details?id=" + namespace;
                    Firebase.getInstance().logEvent("notifact" + notifIdForLog, "click_"+ finalLogEventName);

                    try {
                        // The market: URI needs an app that can handle it; if starting it throws,
                        // a toast is shown instead. The referrer value is percent-encoded so its
                        // inner separators stay inside the single referrer parameter.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url+"&referrer=utm_source%3Dnotif%26utm_medium%3Dapp"));
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), R.string.toastErrorAccessPlayStore, Toast.LENGTH_SHORT).show();
                    }
                    // Runs whether or not the store opened, so the screen always closes after a
                    // click.
                    finish();
                }
            };

            btnNext.setOnClickListener(link);
            btnDiscover.setOnClickListener(link);
        } else {
            finish();
        }
    }

    /**
     * Only on API 21 and later does the window draw the system bar backgrounds itself, with the
     * status bar made transparent.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

}
