/*
 * Shows a fallback screen, built entirely in code, that tells the user this copy cannot run and
 * offers a button that opens the app's Google Play page. isInstallCorrupted lets other activities
 * test whether two drawable resources can still be loaded. The screen itself uses no layout file
 * and needs only one string resource, for the error toast.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * This {@link Activity} displays a message to warn the user the installation is corrupted and propose to download
 * the original application.
 * The installation is considered corrupted when some resources are missing.
 */
public class CorruptedInstallActivity extends Activity {

  /**
   * Check the integrity of install.
   *
   * @param activity Activity to check resources from.
   *
   * @return True if install is corrupted.
   */
  public static boolean isInstallCorrupted(final Activity activity) {
    // Loading the drawables is the whole check: if either resource id no longer resolves,
    // getDrawable throws NotFoundException and the install is reported as corrupted.
    try {
      activity.getResources().getDrawable(R.drawable.checker);
      activity.getResources().getDrawable(R.drawable.welcome_s1);
    } catch (Resources.NotFoundException nf) {
      return true;
    }
    return false;
  }


  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Firebase.getInstance().logEvent("corrupted", "open");

    // px is one dp in pixels, cut to an int: at density 2.0 it is 2, giving pad 16, box_pad 32 and
    // desc_pad 160, but at density 1.5 the cast drops it to 1.
    final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
    final int pad = px * 8;
    final int box_pad = px * 16;
    final int desc_pad = px * 80;

    final LinearLayout content = new LinearLayout(this);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setGravity(Gravity.CENTER_HORIZONTAL);
    content.setPadding(desc_pad, box_pad, desc_pad, box_pad);

    final Space space1 = new Space(this);

    final TextView title = new TextView(this);
    title.setPadding(0, pad, 0, pad);
    title.setTextSize(20);
    title.setText("Re-install app");

    final TextView desc = new TextView(this);
    desc.setPadding(0, pad, 0, pad);
    desc.setTextSize(16);
    desc.setText("This copy of the application is corrupted and can not be launched.\n\n" +
      "Please, install original version from Google Play");

    //The button opens the Play Store page of the app
    final Button installBtn = new Button(this);
    installBtn.setPadding(box_pad, pad, box_pad, pad);
    installBtn.setText("Continue");
    // The package name is read when the button is clicked. Any exception from startActivity, such
    // as no app that can open the link, shows a toast instead.
    installBtn.setOnClickListener(v -> {
      final String appPackageName = getPackageName();
      try {
        Firebase.getInstance().logEvent("corrupted", "playstore");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
      } catch (Exception e) {
        Toast.makeText(getApplicationContext(), R.string.toastErrorAccessPlayStore, Toast.LENGTH_SHORT).show();
      }
    });

    final Space space2 = new Space(this);

    // Both Space views have weight 1 and split the leftover height, which pushes the text and
    // button toward the middle. A gravity of -1 leaves a child on the container's horizontal
    // centering, while END puts the button at the trailing edge.
    content.addView(space1, lp(0, 0, 1, -1));
    content.addView(title, lp(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, -1));
    content.addView(desc, lp(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, -1));
    content.addView(installBtn, lp(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0, Gravity.END));
    content.addView(space2, lp(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1, -1));
    setContentView(content);
  }

  private LinearLayout.LayoutParams lp(final int w, final int h, final int weight, final int gravity) {
    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
    lp.weight = weight;
    lp.gravity = gravity;
    return lp;
  }
}
