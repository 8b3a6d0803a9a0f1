/*
 * Guides the user through granting Google Fit access for a fitness widget, then refreshes that
 * widget at once. Callers start it through askForConnection with a widget type, which is kept in
 * mWidgetId. onStart shows either connect or install buttons, depending on whether the Google Fit
 * app is present. Connecting first secures the ACTIVITY_RECOGNITION runtime permission, whose
 * answer comes to onRequestPermissionsResult, and then the Fit sign-in scopes, whose answer comes
 * to onActivityResult. Only when both are held does accessGoogleFit refresh the widget and close
 * the screen.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.PermissionHelper;
import fr.beldelin.wear.watch.frameworkmobile.data.CaloriesSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.DistanceSequence;
import fr.beldelin.wear.watch.frameworkmobile.data.FitSequence;

import java.util.Arrays;

/**
 * This {@link Activity} helping for asking Google Fit permissions from the user.
 */
public class FitRequestActivity extends AppCompatActivity {

  private static final String TAG = "FitRequestActivity";

  /**
   * Distinct request codes send the runtime-permission reply and the Fit sign-in reply to their
   * own callbacks.
   */
  private static final int REQUEST_ID_ACTIVITY_RECOGNITION = 100;
  private static final int REQUEST_ID_FIT_AUTH = 101;

  private static final String EXTRA_WIDGET_ID = "widget_id";
  /**
   * Stays WIDGET_TYPE_NONE when the intent carries no widget id, in which case updateNow refreshes
   * nothing.
   */
  private int mWidgetId = BaseConfig.WIDGET_TYPE_NONE;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.d(TAG, "onCreate: ");

    // On a corrupted install, onCreate returns before reading the widget id or setting a content
    // view.
    if (CorruptedInstallActivity.isInstallCorrupted(this)) {
      return;
    }

    mWidgetId = getIntent().getIntExtra(EXTRA_WIDGET_ID, BaseConfig.WIDGET_TYPE_NONE);

    // Lets the layout extend under the status bar, which changeStatusBarColor then makes
    // transparent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final View decor = getWindow().getDecorView();
      decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    setContentView(R.layout.activity_fit);

    changeStatusBarColor();

    TextView title = findViewById(R.id.title);
    TextView desc = findViewById(R.id.desc);

    title.setText(getString(R.string.slide_fit_title, AbstractApplication.getInstance().getAppName()));
    desc.setText(getString(R.string.slide_fit_desc, getString(R.string.widget4)));

    final Button skip = findViewById(R.id.btn_skip);
    final Button next = findViewById(R.id.btn_next);
    final Button installNext = findViewById(R.id.btn_nextinstall);
    final Button connectBtn = findViewById(R.id.btn_connect);
    final Button installBtn = findViewById(R.id.btn_install);

    skip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // One handler serves both install buttons. It opens the Google Fit listing through a market:
    // link, which needs a store app to resolve it, so a failure falls back to a toast.
    View.OnClickListener installClick = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Logger.d(TAG, "Install Google Account");
        try {
          final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.fitness"));
          startActivity(intent);
        } catch (Exception e) {
          Toast.makeText(getApplicationContext(), R.string.toastErrorAccessPlayStore, Toast.LENGTH_SHORT).show();
        }
      }
    };
    installNext.setOnClickListener(installClick);
    installBtn.setOnClickListener(installClick);

    View.OnClickListener connectClick = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        checkFitPermission();
      }
    };
    next.setOnClickListener(connectClick);
    connectBtn.setOnClickListener(connectClick);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs every time the screen returns to the foreground. So if the user installs Google Fit
    // from the store and comes back, the buttons switch from install to connect without the
    // activity being recreated.
    final Button connectBtn = findViewById(R.id.btn_connect);
    final Button installBtn = findViewById(R.id.btn_install);
    final Button next = findViewById(R.id.btn_next);
    final Button installNext = findViewById(R.id.btn_nextinstall);

    boolean hasGoogleFit = false;
    final PackageManager pm = getPackageManager();
    try {
      // getPackageInfo throws NameNotFoundException when the Fit package is absent, and that
      // exception alone decides hasGoogleFit.
      pm.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);
      hasGoogleFit = true;
    } catch (final PackageManager.NameNotFoundException e) {
      hasGoogleFit = false;
    }
    next.setVisibility(hasGoogleFit ? View.VISIBLE : View.GONE);
    installNext.setVisibility(hasGoogleFit ? View.GONE : View.VISIBLE);

    installBtn.setVisibility(hasGoogleFit ? View.GONE : View.VISIBLE);

    connectBtn.setEnabled(hasGoogleFit);
  }

  /**
   * Only the runner, distance and calories widget types refresh; any other id, including the
   * default, does nothing.
   */
  private void updateNow() {
    switch (mWidgetId) {
      case BaseConfig.WIDGET_TYPE_RUNNER: {
        FitSequence.updateNow();
        break;
      }

      case BaseConfig.WIDGET_TYPE_DISTANCE: {
        DistanceSequence.updateNow();
        break;
      }

      case BaseConfig.WIDGET_TYPE_CALORIES: {
        CaloriesSequence.updateNow();
        break;
      }
    }
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity, such as a widget or
   * service context.
   */
  public static void askForConnection(final Context context, final int widgetId) {
    final Intent myIntent = new Intent(context, FitRequestActivity.class);
    myIntent.putExtra(EXTRA_WIDGET_ID, widgetId);
    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(myIntent);
  }

  private void changeStatusBarColor() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    }
  }

  /**
   * Check FIT permissions to retrieve activity from Google Fit.
   */
  private void checkFitPermission() {
    // When the permission is already held, or not needed, this goes straight to the Fit sign-in
    // check. Otherwise the system dialog's answer arrives in onRequestPermissionsResult.
    if (hasFitPermissionAccess(this)) {
      checkFitAuth();
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, REQUEST_ID_ACTIVITY_RECOGNITION);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      case REQUEST_ID_ACTIVITY_RECOGNITION: {
        // An empty grantResults, as when the dialog is dismissed, counts as a refusal. With a
        // rationale due, PermissionHelper shows an explanation; otherwise the refusal is only
        // logged and the user stays on this screen.
        if (grantResults.length == 0 ||
          grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          //Not granted, check if the rationale should be displayed
          if (permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            PermissionHelper.displayInfoToUser(this, Arrays.asList(permissions));
          } else {
            Logger.d(TAG, "onRequestPermissionsResult: Really not granted, don't ask for more");
          }
        } else {
          checkFitAuth();
        }
      }
    }
  }

  /**
   * Read-only access to step, distance and calories data. checkFitAuth uses these same options
   * both to test access and to request it, so the scopes checked are exactly those requested.
   */
  public static FitnessOptions getFitnessOptionsForRequest() {
    return FitnessOptions.builder()
      .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
      .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
      .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
      .build();
  }

  public static boolean hasFitPermissionAccess(final Context context) {
    // ACTIVITY_RECOGNITION became a runtime permission in Android 10 (Q). Below that level the
    // check is skipped and access is reported as held.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
  }

  private void checkFitAuth() {
    FitnessOptions fitOptions = getFitnessOptionsForRequest();
    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(this, fitOptions);
    // If the Fit scopes are missing, requestPermissions starts the consent flow, and its outcome
    // comes back to onActivityResult with REQUEST_ID_FIT_AUTH.
    if (!GoogleSignIn.hasPermissions(account, fitOptions)) {
      GoogleSignIn.requestPermissions(this, REQUEST_ID_FIT_AUTH, account, fitOptions);
    } else {
      accessGoogleFit();
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
    // Only a successful Fit consent goes on. A cancelled or failed result leaves the screen open
    // so the user can retry or skip.
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case REQUEST_ID_FIT_AUTH: {
          accessGoogleFit();
          break;
        }
      }
    }
  }

  /**
   * Reached only once both the runtime permission and the Fit scopes are in place; it refreshes
   * the widget matching mWidgetId and closes the screen.
   */
  private void accessGoogleFit() {
    Toast.makeText(this, R.string.toastConnectGoogleAccount, Toast.LENGTH_SHORT).show();
    Logger.d(TAG, "Launching an update now.");
    updateNow();
    finish();
  }
}
