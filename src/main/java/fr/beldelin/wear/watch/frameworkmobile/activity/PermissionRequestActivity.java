/*
 * Asks for the runtime permissions a weather or Gmail widget needs, then starts that widget's
 * refresh and waits a fixed delay before offering to close. Callers use checkAndAskIfNeeded or
 * askForPermission to launch it with a widget type. onCreate works out the missing permissions
 * once, and the next buttons either request them or, when none are missing, go straight to
 * performUpdate. Permission replies go through PermissionHelper: a grant starts the update, and a
 * permanent refusal switches the screen to a link to the app's settings page. mPerforming and the
 * posted mRunUpdate link the busy state to the back button and the progress bar.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.PermissionHelper;
import fr.beldelin.wear.watch.frameworkmobile.data.GmailSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@link Activity} helping for asking permissions from the user.
 */
public class PermissionRequestActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

  private static final String TAG = "PermissionRequestActivi";
  public static final String EXTRA_WIDGET_ID = "widget_id";

  private int mWidgetId = BaseConfig.WIDGET_TYPE_NONE;

  private Button mBtnSkip;
  private Button mBtnNext;
  private Button mBtnDiscover;
  private TextView mTxtDesc;
  private ProgressBar mProgressBar;


  /**
   * Created on the main thread along with the activity, so mRunUpdate runs on the UI thread and
   * may touch views.
   */
  Handler mHandler = new Handler();
  Runnable mRunUpdate = new Runnable() {
    @Override
    public void run() {
      endUpdate();
    }
  };

  /**
   * True from performUpdate until endUpdate; while it is set, back presses are ignored.
   */
  private boolean mPerforming = false;

  private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 100;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.d(TAG, "onCreate: ");

    if (CorruptedInstallActivity.isInstallCorrupted(this)) {
      return;
    }

    mWidgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);
    // Computed only once here. The click listener below reuses this snapshot, so permissions
    // granted elsewhere later are not seen until the activity is created again.
    List<String> listPermissionsNeeded = checkPermissionForWidget(this, mWidgetId);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final View decor = getWindow().getDecorView();
      decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    setContentView(R.layout.activity_perm);

    changeStatusBarColor();

    String feature = getFeatureName();

    TextView title = findViewById(R.id.title);
    title.setText(getString(R.string.slide_perm_title, AbstractApplication.getInstance().getAppName()));

    mTxtDesc = findViewById(R.id.desc);
    // For a widget type without a feature name, the description is formatted with an empty string.
    // toUpperCase uses the default locale.
    mTxtDesc.setText(getString(R.string.slide_perm_desc, feature.toUpperCase()));

    mBtnSkip = findViewById(R.id.btn_skip);
    mBtnNext = findViewById(R.id.btn_next);
    mBtnDiscover = findViewById(R.id.btn_connect);
    mProgressBar = findViewById(R.id.progress_pending);

    mBtnNext.setText(R.string.slide_perm_button);
    mBtnDiscover.setText(R.string.slide_perm_button);

    mBtnSkip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    View.OnClickListener click = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // An empty list means every needed permission is already granted, so no dialog is shown
        // and the update starts at once.
        if (listPermissionsNeeded.size() == 0) {
          Logger.d(TAG, "All permissions required are already granted...");
          performUpdate();
        } else {
          ActivityCompat.requestPermissions(PermissionRequestActivity.this, listPermissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
      }
    };

    mBtnNext.setOnClickListener(click);
    mBtnDiscover.setOnClickListener(click);
  }

  @Override
  public void onBackPressed() {
    if (mPerforming) {
      return;
    }
    super.onBackPressed();
  }

  private void performUpdate() {
    Logger.d(TAG, "Launching an update now.");
    mPerforming = true;
    mBtnDiscover.setVisibility(View.GONE);
    mBtnNext.setVisibility(View.GONE);
    mBtnSkip.setVisibility(View.GONE);
    mProgressBar.setIndeterminate(true);
    mProgressBar.setVisibility(View.VISIBLE);
    // Removing any pending callback first stops a repeated call from queuing two endUpdate runs.
    // The 4000 ms delay ends the busy state whether or not the refresh started by updateNow has
    // finished.
    mHandler.removeCallbacks(mRunUpdate);
    mHandler.postDelayed(mRunUpdate, 4000);
    updateNow();
  }

  private void endUpdate() {
    mPerforming = false;

    // Both buttons get the same label and listener, so either one simply closes the screen.
    final View.OnClickListener finishListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    };

    mBtnNext.setText(R.string.slide_perm_button_finish);
    mBtnNext.setVisibility(View.VISIBLE);
    mBtnNext.setOnClickListener(finishListener);

    mBtnDiscover.setText(R.string.slide_perm_button_finish);
    mBtnDiscover.setVisibility(View.VISIBLE);
    mBtnDiscover.setOnClickListener(finishListener);

    mProgressBar.setVisibility(View.GONE);
  }

  private void endPermanent() {
    // Used when the system will no longer show the permission dialog, so the only path left is the
    // app details screen in Settings.
    mTxtDesc.setText(getString(R.string.slide_perm_permanent_desc));

    mBtnSkip.setVisibility(View.GONE);

    mBtnNext.setText(R.string.slide_perm_button_finish);
    mBtnNext.setVisibility(View.VISIBLE);
    mBtnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    mBtnDiscover.setText(R.string.slide_perm_button_permission);
    mBtnDiscover.setVisibility(View.VISIBLE);
    mBtnDiscover.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Opens this package's details page in system Settings as a new task, then closes this
        // screen. The long toast tells the user what to enable there.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(getApplicationContext(), R.string.permission_explain, Toast.LENGTH_LONG).show();
        finish();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clears the pending endUpdate so it cannot run against the views of a destroyed activity.
    mHandler.removeCallbacksAndMessages(null);
  }

  private String getFeatureName() {
    switch (mWidgetId) {
      case BaseConfig.WIDGET_TYPE_WEATHER:
        return getString(R.string.widget1);

      case BaseConfig.WIDGET_TYPE_GMAIL:
        return getString(R.string.widget6);
      default:
        return "";
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    Logger.d(TAG, "Request code: " + requestCode);
    switch (requestCode) {
      case REQUEST_ID_MULTIPLE_PERMISSIONS: {
        PermissionHelper.RequestPermissionsResult res = PermissionHelper.onRequestPermissionsResult(this, permissions, grantResults);
        Logger.d(TAG, "onRequestPermissionsResult :" + res.name());
        // Only GRANTED and REJECTEDPERMANENTLY change the screen. Any other result leaves the
        // buttons as they were, so the user can ask again or skip.
        switch (res) {
          case GRANTED:
            performUpdate();
            break;
          case REJECTEDPERMANENTLY:
            endPermanent();
            break;
        }
        break;
      }
    }
  }

  private void updateNow() {
    // Widget types other than weather and Gmail refresh nothing.
    switch (mWidgetId) {
      case BaseConfig.WIDGET_TYPE_WEATHER:
        WeatherSequence.updateNow();
        break;

      case BaseConfig.WIDGET_TYPE_GMAIL:
        GmailSequence.updateNow();
        break;
    }
  }

  /**
   * Returns only the permissions not yet granted, in the order they are added. For example, a
   * Gmail widget with GET_ACCOUNTS already granted yields the Gmail content-provider permission
   * and READ_CONTACTS. Unknown widget types need nothing and give an empty list.
   */
  public static List<String> checkPermissionForWidget(final Context context, final int widgetId) {
    List<String> listPermissionsNeeded = new ArrayList<>();
    List<String> permissions = new ArrayList<>();

    switch (widgetId) {
      case BaseConfig.WIDGET_TYPE_WEATHER:
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        break;

      case BaseConfig.WIDGET_TYPE_GMAIL:
        permissions.add("com.google.android.gm.permission.READ_CONTENT_PROVIDER");
        permissions.add(Manifest.permission.GET_ACCOUNTS);
        permissions.add(Manifest.permission.READ_CONTACTS);
        break;
    }

    for (final String p : permissions) {
      Logger.d(TAG, "Check for permission " + p);
      if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
        Logger.d(TAG, "... request");
        listPermissionsNeeded.add(p);
      } else {
        Logger.d(TAG, "... granted");
      }
    }

    return listPermissionsNeeded;
  }

  /**
   * Returns true, with no side effect, when nothing is missing. Otherwise it launches this
   * activity and returns false.
   */
  public static boolean checkAndAskIfNeeded(final Context context, final int widgetId) {
    List<String> listPermissionsNeeded = checkPermissionForWidget(context, widgetId);
    if (listPermissionsNeeded.size() == 0) {
      Logger.d(TAG, "All permissions required are already granted...");
      return true;
    } else {
      askForPermission(context, widgetId);
      return false;
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets a caller that is not an activity, such as a widget or a service,
   * start this screen.
   */
  public static void askForPermission(final Context context, final int widgetId) {
    final Intent myIntent = new Intent(context, PermissionRequestActivity.class);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    myIntent.putExtra(EXTRA_WIDGET_ID, widgetId);
    context.startActivity(myIntent);
  }

  private void changeStatusBarColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    }
  }
}
