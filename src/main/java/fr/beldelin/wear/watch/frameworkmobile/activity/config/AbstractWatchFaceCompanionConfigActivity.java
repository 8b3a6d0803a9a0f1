/*
 * Drives the phone-side settings screen of a watch face: it finds the paired watch, reads the
 * watch face's stored configuration, builds cards of pickers from it, and sends each change back
 * to the watch as a message. At startup, onCreate shows a blocking progress dialog and builds the
 * drawer, ads, links, premium manager, preset and preview. onStart runs PeerTask, which resolves a
 * peer id and requests the watch's data item; onComplete then builds the pickers from it. If no
 * watch is found, loadAfterError builds them from the locally saved widget configuration instead.
 * Every picker shares the same path: it updates the Preset, pushes the value to the preview and
 * the registered view, and then sends it. The many config-key maps are the shared state that lets
 * a rebuild reuse views that already exist.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.color.ColorPanelView;
import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.framework.utils.OnCheckedChangeListenerWrapper;
import fr.beldelin.wear.watch.framework.utils.OnItemSelectedListenerWrapper;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.CorruptedInstallActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.FitRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.PermissionRequestActivity;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.PermissionHelper;
import fr.beldelin.wear.watch.frameworkmobile.activity.welcome.WelcomeSession;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.extendedcolorpicker.ColorPickerDialog;
import fr.beldelin.wear.watch.frameworkmobile.extendedcolorpicker.ColorPickerDialogListener;
import fr.beldelin.wear.watch.frameworkmobile.extendedcolorpicker.ColorShape;
import fr.beldelin.wear.watch.frameworkmobile.faces.FaceData;
import fr.beldelin.wear.watch.frameworkmobile.faces.FacesGridView;
import fr.beldelin.wear.watch.frameworkmobile.faces.FacesListener;
import fr.beldelin.wear.watch.frameworkmobile.faces.FacesLoader;
import fr.beldelin.wear.watch.frameworkmobile.faces.FacesTable;
import fr.beldelin.wear.watch.frameworkmobile.faces.StoreData;
import fr.beldelin.wear.watch.frameworkmobile.imagepicker.ImageAdapter;
import fr.beldelin.wear.watch.frameworkmobile.imagepicker.ImagePanelView;
import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;
import fr.beldelin.wear.watch.frameworkmobile.preset.Preset;
import fr.beldelin.wear.watch.frameworkmobile.preview.OnPreviewReadyListener;
import fr.beldelin.wear.watch.frameworkmobile.preview.WatchFacePreviewView;
import fr.beldelin.wear.watch.frameworkmobile.rate.AppRate;
import fr.beldelin.wear.watch.frameworkmobile.service.MyFirebaseMessagingService;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;
import fr.beldelin.wear.watch.frameworkmobile.utils.InstallationHelper;
import fr.beldelin.wear.watch.frameworkmobile.utils.NotificationHelper;
import fr.beldelin.wear.watch.frameworkmobile.utils.PreferenceHelper;
import fr.beldelin.wear.watch.frameworkmobile.widget.WatchFaceWidget;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

/**
 * Base activity that each watch face app extends. A subclass supplies the purchase key, the ad and
 * premium flags and the preset dialog, and overrides setUpAllPickersImpl to lay out its cards with
 * addCard and the add* helpers. The class is its own listener for the faces loader, the premium
 * manager, the Wearable data item request and the preview readiness callback, so all of these
 * results arrive on this instance.
 */
public abstract class AbstractWatchFaceCompanionConfigActivity extends AppCompatActivity
        implements FacesListener, InAppPremiumManager.IInAppPremiumUser, OnCompleteListener<DataItem>, OnPreviewReadyListener {
    private static final String TAG = "AbstractWatchFaceCompan";
    /**
     * Minimum gap between two accepted manual weather updates or premium syncs: 60000 ms, which is
     * one minute. Because the last-click fields start at 0, the first click after launch always
     * passes.
     */
    private static final long THRESHOLD_MILLIS = 60000;
    /**
     * Passed to loadAfterError when no connected node exists. showErrorCode turns it into the
     * simple "no device" alert dialog.
     */
    private static final int ERROR_CODE_NOPEER = 50000;
    /**
     * Passed to loadAfterError when querying connected nodes throws. showErrorCode shows
     * NoWatchFragment for it, unless the user opted out of that dialog.
     */
    private static final int ERROR_CODE_FAILED = 60000;
    /**
     * Store search URI for the publisher's other faces, used by the drawer item and the "other"
     * button. addFaceLink appends a referrer query to it, so it must already contain a '?' for the
     * result to parse as a query.
     */
    private static final String PUBLISHER_PLAYSTORE_URI = "market://search?q=pub:examplestudio";

    /**
     * Config keys whose spinner holds widget ids rather than plain positions. For these keys,
     * values are translated with BaseConfig.getWidgetIndex and getWrappedWidget. setUpAllPickers
     * clears the list before every build, and addWidgetSpinner adds to it again before the spinner
     * is set up.
     */
    private final ArrayList<String> mWidgetConfigKeys = new ArrayList<>();
    /**
     * Last applied colour per key, written by applyOnColor. setUpColor reads it so the picker
     * opens on the current colour instead of the default.
     */
    private final HashMap<String, Integer> mMapColors = new HashMap<>();
    /**
     * Last applied thumbnail index per key, written by applyOnThumb. The grid dialog reads it to
     * mark the selected item; a missing key counts as 0.
     */
    private final HashMap<String, Integer> mMapThumbs = new HashMap<>();
    /**
     * Spinner per config key. A non-null entry tells addSpinner that the row already exists, so a
     * rebuild reuses the spinner and only reapplies its value.
     */
    private final HashMap<String, Spinner> mMapSpinners = new HashMap<>();
    /**
     * Missing-permission label per widget spinner. It is filled only for widget keys on API 23 and
     * above, and is walked again after a Google Fit connect or disconnect.
     */
    private final HashMap<String, TextView> mMapSpinnerPerm = new HashMap<>();
    /**
     * Hour label per config key, written by setUpHourSelector and read by applyOnTextHour.
     */
    private final HashMap<String, TextView> mMapTextHour = new HashMap<>();
    /**
     * Colour swatch per config key. It also serves as the already-built marker in addColor.
     */
    private final HashMap<String, ColorPanelView> mMapColorSelectors = new HashMap<>();
    /**
     * Thumbnail panel per config key. It also serves as the already-built marker in addThumb.
     */
    private final HashMap<String, ImagePanelView> mMapThumbSelectors = new HashMap<>();
    /**
     * Text field per config key. It also serves as the already-built marker in addEditText.
     */
    private final HashMap<String, EditText> mMapTexts = new HashMap<>();
    /**
     * Per-card "go premium" buttons, keyed "card_" plus the title resource id. onPremiumResult
     * hides all of them once premium is confirmed.
     */
    private final HashMap<String, View> mMapPremiumButtons = new HashMap<>();
    /**
     * Premium hint labels. Card hints are keyed "card_" plus the title id, and row hints by config
     * key. onPremiumResult hides them all once premium is confirmed.
     */
    private final HashMap<String, View> mMapPremiumHints = new HashMap<>();
    /**
     * Controls gated by premium. onPremiumResult enables or disables every entry to match the
     * latest premium result.
     */
    private final HashMap<String, View> mMapPremiumViews = new HashMap<>();
    /**
     * Switch per config key, protected so subclasses can reach the switches they created. It is
     * also the already-built marker in addSwitch.
     */
    protected final HashMap<String, SwitchCompat> mMapSwitchs = new HashMap<>();

    protected InAppPremiumManager mInAppPremiumManager;
    protected AdView mAdView = null;
    /**
     * Read once in onCreate from the abstract isAdBased. When false, initAds returns early and
     * mAdView stays null.
     */
    protected boolean mIsAdBased = false;
    /**
     * When false, every premium gate in the helpers is bypassed, because each adBased or premium
     * flag is combined with it using AND.
     */
    protected boolean mIsPremiumBased = false;
    /**
     * Set once the preview reports it is ready. Error-path loading waits on it because building
     * pickers pushes values into the preview.
     */
    private boolean mPreviewReady = false;
    /**
     * At most one deferred action, queued by loadAfterError before the preview is ready.
     * onPreviewReady runs it once and clears it.
     */
    private Runnable mRunnablePreviewReady = null;
    private DrawerLayout mDrawerLayout;
    private ProgressDialog mProgressDialog;
    private AlertDialog mConnectedDialog;
    private AlertDialog mThumbsDialog;
    private InstallationHelper mInstallationHelper;
    /**
     * Short package name from the application, used as the share-text suffix and as the referrer
     * source on store links.
     */
    private String mPackageName = "";
    /**
     * Peer node id, taken from the launch intent extra or else filled by PeerTask from the first
     * connected node. While it is null, sendRawConfigUpdateMessage skips the watch message but
     * still saves locally.
     */
    protected String mPeerId;
    private FacesLoader mFacesLoader;
    private FacesTable mFacesData;
    private FacesGridView mGridMine;
    private FacesGridView mGridFriends;
    private WatchFacePreviewView mPreviewView;
    /**
     * Timestamp of the last accepted weather update click. The throttle in
     * addUpdateWeatherNowButton compares against it.
     */
    private long lastClickMillis = 0;
    /**
     * Timestamp of the last accepted premium sync click. The throttle in addSyncPremium compares
     * against it.
     */
    private long lastClickPremiumMillis = 0;
    private Preset mPreset;
    /**
     * True when the pickers were built from the watch's data item, false when they were built from
     * the local widget configuration. A switch between the two sources clears all views first,
     * because the rows may differ.
     */
    protected boolean mForWatch = true;
    /**
     * True while a build pass may inflate new views. setUpAllPickersImpl sets it to false at the
     * end of a pass, and clearViewsAndReferences sets it back to true. While it is false, addCard
     * returns null and the add* helpers only reuse rows that already exist.
     */
    private boolean mNeedCreateView = true;

    /**
     * Number of cards inflated in the current build. Card 0 goes into the top container and all
     * later cards into the main container.
     */
    private int mCardCount = 0;
    /**
     * True between onStart and onStop. The delayed runnables in showEndInstall and showErrorCode
     * check it, so they do not show dialogs on a stopped activity.
     */
    private boolean mActive = false;

    private AppUpdateManager appUpdateManager;
    /**
     * Request code for the immediate in-app update flow started by startAppUpdate.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 530;

    /**
     * Dialog fragments kept only so onPause can dismiss them if they are visible. They are set to
     * null after that.
     */
    private NoWatchFragment mNoWatchFragment;
    private CollectFragment mCollectFragment;
    private TranslateFragment mTranslateFragment;

    /**
     * Posted 5 s after a premium sync click to re-enable the sync button and hide its spinner. The
     * views are looked up by id each time, so this works for the layout currently shown.
     */
    Runnable mRunPremiumEnable = new Runnable() {
        @Override
        public void run() {
            Button button = findViewById(R.id.buttonSyncPremium);
            button.setEnabled(true);
            ProgressBar progressBar = findViewById(R.id.syncPremiumProgressBar);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Posted 5 s after a weather update request. It refreshes the date and location labels before
     * re-enabling the button, so the new data shows when the spinner disappears.
     */
    Runnable mRunWeatherEnable = new Runnable() {
        @Override
        public void run() {
            updateLastWeatherDate();
            updateLastWeatherLocation();

            Button button = findViewById(R.id.buttonWeather);
            button.setEnabled(true);
            ProgressBar progressBar = findViewById(R.id.weatherProgressBar);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Created with the no-argument constructor while the activity is being instantiated, so it
     * posts to the main thread. onStop and onDestroy remove its callbacks.
     */
    Handler mHandler = new Handler();
    /**
     * Re-enables the Google Fit connect button and hides its spinner. setFitButtonTo posts it when
     * autoEnable is true.
     */
    Runnable mRunButtonEnable = new Runnable() {
        @Override
        public void run() {
            Button button = findViewById(R.id.buttonConnectGoogleFit);
            button.setEnabled(true);
            ProgressBar progressBar = findViewById(R.id.buttonConnectProgressBar);
            progressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Startup order matters. The install and first-launch checks finish the activity before any
     * layout work. The ad and premium flags are read before initAds and initPremiumManager use
     * them. The premium state is restored only after setup starts. The preview is created in
     * initInterface, and the faces request starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate: ");
        Firebase.getInstance().logEvent("app", "start");
        // A corrupted install is redirected and the method returns. Nothing below runs, so fields
        // such as appUpdateManager stay null for this instance.
        if (CorruptedInstallActivity.isInstallCorrupted(this)) {
            Firebase.getInstance().logEvent("app", "corrupted");
            startActivity(new Intent(this, CorruptedInstallActivity.class));
            finish();
            return;
        } else {
            Firebase.getInstance().logEvent("app", "validated");
        }
        // Check if it's the first time to launch
        if (new WelcomeSession(getApplicationContext()).isFirstTimeLaunch()) {
            // First launch hands over to the application's welcome activity and ends here, the
            // same way as the corrupted-install branch.
            Firebase.getInstance().logEvent("app", "install");
            startActivity(new Intent(this, AbstractMobileApplication.getInstance().getWelcomeClass()));
            finish();
            return;
        } else {
            Firebase.getInstance().logEvent("app", "ready");
        }

        mIsAdBased = isAdBased();
        mIsPremiumBased = isPremiumBased();

        mPackageName = AbstractMobileApplication.getInstance().getShortPackageName();

        // The app name is read from a theme attribute and reused for the progress dialog title and
        // the drawer header.
        final TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.appName, tv, true);
        final String appName = tv.string.toString();

        // Subscribe to updates
        FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseMessagingService.TOPIC_SUBSCRIPTION_NAME);

        // The layout must be set before the calls below, because they all look up views in it.
        setContentView(R.layout.activity_config_drawer);

        // The blocking spinner stays up until showEndInstall or showErrorCode dismisses it, or
        // onStop does.
        displayPendingConnection(appName);

        ScrollView scrollView = findViewById(R.id.mainScrollView);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        initDrawer(appName);
        initAds();
        initLinks();

        // restoreState is given the saved bundle only after startSetup has run inside
        // initPremiumManager.
        initPremiumManager();
        // must be after setups
        mInAppPremiumManager.restoreState(savedInstanceState);

        // Init the installation helper
        mInstallationHelper = new InstallationHelper(this);

        // The preset is loaded before the interface and pickers exist, because the setUp* methods
        // write into mPreset as they register each key.
        initPreset();

        // Init the views
        initInterface();

        checkForAppUpdate();

        // The watch face settings launcher may pass the peer id. When it is absent, PeerTask finds
        // one in onStart.
        mPeerId = getIntent().getStringExtra(
                "android.support.wearable.watchface.extra.PEER_ID");

        // The loader reports back through onFacesLoaded, which fills the cards for the last face,
        // the store and the face grids.
        mFacesLoader = new FacesLoader();
        mFacesLoader.setFacesListener(this);
        mFacesLoader.requestFaces();
    }

    /**
     * Public key handed to InAppPremiumManager when it is constructed.
     */
    protected abstract String getInAppPurchasePublicKey();

    /**
     * Registers four purchasable items, each with its layout, label view, name string and
     * displayed price text. Subclasses may override it. It is called from initPremiumManager
     * before startSetup.
     */
    protected void addSkusToBuy() {
        mInAppPremiumManager.addSkuToBuy("sku_candy", R.id.croissantLayout, R.id.textCroissant, R.string.croissant, "1 €");
        mInAppPremiumManager.addSkuToBuy("sku_cheese", R.id.fromageLayout, R.id.textFromage, R.string.fromage, "2 €");
        mInAppPremiumManager.addSkuToBuy("sku_beer", R.id.saucissonLayout, R.id.textSaucisson, R.string.saucisson, "5 €");
        mInAppPremiumManager.addSkuToBuy("sku_wine", R.id.vinLayout, R.id.textVin, R.string.vin, "10 €");
    }

    /**
     * Order is required here: the manager is built, given its dialog layout, given its SKUs
     * through the overridable addSkusToBuy, and only then started.
     */
    private void initPremiumManager() {
        mInAppPremiumManager = new InAppPremiumManager(this, this, getInAppPurchasePublicKey(), true);
        mInAppPremiumManager.setFragmentlayout(R.layout.fragment_dialog_premium);
        addSkusToBuy();
        mInAppPremiumManager.startSetup();
    }

    private void initInterface() {
        // add the preview view
        RelativeLayout relativeLayout = findViewById(R.id.previewContainer);
        // The preview fills the preview container. It calls onPreviewReady once it can accept
        // values, which releases any deferred error-path loading.
        mPreviewView = new WatchFacePreviewView(getBaseContext());
        mPreviewView.setListener(this);
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(mPreviewView, previewParams);

        // The app's own version name goes into the version label. A lookup failure only prints the
        // stack trace and leaves the label unchanged.
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(),0);
            Logger.d(TAG, "initInterface: version = " + packageInfo.versionName);
            ((TextView)findViewById(R.id.version)).setText(String.format("v%s", packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both buttons open store pages through addFaceLink, which adds the referrer query and
        // logs the given event name.
        addFaceLink(R.id.buttonRate,
                AbstractMobileApplication.getInstance().getPlayStoreUri(),
                "rate_it");
        addFaceLink(R.id.buttonOther,
                PUBLISHER_PLAYSTORE_URI,
                "other_faces");
    }

    /**
     * PRESET_NAME holds the name of another preference entry that holds the serialized preset
     * data. If the name is empty, the default empty Preset is kept.
     */
    private void initPreset() {
        SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
        mPreset = new Preset();
        String presetName = prefs.getString("PRESET_NAME", "");
        if (!"".equals(presetName)) {
            String oldData = prefs.getString(presetName, "");
            mPreset.loadFromData(presetName, oldData);
        }
    }

    /**
     * One-shot readiness callback. The listener is detached so it cannot fire again, and the
     * queued action runs at most once.
     */
    @Override
    public void onPreviewReady() {
        mPreviewReady = true;
        if (mPreviewView != null) {
            mPreviewView.setListener(null);
        }
        if (mRunnablePreviewReady != null) {
            mRunnablePreviewReady.run();
            mRunnablePreviewReady = null;
        }
    }

    private void initLinks() {
        // link to the policy
        TextView textView = findViewById(R.id.mySwitchPolicy);
        // Clickable text with LinkMovementMethod so the HTML anchor below opens when tapped.
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "<a href='https://www.apps.example/privacy-policy/'>Privacy Policy</a>";
        textView.setText(Html.fromHtml(text));

        // One listener shared by the drawer icon and the card button. It opens the profile through
        // startWebActivity, which ignores intents that do not resolve to an exported activity.
        View.OnClickListener instagramListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Firebase.getInstance().logEvent("follow", "instagram");
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://www.instagram.com/_u/example_watchfaces/"));
                startWebActivity(webIntent);
            }
        };

        findViewById(R.id.followI).setOnClickListener(instagramListener);
        findViewById(R.id.buttonFollowInstagram).setOnClickListener(instagramListener);

        // Same pattern as above for the second social profile: one shared listener for two views.
        View.OnClickListener twitterListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Firebase.getInstance().logEvent("follow", "twitter");
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://twitter.com/example_maker/"));
                startWebActivity(webIntent);
            }
        };

        findViewById(R.id.followT).setOnClickListener(twitterListener);
        findViewById(R.id.buttonFollowTwitter).setOnClickListener(twitterListener);

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text is built when clicked: the app name fills the share string
                // resource, followed by the short package name.
                TypedValue tv = new TypedValue();
                getTheme().resolveAttribute(R.attr.appName, tv, true);
                String sharetext = getString(R.string.shareMessage, tv.string)
                        + mPackageName;
                Firebase.getInstance().logEvent("share", "open");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext);
                startActivity(Intent.createChooser(sendIntent, "Share this watch face"));
            }
        });

        findViewById(R.id.buttonFollowWeb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Firebase.getInstance().logEvent("follow", "web");
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://www.apps.example/"));
                startWebActivity(webIntent);
            }
        });
    }

    /**
     * Adds a banner only for ad-based apps. Loading starts inside the SDK initialization callback,
     * so no request is made before the SDK is ready. For other apps mAdView stays null, which is
     * why the lifecycle methods check it.
     */
    private void initAds() {
        if (!mIsAdBased) {
            return;
        }

        // for ads
        AbstractMobileApplication app = AbstractMobileApplication.getInstance();
        app.getAdAppId();
        // The ad unit id comes from the application object and must be set before the view is
        // added and loaded.
        String adUnitId = app.getAdUnitId();
        // Create an ad
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adUnitId);

        // Add the AdView to the view hierarchy
        LinearLayout layout = findViewById(R.id.adContainer);
        // The banner is wrapped to its content size inside the ad container.
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(mAdView, adParams);

        // Initialize ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // This runs once the SDK is initialized. Each adapter's status is logged before
                // the first ad request is made.
                Logger.d(TAG, "onInitializationComplete: DONE!");
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Logger.d(TAG, "onInitializationComplete: " + String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
                // Start loading ads here...
                AdRequest adRequest = new AdRequest.Builder().build();
                // The only place an ad request is made. Later refreshes are left to the AdView.
                mAdView.loadAd(adRequest);
            }
        });
        // The listener only logs. A failed load leaves the banner empty and does not retry here.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Logger.d(TAG, "onAdLoaded: Ad is loaded!");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Logger.d(TAG, "onAdClosed: Ad is closed!");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                Logger.d(TAG, "onAdFailedToLoad: Ad failed to load! error code: " + errorCode.toString());
            }

            @Override
            public void onAdOpened() {
                Logger.d(TAG, "onAdOpened: Ad is opened!");
            }
        });
    }

    private void initDrawer(String appName){
        // drawer
        // Find our drawer view
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The header view at index 0 gets the app name formatted into the drawer title string.
        NavigationView nvDrawer = findViewById(R.id.nav_view);
        View headerLayout = nvDrawer.getHeaderView(0);
        ((TextView)headerLayout.findViewById(R.id.drawer_name)).setText(getResources().getString(R.string.drawer_name, appName));
        // Setup drawer view
        setSupportActionBar(findViewById(R.id.toolbar));

        // Enable the Up button
        ActionBar ab = getSupportActionBar();
        // The toolbar replaces the title with a menu icon on the up button. onOptionsItemSelected
        // maps that button to opening the drawer.
        if (null != ab) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        }

        // Each drawer item logs its own event and opens its target. Whatever the item, the drawer
        // closes and true is returned, so the selection is always treated as handled.
        nvDrawer.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        if (id == R.id.nav_permissions) {
                            Firebase.getInstance().logEvent("nav", "permissions");
                            // Opens this app's system details page, where permissions can be
                            // changed. The toast explains what to do there.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                    Uri.fromParts("package", getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this,
                                    R.string.permission_explain,
                                    Toast.LENGTH_LONG)
                                    .show();
                        } else if (id == R.id.nav_trouble) {
                            Firebase.getInstance().logEvent("nav", "trouble");
                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse("https://apps.example/faq/"));
                            startWebActivity(webIntent);
                        } else if (id == R.id.nav_feedback) {
                            Firebase.getInstance().logEvent("nav", "report");
                            // Subject and body are URI-encoded, so spaces and symbols in the
                            // localized strings survive inside the mailto query.
                            String subject = Uri.encode(getResources().getString(R.string.feedback_title) + appName);
                            String mailBody = Uri.encode(getResources().getString(R.string.feedback_content));

                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:" + "contact@apps.example"
                                    + "?subject=" + subject + "&body=" + mailBody));

                            try {
                                // ActivityNotFoundException is caught so a device without a mail
                                // client shows a toast instead of crashing.
                                startActivity(Intent.createChooser(intent, "Send mail..."));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this,
                                        R.string.noEmailClient,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (id == R.id.nav_donate) {
                            Firebase.getInstance().logEvent("nav", "donate");
                            // The same purchase flow as onGoPremiumClicked, but without its
                            // already-premium check.
                            mInAppPremiumManager.onGoPremium();
                        } else if (id == R.id.nav_collect) {
                            Firebase.getInstance().logEvent("nav", "collect");
                            // Collect and translate are platform dialog fragments. The references
                            // are kept so onPause can dismiss them.
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            mCollectFragment = new CollectFragment();
                            mCollectFragment.show(ft, "dialogCollect");
                        } else if (id == R.id.nav_translate) {
                            Firebase.getInstance().logEvent("nav", "translate");
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            mTranslateFragment = new TranslateFragment();
                            mTranslateFragment.show(ft, "dialogTranslate");
                        } else if (id == R.id.nav_star) {
                            Firebase.getInstance().logEvent("nav", "star");
                            Uri uri;
                            // Opening the store is wrapped in a catch-all, so a missing store app
                            // shows the toast instead of crashing.
                            try {
                                uri = Uri.parse(AbstractMobileApplication.getInstance().getPlayStoreUri());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), R.string.toastErrorAccessPlayStore, Toast.LENGTH_SHORT).show();
                            }
                        } else if (id == R.id.nav_watchfaces) {
                            Firebase.getInstance().logEvent("nav", "watchfaces");
                            Uri uri;
                            try {
                                uri = Uri.parse(PUBLISHER_PLAYSTORE_URI);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), R.string.toastErrorAccessPlayStore, Toast.LENGTH_SHORT).show();
                            }
                        } else if (id == R.id.nav_web) {
                            Firebase.getInstance().logEvent("nav", "web");
                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse("https://apps.example/"));
                            startWebActivity(webIntent);
                        } else if (id == R.id.nav_privacy) {
                            Firebase.getInstance().logEvent("nav", "privacy");
                            Intent webIntent = new Intent(Intent.ACTION_VIEW);
                            webIntent.setData(Uri.parse("https://www.apps.example/privacy-policy/"));
                            startWebActivity(webIntent);
                        }
                        // Close the navigation drawer
                        mDrawerLayout.closeDrawers();
                        // Closing the drawers and returning true happen for every item, including
                        // ids not listed above.
                        return true;
                    }
                }
        );
    }

    /**
     * Starts a browser-style intent only when it resolves to an exported activity. If it does not
     * resolve, nothing happens and no message is shown. The catch covers the case where resolution
     * succeeds but the start still fails.
     */
    private void startWebActivity(Intent intent) {
        try {
            ActivityInfo activity = intent.resolveActivityInfo(
                    getPackageManager(), intent.getFlags());
            if (activity != null && activity.exported) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_no_browser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Wires a view to a store link with a referrer query appended. With short package name xyz the
     * suffix is "&referrer=utm_source%3Dxyz%26utm_medium%3Dapp", which decodes to
     * utm_source=xyz&utm_medium=app inside the referrer value.
     */
    private void addFaceLink(int id, final String uri, final String name) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Firebase.getInstance().logEvent("button", name);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(uri + "&referrer=utm_source%3D" + mPackageName + "%26utm_medium%3Dapp"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.toastErrorAccessPlayStore, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The loader may call this off the main thread, so the table is stored here and the views are
     * filled in runOnUiThread. A null table returns early and leaves every card in the state set
     * by the layout.
     */
    @Override
    public void onFacesLoaded(FacesTable facesTable) {
        Logger.d(TAG, "onFacesLoaded: Faces loaded, refresh!");
        mFacesData = facesTable;
        if (mFacesData == null) {
            return;
        }

        final AbstractWatchFaceCompanionConfigActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "run: Populate grid");
                // The activity can be destroyed between the post and the run. Touching views then
                // would be wrong, so the runnable bails out.
                if (activity.isDestroyed()) {
                    return;
                }

                // last face
                SharedPreferences prefs = AbstractMobileApplication.getInstance().getPrefs();
                // NOLASTFACE is the link the user dismissed with onRemoveLastFace. The card stays
                // hidden while the latest face still has that link and reappears when a newer face
                // arrives.
                String lastFaceNo = prefs.getString("NOLASTFACE", "");
                FaceData lastFace = mFacesData.mLastFace;
                View card = findViewById(R.id.cardlastface);
                if (lastFace != null && !lastFaceNo.equals(lastFace.getLink())) {
                    card.setVisibility(View.VISIBLE);
                    ImageView imageView = card.findViewById(R.id.imageLastFace);
                    GlideApp.with(activity)
                            .load(System.getProperty("elook.images.url", "https://www.apps.example/faces/") + lastFace.getImage())
                            .into(imageView);
                } else {
                    card.setVisibility(View.GONE);
                }
                // store
                StoreData storeData = mFacesData.mStore;
                card = findViewById(R.id.cardstore);
                // The store card is shown only for an activated store entry. onGoStore relies on
                // this because it reads mFacesData.mStore without a null check.
                if (storeData != null && storeData.isActivated()) {
                    card.setVisibility(View.VISIBLE);
                    ImageView imageView = card.findViewById(R.id.imageStore);
                    GlideApp.with(activity)
                            .load(System.getProperty("elook.images.url", "https://www.apps.example/faces/") + storeData.getImage())
                            .into(imageView);
                } else {
                    card.setVisibility(View.GONE);
                }

                mGridMine = findViewById(R.id.facesGridView);
                // Taps on the user's own faces carry the app's short package name as referrer.
                // Friends' faces below use the fixed source "FRND".
                addOnItemClickListener(mGridMine, mFacesData.mMine, mPackageName);
                mGridMine.setAdapter(new FacesAdapter(activity, mFacesData.mMine));

                FaceData[] friends = mFacesData.mFriends;
                card = findViewById(R.id.cardfacefriends);
                // An empty or missing friends array hides the whole friends card, so no empty grid
                // is shown.
                if (friends != null && friends.length > 0) {
                    card.setVisibility(View.VISIBLE);
                    mGridFriends = findViewById(R.id.facesGridFriendsView);
                    addOnItemClickListener(mGridFriends, mFacesData.mFriends, "FRND");
                    mGridFriends.setAdapter(new FacesAdapter(activity, mFacesData.mFriends));
                } else {
                    card.setVisibility(View.GONE);
                }
            }


            // Each grid tap opens the store page for that face's package with the given referrer.
            // The event name is the last dot-separated part of the package, so a link a.b.face
            // logs "face".
            private void addOnItemClickListener(FacesGridView gridView, final FaceData[] array,
                                                final String referrerName) {
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String watchfacePackageName = array[position].getLink();
                        String url = "market://details?id=" + watchfacePackageName;
                        String referrer = "&referrer=utm_source%3D" + referrerName + "%26utm_medium%3Dapp";

                        String[] parts = watchfacePackageName.split(Pattern.quote("."));
                        Firebase.getInstance().logEvent("face", parts[parts.length - 1]);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + referrer));
                            startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.toastErrorAccessPlayStore, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * On every start, the Fit button is put into its busy state without an automatic re-enable. A
     * new peer lookup then begins, and it ends in onComplete or loadAfterError, which refresh the
     * button through updateUIFromFitnessPermission.
     */
    @Override
    protected void onStart() {
        Logger.d(TAG, "onStart: ");
        super.onStart();
        mActive = true;
        setFitButtonTo(R.string.connectGoogleAccount, false);
        new PeerTask(this).execute();
    }

    /**
     * The flag is cleared first so delayed runnables skip their work. Open dialogs and the pending
     * Fit re-enable are dropped before the activity stops.
     */
    @Override
    protected void onStop() {
        Logger.d(TAG, "onStop: ");
        mActive = false;
        dismissProgressDialog();
        dismissConnectedDialog();
        dismissThumbsDialog();
        mHandler.removeCallbacks(mRunButtonEnable);
        super.onStop();
    }

    /**
     * Resolves the peer off the main thread. Tasks.await blocks, so doInBackground is the only
     * place it may run. The weak reference stops a slow lookup from keeping a finished activity
     * alive.
     */
    static class PeerTask extends AsyncTask<Void, Void, String> {
        private static final String NO_PEER = "NO_PEER";
        private static final String NO_WATCH = "NO_WATCH";

        private final WeakReference<AbstractWatchFaceCompanionConfigActivity> mActivityRef;

        PeerTask(AbstractWatchFaceCompanionConfigActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        protected String doInBackground(Void... args) {
            Logger.d(TAG, "doInBackground: ");
            AbstractWatchFaceCompanionConfigActivity activity = mActivityRef.get();
            if (activity == null) {
                return null;
            }
            // A peer id from the launch intent skips the lookup. Otherwise the first connected
            // node is used, and its order among several watches is decided by the node client.
            if (activity.mPeerId == null) {
                try {
                    List<Node> nodes =
                            Tasks.await(Wearable.getNodeClient(activity).getConnectedNodes());
                    if (nodes.size() > 0) {
                        activity.mPeerId = nodes.get(0).getId();
                    } else {
                        return NO_PEER;
                    }
                } catch (ExecutionException exception) {
                    // A failed node query becomes NO_WATCH, which maps to ERROR_CODE_FAILED. An
                    // interruption only prints and falls through, returning the still-null
                    // mPeerId, which onPostExecute treats like NO_PEER.
                    return NO_WATCH;
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
            }
            return activity.mPeerId;
        }

        @Override
        protected void onPostExecute(String peerId) {
            super.onPostExecute(peerId);
            Logger.d(TAG, "onPostExecute: peerId = " + peerId);
            AbstractWatchFaceCompanionConfigActivity activity = mActivityRef.get();
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            if (peerId == null || NO_PEER.equals(peerId)) {
                activity.loadAfterError(ERROR_CODE_NOPEER);
            } else if (NO_WATCH.equals(peerId)) {
                activity.loadAfterError(ERROR_CODE_FAILED);
            } else {
                Uri.Builder builder = new Uri.Builder();
                Uri uri = builder.scheme("wear").path(AbstractMobileApplication.getInstance().getFeaturePath()).authority(peerId).build();
                Wearable.getDataClient(activity).getDataItem(uri).addOnCompleteListener(activity);
            }
        }
    }

    /**
     * Dialog fragments are dismissed only if visible, then forgotten, so a later onPause never
     * touches a stale fragment. The ad is paused before the superclass call.
     */
    @Override
    public void onPause() {
        Logger.d(TAG, "onPause: ");
        if (mNoWatchFragment != null && mNoWatchFragment.isVisible()) {
            mNoWatchFragment.dismiss();
        }
        mNoWatchFragment = null;
        if (mCollectFragment != null && mCollectFragment.isVisible()) {
            mCollectFragment.dismiss();
        }
        mCollectFragment = null;
        if (mTranslateFragment != null && mTranslateFragment.isVisible()) {
            mTranslateFragment.dismiss();
        }
        mTranslateFragment = null;
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Weather labels and the battery warning are refreshed because settings may have changed while
     * the screen was away. An immediate update the user had already started is resumed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume: ");
        updateLastWeatherDate();
        updateLastWeatherLocation();
        updateBatteryRestriction();

        if (mAdView != null) {
            mAdView.resume();
        }
        if (mInAppPremiumManager != null) {
            mInAppPremiumManager.resume();
        }
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                            startAppUpdate(appUpdateInfo);
                        }
                    }
                });
    }

    /**
     * Detaches every callback source that holds this activity: the faces listener, the ad, the
     * premium manager, all handler messages and the preview listener.
     */
    @Override
    public void onDestroy() {
        dismissConnectedDialog();
        dismissThumbsDialog();
        dismissProgressDialog();
        if (mFacesLoader != null) {
            mFacesLoader.setFacesListener(null);
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mInAppPremiumManager != null) {
            mInAppPremiumManager.dispose();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mPreviewView != null) {
            mPreviewView.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Error-path loading builds the pickers from local widget data and then reports the error.
     * Building pushes values into the preview, so if the preview is not ready yet the work is
     * queued for onPreviewReady. A second call before then replaces the queued one.
     */
    private void loadAfterError(final int errorCode) {
        Runnable previewReady = new Runnable() {
            @Override
            public void run() {
                loadForWidget();
                showErrorCode(errorCode);
            }
        };
        if (mPreviewReady) {
            previewReady.run();
        } else {
            mRunnablePreviewReady = previewReady;
        }
    }

    /**
     * Removes every inflated settings row and forgets every key mapping. The next setUpAllPickers
     * therefore inflates from scratch: mCardCount returns to 0, so the first card goes to the top
     * container again, and mNeedCreateView allows inflation.
     */
    private void clearViewsAndReferences() {
        ((LinearLayout)findViewById(R.id.settingsContainer)).removeAllViews();
        ((LinearLayout)findViewById(R.id.settingsContainerTop)).removeAllViews();
        mWidgetConfigKeys.clear();
        mMapThumbs.clear();
        mMapColors.clear();
        mMapSpinners.clear();
        mMapSpinnerPerm.clear();
        mMapTextHour.clear();
        mMapColorSelectors.clear();
        mMapThumbSelectors.clear();
        mMapSwitchs.clear();
        mMapTexts.clear();
        mMapPremiumButtons.clear();
        mMapPremiumHints.clear();
        mMapPremiumViews.clear();
        mCardCount = 0;
        mNeedCreateView = true;
    }

    /**
     * Result of the data item request started in PeerTask. If the previous build came from widget
     * data, the views are cleared, because watch data may produce different rows. A premium sync
     * is restarted on every result. A missing or failed item still builds the pickers, with null
     * config so every key takes its default.
     */
    @Override
    public void onComplete(@NonNull Task<DataItem> task) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (!mForWatch) {
            clearViewsAndReferences();
        }
        mForWatch = true;
        // restart a premium update
        InAppPremiumManager.SyncNowThread syncNowThread = new InAppPremiumManager.SyncNowThread(mInAppPremiumManager);
        // A new thread is started on every completion, which includes every onStart.
        syncNowThread.start();
        if (task.isSuccessful()) {
            DataItem item = task.getResult();
            if (item != null) {
                DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                setUpAllPickers(dataMap);
                showEndInstall();
                return;
            }
        }
        setUpAllPickers(null);
        showEndInstall();
    }

    /**
     * Fallback when no watch is reachable. It clears views only when switching from watch mode,
     * reads CURRENT_DATA from the default preferences, and builds the pickers from it through
     * Preset. An empty string means defaults.
     */
    private void loadForWidget() {
        if (mForWatch) {
            clearViewsAndReferences();
        }
        mForWatch = false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String configData = sharedPref.getString("CURRENT_DATA", "");
        Logger.d(TAG, "loadForWidget: configData = " + configData);
        if ("".equals(configData)) {
            setUpAllPickers(null);
        } else {
            Preset preset = new Preset();
            preset.loadFromData("CURRENT_DATA", configData);
            setUpAllPickers(preset.getDataMap());
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // Call all set ups
    // //////////////////////////////////////////////////////////////////////////////////
    private void setUpAllPickers(DataMap config) {
        // The list is cleared here because addWidgetSpinner adds each key again during the
        // implementation. Without this, the keys would pile up across rebuilds.
        mWidgetConfigKeys.clear();
        // This should be overridden
        setUpAllPickersImpl(config);
        // Runs after the implementation because it walks mWidgetConfigKeys, which the
        // implementation has just refilled.
        updateUIFromFitnessPermission();
    }

    /**
     * Base part of the build: the notification switch, the visible cards container and the end of
     * the inflation pass. Setting mNeedCreateView to false makes later addCard calls return null,
     * so a subclass override must create its cards before calling this method.
     */
    protected void setUpAllPickersImpl(DataMap config) {
        SwitchCompat switchCompat = findViewById(R.id.mySwitchNotif);
        setUpPrefSwitchNotif(switchCompat);
        if (mIsPremiumBased) {
            // In premium-based apps the notification switch is usable only by premium users and is
            // tracked so onPremiumResult can toggle it.
            switchCompat.setEnabled(mInAppPremiumManager.isPremium());
            mMapPremiumViews.put("NOTIF", switchCompat);
        }

        findViewById(R.id.cardsContainer).setVisibility(View.VISIBLE);

        mNeedCreateView = false;
    }

    /**
     * Hook for subclasses. applyOnSwitch calls it after a user toggle or a preset apply, but not
     * during the initial setUpSwitch.
     */
    protected void onSwitchChange(String configKey) {
        // override this method to get the main switch
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // For the waiting dialogs
    // //////////////////////////////////////////////////////////////////////////////////
    private void showEndInstall() {
        // Delayed by 500 ms. If the activity stopped meanwhile, nothing runs; onStop has already
        // dismissed the progress dialog. Otherwise it checks the installation, evaluates the
        // rating prompt and closes the progress dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mActive) {
                    return;
                }
                // The rating prompt is configured with one day since install, three launches and a
                // one-day reminder interval, and offers a "later" button.
                // showRateDialogIfMeetsConditions then decides whether it appears.
                mInstallationHelper.verifyInstallation();
                //ask for a rating
                AppRate.with(AbstractWatchFaceCompanionConfigActivity.this)
                        .setStoreType(AppRate.StoreType.GOOGLEPLAY)
                        .setInstallDays(1)
                        .setLaunchTimes(3)
                        .setRemindInterval(1)
                        .setShowLaterButton(true)
                        .setCancelable(false)
                        .monitor();
                AppRate.showRateDialogIfMeetsConditions(AbstractWatchFaceCompanionConfigActivity.this);
                dismissProgressDialog();
            }
        }, 500);
    }

    /**
     * Also delayed by 500 ms and skipped when inactive. ERROR_CODE_NOPEER shows the simple alert.
     * Any other code shows NoWatchFragment unless its DO_NOT_DISPLAY_AGAIN flag is set in the
     * NOWATCH preferences. The progress dialog is closed in both cases.
     */
    private void showErrorCode(final int errorCode) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mActive) {
                    return;
                }
                if (errorCode == ERROR_CODE_NOPEER) {
                    AbstractWatchFaceCompanionConfigActivity.this.displayNoConnectedDeviceDialog(errorCode);
                } else {
                    final SharedPreferences sharedPref =
                            getApplicationContext().getSharedPreferences("NOWATCH", NoWatchFragment.PRIVATE_MODE);
                    boolean doDisplayAgain = !sharedPref.getBoolean("DO_NOT_DISPLAY_AGAIN", false);
                    if (doDisplayAgain) {
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        mNoWatchFragment = new NoWatchFragment();
                        mNoWatchFragment.show(ft, "dialogNoWatch");
                    }
                }
                dismissProgressDialog();
            }
        }, 500);
    }

    private void displayPendingConnection(String appName) {
        // To display while waiting for a connection to the watch
        mProgressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot reach half-built settings before the first load
        // finishes.
        mProgressDialog.setTitle(appName);
        mProgressDialog.setMessage(getResources().getString(R.string.loadingData));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The code is appended after "0x" in its decimal form, so ERROR_CODE_NOPEER shows as
     * "(0x50000)". The OK button only closes the dialog. The reference is kept so onStop and
     * onDestroy can dismiss it.
     */
    private void displayNoConnectedDeviceDialog(int errorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getResources().getString(R.string.title_no_device_connected) +
                " (0x" + errorCode + ")";
        String ok = getResources().getString(R.string.ok_no_device_connected);
        builder.setMessage(message).setCancelable(false).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {}
        });
        // Show the dialog and keep a reference to it
        mConnectedDialog = builder.show();
    }

    /**
     * The three dismiss helpers accept a never-created or already-closed dialog, so the lifecycle
     * methods can call them in any state.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void dismissConnectedDialog() {
        if (mConnectedDialog != null && mConnectedDialog.isShowing()) {
            mConnectedDialog.dismiss();
        }
    }

    private void dismissThumbsDialog() {
        if (mThumbsDialog != null && mThumbsDialog.isShowing()) {
            mThumbsDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button was set up in initDrawer as the menu icon, so it opens the drawer here.
        // Other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // Creates instance of the manager.
    private void checkForAppUpdate() {
        // The update card starts hidden. It is shown only when the Play update check reports
        // UPDATE_AVAILABLE, and an unanswered or failed check leaves it hidden.
        findViewById(R.id.cardnewupdate).setVisibility(View.GONE);
        appUpdateManager = AppUpdateManagerFactory.create(this);
        // Returns a task used to check for an update.
        com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Shows the update card when an update is available.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE) {
                    findViewById(R.id.cardnewupdate).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void startAppUpdate(AppUpdateInfo appUpdateInfo) {
        // Starts the immediate, full-screen update flow under REQ_CODE_VERSION_UPDATE. A
        // SendIntentException is printed and the screen stays as it is.
        try {
            // Request the update.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    // The current activity making the update request.
                    this,
                    REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    public void onClickInstallUpdate(View view) {
        Firebase.getInstance().logEvent("inappupdate", "go");
        // Availability is checked again at click time, because the info fetched at startup may be
        // stale.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo appUpdateInfo) {
                        if (appUpdateInfo.updateAvailability()
                                == UpdateAvailability.UPDATE_AVAILABLE) {
                            startAppUpdate(appUpdateInfo);
                        }
                    }
                });
    }

    public void onGoStore(View view) {
        // Relies on the store card being visible only when mFacesData and its activated store
        // entry exist.
        String url = mFacesData.mStore.getLink();
        Firebase.getInstance().logEvent("store", "go");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void onRemoveLastFace(View view) {
        // The card is hidden at once. The dismissed link is stored so onFacesLoaded keeps it
        // hidden until a different last face arrives.
        View card = findViewById(R.id.cardlastface);
        card.setVisibility(View.GONE);
        // prepare the editor
        SharedPreferences.Editor editor = AbstractMobileApplication.getInstance().getPrefs().edit();
        // do the work
        editor.putString("NOLASTFACE", mFacesData.mLastFace.getLink());
        // apply the modifications
        editor.apply();
    }

    public void onGoLastFace(View view) {
        // Same store link format as the face grids, with the app's own package as referrer and the
        // last package segment as the logged event name.
        String watchfacePackageName = mFacesData.mLastFace.getLink();
        String url = "market://details?id=" + watchfacePackageName;
        String referrer = "&referrer=utm_source%3D" + mPackageName + "%26utm_medium%3Dapp";

        String[] parts = watchfacePackageName.split(Pattern.quote("."));
        Firebase.getInstance().logEvent("lastface", parts[parts.length - 1]);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + referrer));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.toastErrorAccessPlayStore, Toast.LENGTH_SHORT).show();
        }
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // For the premium
    // //////////////////////////////////////////////////////////////////////////////////
    public void onGoPremiumClicked(View view) {
        // The already-premium toast appears only in premium-based apps. In any other app, or when
        // not premium, the purchase flow opens.
        Logger.d(TAG, "onGoPremiumClicked: Go premium clicked.");
        if (mIsPremiumBased && mInAppPremiumManager.isPremium()) {
            Toast.makeText(getBaseContext(), R.string.alreadypremium, Toast.LENGTH_SHORT).show();
            Logger.d(TAG, "onGoPremiumClicked: No need! You're already premium. Isn't that awesome?");
        } else {
            mInAppPremiumManager.onGoPremium();
        }
    }

    @Override
    public void onPremiumResult(boolean result) {
        // Ignored in apps that are not premium-based, because no premium views were registered for
        // them.
        if (!mIsPremiumBased) {
            return;
        }
        View view;
        View premiumView;
        view = findViewById(R.id.premiumLogo);
        view.setVisibility(result ? View.VISIBLE : View.INVISIBLE);
        // Every gated control follows the result, so a lost premium state disables them again.
        for (Map.Entry<String, View> stringViewEntry : mMapPremiumViews.entrySet()) {
            premiumView = stringViewEntry.getValue();
            premiumView.setEnabled(result);
        }
        // When premium is confirmed, the banner and every premium hint and button are hidden.
        // Otherwise the preset button returns to its neutral colour, because setUiPresetUpdated
        // refuses the modified colour for non-premium users.
        if (result) {
            if (mAdView != null) {
                mAdView.setVisibility(View.GONE);
            }
            // mask both premium hint and buttons
            for (Map.Entry<String, View> stringViewEntry : mMapPremiumHints.entrySet()) {
                view = stringViewEntry.getValue();
                view.setVisibility(View.GONE);
            }
            for (Map.Entry<String, View> stringViewEntry : mMapPremiumButtons.entrySet()) {
                view = stringViewEntry.getValue();
                view.setVisibility(View.GONE);
            }
        } else {
            resetPresetButton();
        }
    }

    private void saveCurrentPreset() {
        // Serializes the current preset and stores it under CURRENT_DATA. It is called from the
        // background thread in sendRawConfigUpdateMessage, and apply writes asynchronously.
        String data = mPreset.saveToData();
        Logger.d(TAG, "saveCurrentPreset: data = " + data);

        // prepare the editor
        SharedPreferences.Editor editor = AbstractMobileApplication.getInstance().getPrefs().edit();
        // do the work
        editor.putString("CURRENT_DATA", data);
        // apply the modifications
        editor.apply();
    }

    public void onManagePreset(View view) {
        Logger.d(TAG, "onManagePreset: Load preset clicked.");
        // Non-premium users of premium-based apps get only a toast. The toast is guarded, so a
        // failure to show it only logs.
        if (mIsPremiumBased && !mInAppPremiumManager.isPremium()) {
            try {
                Toast.makeText(getApplicationContext(), R.string.managerPremiumDesc, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Logger.w(TAG, "onManagePreset: something went wrong with toast");
            }
        } else {
            Firebase.getInstance().logEvent("preset", "open");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The subclass supplies the dialog. It reads the current preset through getPreset and
            // hands a choice back through applyPreset.
            final AbstractPresetFragment dialogFragment = getPresetFragmentInstance();
            dialogFragment.show(ft, "dialogLoad");
        }
    }
    protected abstract AbstractPresetFragment getPresetFragmentInstance();

    public Preset getPreset() {
        return mPreset;
    }

    /**
     * Applies a whole preset. Strings go to text fields. Integers are tried on switch, colour,
     * thumbnail and spinner, in that order, and the first map that owns the key takes it. For
     * example, a colour key with value 1 fails the switch check because it is not in mMapSwitchs,
     * then succeeds as colour 1. Keys that no view owns are only logged.
     */
    public void applyPreset(Preset newPreset) {
        // apply all values
        DataMap data = newPreset.getDataMap();
        for (String key : data.keySet()) {
            if (!data.containsKey(key)) {
                continue;
            }
            Logger.d(TAG, "applyPreset: apply key=" + key);
            Object value = data.get(key);
            if (value != null) {
                if (value instanceof String) {
                    applyOnEditText(key, (String)value, true);
                } else if (value instanceof Integer) {
                    int intVal = (Integer) value;
                    // A switch key gets true only for exactly 1. Any other integer turns the
                    // switch off.
                    if (!applyOnSwitch(key, intVal == 1, true, true) &&
                            !applyOnColor(key, intVal) &&
                            !applyOnThumb(key, intVal)) {
                        applyOnSpinner(key, intVal, true);
                    }
                }
            }
        }

        // The applyOn* calls above do not touch mPreset, so the new preset replaces it wholesale.
        // The button goes neutral because it now matches saved data, and the full DataMap is sent
        // to the watch as a single message.
        mPreset = newPreset;
        resetPresetButton();
        sendRawConfigUpdateMessage(data);
        Logger.d(TAG, "applyPreset: Sent watch face config message: Whole preset");
    }

    public abstract boolean isAdBased();

    /**
     * Red marks the preset as changed since it was saved or applied. The colour is skipped for
     * non-premium users of premium-based apps once the manager is initialized, because they cannot
     * open the preset manager.
     */
    private void setUiPresetUpdated() {
        // color the preset button
        if (mIsPremiumBased && mInAppPremiumManager.isInitialized()
                && !mInAppPremiumManager.isPremium()) {
            return;
        }
        setPresetButtonColor(R.color.red600_color_widgets_center);
    }

    /**
     * Neutral colour, used after applying a preset or when premium is denied.
     */
    public void resetPresetButton() {
        // color the preset button
        setPresetButtonColor(R.color.teal600_color_widgets_center);
    }

    /**
     * The tint is a single-entry ColorStateList holding the resolved colour, so the button's
     * background takes that one colour.
     */
    private void setPresetButtonColor(int colorResId) {
        FloatingActionButton presetButton = findViewById(R.id.buttonManagePreset);
        presetButton
                .setBackgroundTintList(
                        new ColorStateList(
                                new int[][]{ new int[] { 0 } },
                                new int[]{ getResources().getColor(colorResId) }
                        )
                );
    }

    /**
     * Each overload stores the value in mPreset and marks the button as changed only when the
     * preset accepts it. Callers send a watch message only when this and the matching applyOn*
     * call both return true.
     */
    private boolean updatePreset(String key, String value) {
        boolean result = mPreset.setStringValue(key, value);
        if (result) {
            setUiPresetUpdated();
            return true;
        } else {
            return false;
        }
    }

    private boolean updatePreset(String key, boolean value) {
        // Booleans are stored as 1 or 0, the same encoding setUpSwitch reads back with value == 1.
        boolean result = mPreset.setIntValue(key, value ? 1 : 0);
        if (result) {
            setUiPresetUpdated();
            return true;
        } else {
            return false;
        }
    }

    private boolean updatePreset(String key, int value) {
        boolean result = mPreset.setIntValue(key, value);
        if (result) {
            setUiPresetUpdated();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the hour with zero minutes, so 7 becomes "7:00" and 22 becomes "22:00". It returns
     * true whenever the key is registered, even if its view entry is null.
     */
    private boolean applyOnTextHour(String configKey, int value) {
        if (mMapTextHour.containsKey(configKey)) {
            TextView textView = mMapTextHour.get(configKey);
            if (textView != null) {
                textView.setText(String.format("%d:%02d", value, 0));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * updateView is false when the text came from the field itself, so setText is not called on
     * the field the user just typed in. The preview is updated in both cases.
     */
    private boolean applyOnEditText(String configKey, String strValue, boolean updateView) {
        if (mMapTexts.containsKey(configKey)) {
            if (updateView) {
                EditText editText = mMapTexts.get(configKey);
                if (editText != null) {
                    editText.setText(strValue);
                }
            }
            if(mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, strValue);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * updateView sets the checked state, which is skipped when the change came from the switch
     * itself. applyAdditional fires onSwitchChange, which is skipped during the initial setup. The
     * preview receives 1 or 0.
     */
    private boolean applyOnSwitch(String configKey, boolean switchOn, boolean updateView,
                                  boolean applyAdditional) {
        if (mMapSwitchs.containsKey(configKey)) {
            if (updateView) {
                SwitchCompat switchView = mMapSwitchs.get(configKey);
                if (switchView != null) {
                    switchView.setChecked(switchOn);
                }
            }
            if (applyAdditional) {
                onSwitchChange(configKey);
            }
            if(mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, switchOn ? 1 : 0);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the colour before updating the swatch, so the next picker opens on it. There is no
     * updateView flag, because the swatch never holds the new colour beforehand.
     */
    private boolean applyOnColor(String configKey, int colorValue) {
        if (mMapColorSelectors.containsKey(configKey)) {
            mMapColors.put(configKey, colorValue);
            ColorPanelView colorPanelView = mMapColorSelectors.get(configKey);
            if (colorPanelView != null) {
                colorPanelView.setColor(colorValue);
            }
            if(mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, colorValue);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like applyOnColor: the index is remembered for the grid dialog, then shown and previewed.
     */
    private boolean applyOnThumb(String configKey, int thumbValue) {
        if (mMapThumbSelectors.containsKey(configKey)) {
            mMapThumbs.put(configKey, thumbValue);
            ImagePanelView imagePanelView = mMapThumbSelectors.get(configKey);
            if (imagePanelView != null) {
                imagePanelView.setThumb(thumbValue);
            }
            if(mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, thumbValue);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * For widget keys, the stored value is a widget id and the spinner position comes from
     * BaseConfig.getWidgetIndex. Other keys use the value as the position. The preview always
     * receives the raw value, never the position.
     */
    private boolean applyOnSpinner(String configKey, int value, boolean updateView) {
        if (mMapSpinners.containsKey(configKey)) {
            if (updateView) {
                int positionValue = mWidgetConfigKeys.contains(configKey) ?
                        BaseConfig.getWidgetIndex(value) : value;
                Spinner spinner = mMapSpinners.get(configKey);
                if (spinner != null) {
                    spinner.setSelection(positionValue);
                }
            }
            if(mPreviewView != null) {
                mPreviewView.updateUiForKey(configKey, value);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registers the field, then seeds the preset and the view with the configured value or the
     * default. Reset restores the default, and send pushes the typed text. Both send a string
     * message only when the preset and the field both accept the value.
     */
    private void setUpEditText(final EditText editText, final String configKey,
                               DataMap config, final String defaultVal,
                               Button reset, Button send) {
        String value = defaultVal;
        if (config != null) {
            value = config.getString(configKey, defaultVal);
        }
        Logger.d(TAG, "setUpEditText: " + configKey + " to value=" + value + "(def=" + defaultVal + ")");

        mMapTexts.put(configKey, editText);
        updatePreset(configKey, value);
        applyOnEditText(configKey, value, true);

        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean presetSaved = updatePreset(configKey, defaultVal);
                boolean imageReset = applyOnEditText(configKey, defaultVal, true);
                if (presetSaved && imageReset) {
                    sendStrConfigUpdateMessage(configKey, defaultVal);
                }
            }
        });

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String text = editText.getText().toString();
                // Text containing '=', '|' or ';' is rejected with a toast. Nothing is stored,
                // previewed or sent.
                if (text.contains("=") || text.contains("|") || text.contains(";")) {
                    // not allowed
                    Toast.makeText(getBaseContext(), R.string.charNotAllowed, Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean presetSaved = updatePreset(configKey, text);
                boolean imageSaved = applyOnEditText(configKey, text, false);
                if (presetSaved && imageSaved) {
                    sendStrConfigUpdateMessage(configKey, text);
                }
            }
        });
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // Set up of all elements
    // //////////////////////////////////////////////////////////////////////////////////
    private void setUpPrefSwitchNotif(SwitchCompat notif) {
        // The notification switch is a local preference handled by NotificationHelper. It is never
        // stored in the preset or sent to the watch.
        boolean value = new NotificationHelper().isActivated();
        Logger.d(TAG, "setUpPrefSwitchNotif: value=" + value);
        notif.setChecked(value);
        notif.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(value,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Logger.d(TAG, "onCheckedChanged: isChecked = " + isChecked);
                        new NotificationHelper().activate(isChecked);
                    }
                }));
    }

    /**
     * A switch backed by app preferences instead of the preset, paired with a button it enables. A
     * stored 1 means on, and any other value means off. Toggling stores 1 or 0, relabels the
     * weather button between manual and automatic text, and enables or disables the paired button.
     */
    private void setUpSwitchForButton(SwitchCompat switchCompat, final String configKey,
                                      int defaultVal, final Button button) {
        final SharedPreferences prefs =
                AbstractMobileApplication.getInstance().getPrefs();
        int value = prefs.getInt(configKey, defaultVal);
        Logger.d(TAG, "setUpSwitchForButton: " + configKey + " to value=" + value + "(def=" + defaultVal + ")");
        boolean enabled = false;
        if (value == 1) {
            enabled = true;
        }
        switchCompat.setChecked(enabled);
        if (button != null) {
            button.setEnabled(enabled);
        }
        // set the listener
        switchCompat.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(enabled,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Logger.d(TAG, "onCheckedChanged: isChecked = " + isChecked);

                        // prepare the editor
                        SharedPreferences.Editor editor = prefs.edit();
                        // do the work
                        int value = isChecked ? 1 : 0;
                        editor.putInt(configKey, value);
                        // apply the modifications
                        editor.apply();

                        // The toast is shown only when the switch is turned on, because the
                        // location it mentions only matters in that state.
                        if (isChecked) {
                            Toast.makeText(getBaseContext(), getResources().getString(R.string.gmapsDefine), Toast.LENGTH_LONG).show();
                        }
                        Button buttonUpdate = findViewById(R.id.buttonWeather);
                        if (buttonUpdate != null) {
                            buttonUpdate.setText(isChecked ? R.string.updateWeatherNowManual : R.string.updateWeatherNow);
                        }
                        if (button != null) {
                            button.setEnabled(isChecked);
                        }
                    }
                }));
    }

    /**
     * A spinner backed by app preferences rather than the preset, so no message is sent. A stored
     * position at or past the item count falls back to 0: a stored 5 with 3 items selects position
     * 0.
     */
    private void setUpPrefSpinner(Spinner spinner, final String configKey, int defaultVal) {
        AbstractMobileApplication app = AbstractMobileApplication.getInstance();
        SharedPreferences prefs = app.getPrefs();
        int value = prefs.getInt(configKey, defaultVal);
        Logger.d(TAG, "setUpPrefSpinner: " + configKey + " to value=" + value + "(def=" + defaultVal + ")");
        if (value >= spinner.getCount()) {
            value = 0;
        }
        spinner.setSelection(value);
        spinner.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(value,
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Logger.d(TAG, "onItemSelected: position = " + position + " "
                                + parent.getItemAtPosition(position).toString());

                        // prepare the editor
                        SharedPreferences.Editor editor = AbstractMobileApplication.getInstance().getPrefs().edit();
                        // do the work
                        editor.putInt(configKey, position);
                        // apply the modifications
                        editor.apply();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // Another interface callback
                    }
                }));
    }

    /**
     * The install button is shown only when the fitness app package is not found. The connect
     * button asks for permission or sign-in when either is missing. Otherwise it revokes access
     * and, on success, relabels the button and refreshes the permission labels of the widget
     * spinners.
     */
    private void setUpFitConnection(Button install, Button button) {
        PackageManager pm = getPackageManager();
        boolean isInstalled;
        try {
            pm.getPackageInfo("com.google.android.apps.fitness", PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        install.setVisibility(isInstalled ? View.GONE : View.VISIBLE);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: Install Google Account");
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.apps.fitness"));
                startActivity(intent);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: Define Google Account");
                if (!FitRequestActivity.hasFitPermissionAccess(AbstractWatchFaceCompanionConfigActivity.this)) {
                    Logger.d(TAG, "No permission: request...");
                    FitRequestActivity.askForConnection(AbstractWatchFaceCompanionConfigActivity.this, BaseConfig.WIDGET_TYPE_NONE);
                } else {
                    FitnessOptions fitnessOptions = FitRequestActivity.getFitnessOptionsForRequest();
                    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(
                            AbstractWatchFaceCompanionConfigActivity.this, fitnessOptions);
                    if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                        Logger.d(TAG, "No auth: request...");
                        FitRequestActivity.askForConnection(AbstractWatchFaceCompanionConfigActivity.this, BaseConfig.WIDGET_TYPE_NONE);
                    } else {
                        Logger.d(TAG, "onClick: Already connected: disable");
                        // Disabled during revocation so repeated taps cannot start overlapping
                        // requests. Only the failure branch re-enables it directly; success goes
                        // through setFitButtonTo, which re-enables it after 5 s.
                        button.setEnabled(false);
                        GoogleSignInOptions signInOptions =
                                new GoogleSignInOptions.Builder()
                                        .addExtension(fitnessOptions)
                                        .build();
                        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(
                                AbstractWatchFaceCompanionConfigActivity.this, signInOptions);
                        googleSignInClient.revokeAccess()
                                .addOnCompleteListener(
                                        new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                Logger.d(TAG, "Revoked Google Fit " + task.isSuccessful());
                                                if (task.isSuccessful()) {
                                                    Logger.d(TAG, "Disabled Google Fit");
                                                    // Any interface updates go here
                                                    setFitButtonTo(R.string.connectGoogleAccount, true);
                                                    for (int i =0;i < mWidgetConfigKeys.size(); i++) {
                                                        String configKey = mWidgetConfigKeys.get(i);
                                                        updateCheckPermForFit(configKey);
                                                    }
                                                    Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this, R.string.toastDisconnectGoogleAccount, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Logger.d(TAG, "There was an error disabling Google Fit");
                                                    button.setEnabled(true);
                                                    Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this, R.string.toastErrorDisconnectGoogleAccount, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                    }
                }
            }
        });
    }

    /**
     * Refreshes the missing-permission label only when the key's preset value is 2, 9 or 10, the
     * ids setUpSpinner treats as Fit-based widgets.
     */
    private void updateCheckPermForFit(String configKey) {
        DataMap data = mPreset.getDataMap();
        if (data.containsKey(configKey)) {
            int id = data.getInt(configKey);
            if (id == BaseConfig.WIDGET_TYPE_RUNNER || id == BaseConfig.WIDGET_TYPE_CALORIES || id == BaseConfig.WIDGET_TYPE_DISTANCE) {
                setPermText(mMapSpinnerPerm.get(configKey), id);
            }
        }
    }

    private void setPermText(TextView perm, int id) {
        if (perm == null) {
            return;
        }
        // An empty string from getMissingPermissions hides the label. Otherwise the label shows
        // the returned text.
        String value = PermissionHelper.getMissingPermissions(this, id);
        if (value.length() > 0) {
            perm.setVisibility(View.VISIBLE);
            perm.setText(value);
        } else {
            perm.setVisibility(View.GONE);
        }
    }

    /**
     * Seeds the hour from the config or the default, then opens a 24-hour time picker on tap. Only
     * the hour is kept; the minutes are dropped. The picker opens at the hour captured when the
     * selector was set up.
     */
    private void setUpHourSelector(TextView textView, final String configKey,
                                   DataMap config, int def) {
        int value = def;
        if (config != null) {
            value = config.getInt(configKey, def);
        }
        Logger.d(TAG, "setUpHourSelector: " + configKey + " to value=" + value + "(def=" + def + ")");
        mMapTextHour.put(configKey, textView);
        updatePreset(configKey, value);
        applyOnTextHour(configKey, value);
        final int selHour = value;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog timePickerDialog = new TimePickerDialog(AbstractWatchFaceCompanionConfigActivity.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int selectedHours, int minutes) {
                                boolean presetSaved = updatePreset(configKey, selectedHours);
                                boolean textHourSaved = applyOnTextHour(configKey, selectedHours);
                                if (presetSaved && textHourSaved) {
                                    sendConfigUpdateMessage(configKey, selectedHours);
                                }
                            }
                        }, selHour, 0, true);
                timePickerDialog.setTitle(R.string.selectTime);
                timePickerDialog.show();
            }
        });
    }

    /**
     * The initial apply passes applyAdditional false, so onSwitchChange is not fired while
     * building. On a user toggle, 1 or 0 is stored, the hook runs and the value is sent.
     */
    private void setUpSwitch(final SwitchCompat switchView, final String configKey,
                             DataMap config, int def) {
        int value = def;
        if (config != null) {
            value = config.getInt(configKey, def);
        }
        Logger.d(TAG, "setUpSwitch: " + configKey + " to value=" + value + "(def=" + def + ")");

        mMapSwitchs.put(configKey, switchView);
        updatePreset(configKey, value == 1);
        applyOnSwitch(configKey, value == 1, true, false);
        switchView.setOnCheckedChangeListener(new OnCheckedChangeListenerWrapper(value == 1,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int value = switchView.isChecked() ? 1 : 0;
                        boolean presetUpdated = updatePreset(configKey, value != 0);
                        boolean switchForced = applyOnSwitch(configKey, value != 0, false, true);
                        if (presetUpdated && switchForced) {
                            sendConfigUpdateMessage(configKey, value);
                        }
                    }
                }));
    }

    private void setUpSpinner(final Spinner spinner, final TextView perm, final String configKey,
                              DataMap config, int def) {
        int value = def;
        if (config != null) {
            value = config.getInt(configKey, def);
        }
        Logger.d(TAG, "setUpSpinner: " + configKey + " to value=" + value + "(def=" + def + ")");

        // Permission labels are shown only on API 23 and above, where runtime permissions exist,
        // and only for widget keys, which addWidgetSpinner registered before this call.
        final int currentApiVersion = Build.VERSION.SDK_INT;
        if (perm != null) {
            if (currentApiVersion < Build.VERSION_CODES.M) {
                perm.setVisibility(View.GONE);
            } else {
                final boolean isWidget = mWidgetConfigKeys.contains(configKey);
                if (isWidget) {
                    mMapSpinnerPerm.put(configKey, perm);
                    setPermText(perm, value);
                }
            }
        }
        mMapSpinners.put(configKey, spinner);
        updatePreset(configKey, value);
        applyOnSpinner(configKey, value, true);

        final int checkedVal = value;
        final boolean isWidget = mWidgetConfigKeys.contains(configKey);
        // For widget keys the listener wrapper receives the spinner position, not the raw widget
        // id, so it compares like with like.
        int checkedPosition = isWidget ? BaseConfig.getWidgetIndex(checkedVal) : checkedVal;
        spinner.setOnItemSelectedListener(new OnItemSelectedListenerWrapper(
                checkedPosition, new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value;
                // The position is turned back into the stored value: widget keys through
                // BaseConfig.getWrappedWidget, other keys used as is.
                if (isWidget) {
                    value = BaseConfig.getWrappedWidget(position);
                } else {
                    value = position;
                }
                Logger.d(TAG, "onItemSelected: position = " + position + " wrappedWidget = " + value + " "
                        + parent.getItemAtPosition(position).toString());

                if(perm != null) {
                    if (currentApiVersion < Build.VERSION_CODES.M) {
                        perm.setVisibility(View.GONE);
                    } else if (isWidget) {
                        setPermText(perm, value);
                    }
                }
                if (isWidget) {
                    FitnessOptions fitnessOptions = FitRequestActivity.getFitnessOptionsForRequest();
                    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(
                            AbstractWatchFaceCompanionConfigActivity.this, fitnessOptions);
                    boolean isConnectedFitness = FitRequestActivity.hasFitPermissionAccess(AbstractWatchFaceCompanionConfigActivity.this) &&
                            GoogleSignIn.hasPermissions(account, fitnessOptions);
                    // Fit based widgets need a Google Fit connection, others their own permissions
                    if (value == BaseConfig.WIDGET_TYPE_RUNNER || value == BaseConfig.WIDGET_TYPE_CALORIES || value == BaseConfig.WIDGET_TYPE_DISTANCE) {
                        // Fit-based widgets start a Fit connection request only when access or
                        // sign-in permission is missing. Every other widget goes through
                        // PermissionRequestActivity.checkAndAskIfNeeded.
                        if (!isConnectedFitness) {
                            FitRequestActivity.askForConnection(AbstractWatchFaceCompanionConfigActivity.this, value);
                        }
                    } else {
                        PermissionRequestActivity.checkAndAskIfNeeded(AbstractWatchFaceCompanionConfigActivity.this, value);
                    }
                }
                // The value is saved and sent even when a permission request was just started, so
                // the watch switches widgets without waiting for the grant.
                boolean presetSaved = updatePreset(configKey, value);
                boolean imageSpinnerForced = applyOnSpinner(configKey, value, false);
                if (presetSaved && imageSpinnerForced) {
                    sendConfigUpdateMessage(configKey, value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        }));
    }

    /**
     * Seeds the colour from the config or the default. The palette is read from the typed array on
     * each tap, with defC as the fallback for unreadable entries. isFree decides whether the
     * custom colour tab is allowed, and the dialog opens on the colour last stored in mMapColors.
     */
    protected void setUpColor(final ColorPanelView colorPanelView, final LinearLayout layout, final int array,
                              final String configKey, DataMap config, final int defC,
                              final int stringId, final boolean isFree) {
        int value = defC;
        if (config != null) {
            value = config.getInt(configKey, defC);
        }
        Logger.d(TAG, "setUpColor: " + configKey + " to value=" + value + "|" + Utils.colorToHexString(value) + "(def=" + defC + "|" +
                Utils.colorToHexString(defC) + ")");

        mMapColorSelectors.put(configKey, colorPanelView);
        updatePreset(configKey, value);
        applyOnColor(configKey, value);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: ");
                TypedArray ta = getResources().obtainTypedArray(array);
                int[] presets = new int[ta.length()];
                for (int i = 0; i < ta.length(); i++) {
                    presets[i] = ta.getColor(i, defC);
                }
                ta.recycle();
                final ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setDialogTitle(stringId)
                        .setColorShape(ColorShape.CIRCLE)
                        .setPresets(presets)
                        .setAllowPresets(true)
                        .setAllowCustom(isFree)
                        .setShowAlphaSlider(false)
                        .setShowColorShades(false)
                        .setColor(mMapColors.get(configKey))
                        .create();
                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, @ColorInt int color) {
                        Logger.d(TAG, "onColorSelected: final value:" + color + " " + Utils.colorToHexString(color));
                        boolean presetSaved = updatePreset(configKey, color);
                        boolean colorForced = applyOnColor(configKey, color);
                        if (presetSaved && colorForced) {
                            sendConfigUpdateMessage(configKey, color);
                        }
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {
                        Logger.d(TAG, "onColorSelected: dismissed");
                    }
                });
                // The dialog is not shown once the activity is finishing or destroyed, because a
                // fragment transaction would not be allowed then.
                if (!isFinishing() && !isDestroyed()) {
                    dialog.show(getFragmentManager().beginTransaction(), "color-picker-dialog");
                }
            }
        });
    }

    /**
     * Fills a timezone spinner. Position 0 is the screenOn1 entry, and position n is the nth
     * timezone of the array shifted by one, so position 1 is the array's first zone.
     */
    public class TimezonePopulateRunnable extends SpinnerPopulateRunnable {
        @Override
        protected void initialize() {
            String[] timezones = getResources().getStringArray(R.array.timezones);
            ArrayList<String> allTimezones = new ArrayList<>();
            allTimezones.add(getResources().getString(R.string.screenOn1));
            for (String item : timezones) {
                allTimezones.add(Utils.displayTimeZone(TimeZone.getTimeZone(item)));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(AbstractWatchFaceCompanionConfigActivity.this, android.R.layout.simple_spinner_item, allTimezones);
            mSpinnerView.setAdapter(adapter);
        }
    }

    /**
     * Custom spinner filler used by addSpinner instead of a string array. setSpinner must be
     * called before run. Without a spinner, run only logs a warning.
     */
    public static abstract class SpinnerPopulateRunnable implements Runnable {
        protected Spinner mSpinnerView = null;

        SpinnerPopulateRunnable() {
        }

        @Override
        public void run() {
            if (mSpinnerView == null) {
                Logger.w(TAG, "run: No spinner defined...");
                return;
            }
            initialize();
        }

        abstract protected void initialize();

        public void setSpinner(Spinner spinner) {
            mSpinnerView = spinner;
        }
    }

    /**
     * Seeds the thumbnail from the config or the default. A tap opens a three-column grid dialog
     * with the current index marked. Choosing an item stores, previews and sends that grid
     * position, then closes the dialog.
     */
    protected void setUpThumbs(final ImagePanelView imagePanelView, final LinearLayout layout, final int array,
                               final String configKey, DataMap config, final int defC,
                               final int stringId, final boolean applyBlack) {
        int value = defC;
        if (config != null) {
            value = config.getInt(configKey, defC);
        }
        Logger.d(TAG, "setUpThumbs: " + configKey + " to value=" + value + "(def=" + defC + ")");

        imagePanelView.setThumbIds(array);
        if (applyBlack) {
            imagePanelView.setToBlack();
        }
        mMapThumbSelectors.put(configKey, imagePanelView);
        updatePreset(configKey, value);
        applyOnThumb(configKey, value);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: ");
                GridView gridView = new GridView(v.getContext());
                // No stored value yet is shown as item 0 selected.
                Integer selected = mMapThumbs.get(configKey);
                gridView.setAdapter(new ImageAdapter(v.getContext(), array,
                        selected == null ? 0 : selected, applyBlack));
                gridView.setNumColumns(3);
                gridView.setHorizontalSpacing(getResources()
                        .getDimensionPixelSize(R.dimen.image_thumbnail_spacing));
                gridView.setVerticalSpacing(getResources()
                        .getDimensionPixelSize(R.dimen.image_thumbnail_spacing));
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setGravity(Gravity.CENTER);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Logger.d(TAG, "onItemClick: position = " + position);
                        boolean presetSaved = updatePreset(configKey, position);
                        boolean thumbForced = applyOnThumb(configKey, position);
                        if (presetSaved && thumbForced) {
                            sendConfigUpdateMessage(configKey, position);
                        }
                        dismissThumbsDialog();
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setView(gridView);
                builder.setTitle(stringId);
                mThumbsDialog = builder.show();
            }
        });
    }

    /**
     * Accepts null because addCard returns null on rebuild passes, and subclasses pass its result
     * straight in.
     */
    protected void forceNoSeparator(final CardContainer card) {
        if (card == null) {
            return;
        }
        card.forceNoSeparator();
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // For specific card
    // //////////////////////////////////////////////////////////////////////////////////
    protected View getViewFromConfigKey(final String configKey) {
        // Rows are tagged "layout_" plus their config key when inflated, so a subclass can reach
        // any row it built.
        return getViewFromTag("layout_" + configKey);
    }

    private View getViewFromTag(final String tag) {
        // The main container is searched first, then the top container, which holds only the first
        // card.
        View settingsView = ((LinearLayout)findViewById(R.id.settingsContainer)).findViewWithTag(tag);
        if (settingsView == null) {
            settingsView = ((LinearLayout)findViewById(R.id.settingsContainerTop)).findViewWithTag(tag);
        }
        return settingsView;
    }

    // //////////////////////////////////////////////////////////////////////////////////
    // For the cards
    // //////////////////////////////////////////////////////////////////////////////////
    protected CardContainer addCard(int titleId, boolean alwaysPremium) {
        // In this overload the flag is forwarded as forcePremium, so it controls only the card's
        // premium button and not its hint.
        return addCard(titleId, false, alwaysPremium);
    }

    /**
     * Returns null on passes that must not inflate. The first card of a pass goes into the top
     * container. The hint shows when the card is premium and the user is not. The button shows
     * when premium is forced and the user is not; with premium-based on, forcePremium true and no
     * purchase, it is VISIBLE.
     */
    protected CardContainer addCard(int titleId, boolean forcePremiumCard, boolean forcePremium) {
        if (!mNeedCreateView) {
            return null;
        }
        final boolean premiumCard = mIsPremiumBased && forcePremiumCard;
        final boolean premiumButton = mIsPremiumBased && forcePremium;
        final LinearLayout layout;
        if (mCardCount == 0) {
            layout = findViewById(R.id.settingsContainerTop);
        } else {
            layout = findViewById(R.id.settingsContainer);
        }
        View cardView = LayoutInflater.from(this).inflate(R.layout.card_empty, layout, false);
        layout.addView(cardView);
        mCardCount++;

        TextView title = cardView.findViewById(R.id.title);
        title.setText(titleId);

        View showView = cardView.findViewById(R.id.titlePremium);
        showView.setVisibility(premiumCard && !mInAppPremiumManager.isPremium() ?
                View.VISIBLE : View.GONE);
        mMapPremiumHints.put("card_" + titleId, showView);

        showView = cardView.findViewById(R.id.buttonPremium);
        showView.setVisibility(!premiumButton || mInAppPremiumManager.isPremium() ?
                View.GONE : View.VISIBLE);
        mMapPremiumButtons.put("card_" + titleId, showView);

        return new CardContainer(cardView, premiumCard);
    }

    protected void addSeparator(CardContainer cardContainer) {
        if (!mNeedCreateView) {
            return;
        }
        // false means no automatic separator follows the separator itself.
        cardContainer.inflateInCard(R.layout.mob_settings_separator, false);
    }

    protected void addDescriptor(CardContainer cardContainer, int idText) {
        if (!mNeedCreateView) {
            return;
        }
        // false means the row after a descriptor gets no separator before it.
        View view = cardContainer.inflateInCard(R.layout.mob_settings_descriptor, false);
        TextView textView = view.findViewById(R.id.desc);
        textView.setText(idText);
    }

    protected void addInfo(CardContainer cardContainer, int titleId, int idSmallDesc, int idDesc) {
        if (!mNeedCreateView) {
            return;
        }
        // The short and long descriptions swap when the info button is tapped, and the button
        // label follows which one is open.
        View view = cardContainer.inflateInCard(R.layout.mob_settings_info);
        TextView textView = view.findViewById(R.id.mySwitchInfoTitle);
        textView.setText(titleId);
        final TextView smallDesc = view.findViewById(R.id.mySwitchInfoSmallDesc);
        smallDesc.setText(idSmallDesc);
        final TextView desc = view.findViewById(R.id.mySwitchInfoDesc);
        desc.setText(Html.fromHtml(getResources().getString(idDesc)));
        final Button buttonInfo = view.findViewById(R.id.buttonInfo);
        buttonInfo.setOnClickListener(v -> {
            if (desc.getVisibility() == View.VISIBLE) {
                smallDesc.setVisibility(View.VISIBLE);
                desc.setVisibility(View.GONE);
                buttonInfo.setText(R.string.moreDataButton);
            } else {
                smallDesc.setVisibility(View.GONE);
                desc.setVisibility(View.VISIBLE);
                buttonInfo.setText(R.string.moreDataButtonClose);
            }
        });
    }

    protected void addSyncPremium(CardContainer cardContainer) {
        // Shown only in premium-based apps. The button starts a sync only for premium users.
        if (!mIsPremiumBased) {
            return;
        }
        if (!mNeedCreateView) {
            return;
        }
        View view = cardContainer.inflateInCard(R.layout.mob_settings_updatepremium);
        final Button buttonSync = view.findViewById(R.id.buttonSyncPremium);
        buttonSync.setOnClickListener(v -> {
            if (!mInAppPremiumManager.isPremium()) {
                Toast.makeText(getBaseContext(), R.string.syncPremiumNotToast, Toast.LENGTH_SHORT).show();
                return;
            }
            // Throttle example: an accepted click at time t followed by a click at t + 30000 gives
            // a difference of 30000, which is not above 60000, so only the "not now" toast
            // appears. The button re-enables 5 s after an accepted click.
            final long clickTime = System.currentTimeMillis();
            final long elapsedMillis = clickTime - lastClickPremiumMillis;
            if (elapsedMillis > THRESHOLD_MILLIS) {
                Logger.d(TAG, "onClick: Launching an update of premium.");
                // restart a premium update
                InAppPremiumManager.SyncNowThread syncNowThread = new InAppPremiumManager.SyncNowThread(mInAppPremiumManager);
                syncNowThread.start();
                lastClickPremiumMillis = clickTime;
                final ProgressBar progressBar = findViewById(R.id.syncPremiumProgressBar);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                buttonSync.setEnabled(false);
                Toast.makeText(getBaseContext(), R.string.syncPremiumToast, Toast.LENGTH_SHORT).show();
                mHandler.removeCallbacks(mRunPremiumEnable);
                mHandler.postDelayed(mRunPremiumEnable, 5000);
            } else {
                Logger.d(TAG, "onClick: Wait before an update of premium.");
                Toast.makeText(getBaseContext(), R.string.syncPremiumNotNowToast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void addSwitch(CardContainer cardContainer, boolean alwaysPremium, int titleId,
                             String configKey, DataMap config, int def) {
        // idDesc -1 means no description; the description view is hidden.
        addSwitch(cardContainer, alwaysPremium, titleId, -1, configKey, config, def);
    }

    /**
     * Inflates a switch row only when this key has no switch yet; otherwise the existing switch is
     * reused, which is how a rebuild pass works without a card. The row's own hint shows only when
     * premium applies, the card is not itself a premium card (that card shows its own hint), and
     * the user is not premium.
     */
    protected void addSwitch(CardContainer cardContainer, boolean forceAdBased, int titleId, int idDesc,
                             String configKey, DataMap config, int def) {
        boolean adBased = mIsPremiumBased && forceAdBased;

        SwitchCompat switchView = mMapSwitchs.get(configKey);
        if (switchView == null) {
            View view = cardContainer.inflateInCard(R.layout.mob_settings_switch);
            view.setTag("layout_" + configKey);
            switchView = view.findViewById(R.id.theSwitch);
            switchView.setText(titleId);
            TextView descView = view.findViewById(R.id.desc);
            TextView premiumView = view.findViewById(R.id.premium);
            if (idDesc != -1) {
                descView.setText(idDesc);
            } else {
                descView.setVisibility(View.GONE);
            }
            premiumView.setVisibility(!adBased || !cardContainer.isNotPremiumCard() ||
                    mInAppPremiumManager.isPremium() ? View.GONE : View.VISIBLE);
            mMapPremiumHints.put(configKey, premiumView);
            if (adBased) {
                mMapPremiumViews.put(configKey, switchView);
                switchView.setEnabled(mInAppPremiumManager.isPremium());
            }
        }
        setUpSwitch(switchView, configKey, config, def);
    }

    /**
     * One row holds both the start and end hours. It is tagged with the start key only, so
     * getViewFromConfigKey finds it through configKeyFrom.
     */
    protected void addHoursSelector(CardContainer cardContainer, final String configKeyFrom,
                                    final String configKeyTo, DataMap config,
                                    final int defFrom, final int defTo) {
        if (!mNeedCreateView) {
            return;
        }
        View view = cardContainer.inflateInCard(R.layout.mob_settings_fromto);
        view.setTag("layout_" + configKeyFrom);
        TextView fromView = view.findViewById(R.id.buttonFrom);
        TextView toView = view.findViewById(R.id.buttonTo);
        setUpHourSelector(fromView, configKeyFrom, config, defFrom);
        setUpHourSelector(toView, configKeyTo, config, defTo);
    }

    protected void addBlackThumb(CardContainer cardContainer, boolean forceAdBased, int titleId,
                                 int thumbsArray, String configKey, DataMap config, int def) {
        // The true toBlack argument makes setUpThumbs call setToBlack on the panel, and the grid
        // adapter receives the same flag.
        addThumb(cardContainer, forceAdBased, titleId, -1,
                thumbsArray, configKey, config, def, true);
    }

    protected void addThumb(CardContainer cardContainer, boolean forceAdBased, int titleId,
                            int thumbsArray, String configKey, DataMap config, int def) {
        addThumb(cardContainer, forceAdBased, titleId, -1,
                thumbsArray, configKey, config, def, false);
    }

    protected void addThumb(CardContainer cardContainer, boolean forceAdBased, int titleId, int idDesc,
                            int thumbsArray, String configKey, DataMap config, int def) {
        addThumb(cardContainer, forceAdBased, titleId, idDesc,
                thumbsArray, configKey, config, def, false);
    }

    /**
     * The main thumbnail builder. It inflates and gates the row only when the key is new;
     * otherwise it finds the existing row by tag to rewire its click layout. setUpThumbs is then
     * called in both cases with the fresh config.
     */
    protected void addThumb(CardContainer cardContainer, boolean forceAdBased, int titleId, int idDesc,
                            int thumbsArray, String configKey, DataMap config, int def, boolean toBlack) {
        final boolean adBased = mIsPremiumBased && forceAdBased;

        LinearLayout layout;
        ImagePanelView imagePanelView = mMapThumbSelectors.get(configKey);
        if (imagePanelView == null) {
            View view = cardContainer.inflateInCard(R.layout.mob_settings_thumb);
            view.setTag("layout_" + configKey);
            TextView textView = view.findViewById(R.id.title);
            textView.setText(titleId);
            imagePanelView = view.findViewById(R.id.theThumb);
            layout = view.findViewById(R.id.colorlayout);
            TextView descView = view.findViewById(R.id.desc);
            if (idDesc != -1) {
                descView.setText(idDesc);
            } else {
                descView.setVisibility(View.GONE);
            }
            TextView premiumView = view.findViewById(R.id.premium);
            premiumView.setVisibility(!adBased || !cardContainer.isNotPremiumCard() ||
                    mInAppPremiumManager.isPremium() ? View.GONE : View.VISIBLE);
            mMapPremiumHints.put(configKey, premiumView);
            // The whole clickable layout is disabled for non-premium users, which blocks opening
            // the grid.
            if (adBased) {
                mMapPremiumViews.put(configKey, layout);
                layout.setEnabled(mInAppPremiumManager.isPremium());
            }
        } else {
            View view = getViewFromTag("layout_" + configKey);
            layout = view.findViewById(R.id.colorlayout);
        }
        setUpThumbs(imagePanelView, layout, thumbsArray, configKey, config, def, titleId, toBlack);
    }

    protected void addColor(CardContainer cardContainer, boolean forceAdBased, int titleId,
                            int colorsArray, String configKey, DataMap config, int def) {
        // The trailing true lets these overloads allow custom colours. Only the full overload can
        // restrict the picker to the palette.
        addColor(cardContainer, forceAdBased, titleId, -1,
                colorsArray, configKey, config, def, true);
    }

    protected void addColor(CardContainer cardContainer, boolean forceAdBased, int titleId, int idDesc,
                            int colorsArray, String configKey, DataMap config, int def) {
        addColor(cardContainer, forceAdBased, titleId, idDesc,
                colorsArray, configKey, config, def, true);
    }

    /**
     * Like addThumb, but def is a colour resource id that is resolved to a colour before
     * setUpColor, so config values and the default are compared as colours.
     */
    protected void addColor(CardContainer cardContainer, boolean forceAdBased, int titleId, int idDesc,
                            int colorsArray, String configKey, DataMap config, int def, boolean allowChange) {
        final boolean adBased = mIsPremiumBased && forceAdBased;

        LinearLayout layout;
        ColorPanelView colorPanelView = mMapColorSelectors.get(configKey);
        if (colorPanelView == null) {
            View view = cardContainer.inflateInCard(R.layout.mob_settings_color);
            view.setTag("layout_" + configKey);
            TextView textView = view.findViewById(R.id.title);
            textView.setText(titleId);
            colorPanelView = view.findViewById(R.id.theColor);
            layout = view.findViewById(R.id.colorlayout);
            TextView descView = view.findViewById(R.id.desc);
            if (idDesc != -1) {
                descView.setText(idDesc);
            } else {
                descView.setVisibility(View.GONE);
            }
            TextView premiumView = view.findViewById(R.id.premium);
            premiumView.setVisibility(!adBased || !cardContainer.isNotPremiumCard() ||
                    mInAppPremiumManager.isPremium() ? View.GONE : View.VISIBLE);
            mMapPremiumHints.put(configKey, premiumView);
            if (adBased) {
                mMapPremiumViews.put(configKey, layout);
                layout.setEnabled(mInAppPremiumManager.isPremium());
            }
        } else {
            View view = getViewFromTag("layout_" + configKey);
            layout = view.findViewById(R.id.colorlayout);
        }
        setUpColor(colorPanelView, layout, colorsArray, configKey, config,
                getResources().getColor(def), titleId, allowChange);
    }

    /**
     * The key is registered as a widget key before setup. setUpSpinner and applyOnSpinner then
     * translate between widget ids and positions for it.
     */
    protected void addWidgetSpinner(CardContainer cardContainer, boolean alwaysPremium, int titleId, int listId,
                                    boolean noPermAllowed, String configKey, DataMap config, int def) {
        mWidgetConfigKeys.add(configKey);
        addSpinner(cardContainer, alwaysPremium, titleId, -1, listId, noPermAllowed,
                configKey, config, def, false, null);
    }

    protected void addSpinner(CardContainer cardContainer, boolean alwaysPremium, int titleId, int listId,
                              String configKey, DataMap config, int def) {
        addSpinner(cardContainer, alwaysPremium, titleId, -1, listId, false,
                configKey, config, def, false, null);
    }

    protected void addSpinner(CardContainer cardContainer, boolean alwaysPremium, int titleId,
                              SpinnerPopulateRunnable runnable, String configKey,
                              DataMap config, int def) {
        addSpinner(cardContainer, alwaysPremium, titleId, -1, -1, false,
                configKey, config, def, false, runnable);
    }

    protected void addSpinner(CardContainer cardContainer, boolean alwaysPremium, int titleId,
                              int idDesc, int listId, String configKey, DataMap config, int def) {
        addSpinner(cardContainer, alwaysPremium, titleId, idDesc, listId, false,
                configKey, config, def, false, null);
    }

    /**
     * Builds only on creating passes and passes null config with asPref true, so the value lives
     * in app preferences and is never sent to the watch.
     */
    protected void addPrefSpinner(CardContainer cardContainer, boolean alwaysPremium, int titleId,
                                  int idDesc, int listId, String configKey, int def) {
        if (!mNeedCreateView) {
            return;
        }
        addSpinner(cardContainer, alwaysPremium, titleId, idDesc, listId, false,
                configKey, null, def, true, null);
    }

    /**
     * The main spinner builder. The row is inflated only for a new key. An existing row is found
     * by tag, so a rebuild can still reach its perm label. The spinner is filled from the runnable
     * when given, otherwise from the string array listId.
     */
    private void addSpinner(CardContainer cardContainer, boolean forceAdBased, int titleId, int idDesc,
                            int listId, boolean noPermAllowed, String configKey,
                            DataMap config, int def, boolean asPref, SpinnerPopulateRunnable runnable) {
        boolean adBased = mIsPremiumBased && forceAdBased;

        Spinner spinner = mMapSpinners.get(configKey);
        View view = getViewFromTag("layout_" + configKey);
        if (spinner == null) {
            view = cardContainer.inflateInCard(R.layout.mob_settings_spinner);
            view.setTag("layout_" + configKey);
            TextView textView = view.findViewById(R.id.title);
            textView.setText(titleId);
            spinner = view.findViewById(R.id.theSpinner);
            if (runnable != null) {
                runnable.setSpinner(spinner);
                runnable.run();
            } else {
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, listId,
                        android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Apply the adapter to the spinner
                spinner.setAdapter(adapter);
            }
            spinner.setPromptId(titleId);
            TextView descView = view.findViewById(R.id.desc);
            if (idDesc != -1) {
                descView.setText(idDesc);
            } else {
                descView.setVisibility(View.GONE);
            }
            TextView premiumView = view.findViewById(R.id.premium);
            premiumView.setVisibility(!adBased || !cardContainer.isNotPremiumCard() ||
                    mInAppPremiumManager.isPremium() ? View.GONE : View.VISIBLE);
            mMapPremiumHints.put(configKey, premiumView);
            if (adBased) {
                mMapPremiumViews.put(configKey, spinner);
                spinner.setEnabled(mInAppPremiumManager.isPremium());
            }
        }
        // asPref routes to preference storage. noPermAllowed enables the permission label.
        // Otherwise the spinner is a plain preset-backed spinner.
        if (asPref) {
            setUpPrefSpinner(spinner, configKey, def);
        } else if (noPermAllowed) {
            setUpSpinner(spinner, view.findViewById(R.id.perm), configKey, config, def);
        } else {
            setUpSpinner(spinner, null, configKey, config, def);
        }
    }

    protected void addFitConnection(CardContainer cardContainer) {
        if (!mNeedCreateView) {
            return;
        }
        // The connect and install buttons are looked up on the whole activity right after
        // inflation.
        View view = cardContainer.inflateInCard(R.layout.mob_settings_fit);
        view.setTag("layout_fit");
        final Button connectButton = findViewById(R.id.buttonConnectGoogleFit);
        final Button installButton = findViewById(R.id.buttonInstallGoogleFit);
        setUpFitConnection(installButton, connectButton);
    }

    /**
     * Fallback when the settings screens below cannot be opened on this device: it opens the
     * battery FAQ page in a browser instead.
     */
    private void goToBatteryFaq() {
        Intent intentGoToBatteryFaq = new Intent(Intent.ACTION_VIEW);
        intentGoToBatteryFaq.setData(Uri.parse("https://apps.example/faq/how-to-turn-off-battery-optimization/"));
        startWebActivity(intentGoToBatteryFaq);
    }

    /**
     * The battery card offers the app details screen and, from API 23, the battery optimization
     * list. Each falls back to the FAQ page when its screen is missing. The warning label is
     * evaluated at once and again in every onResume.
     */
    protected void addBackgroundRestriction(CardContainer cardContainer) {
        if (!mNeedCreateView) {
            return;
        }
        View view = cardContainer.inflateInCard(R.layout.mob_settings_battery);
        view.setTag("layout_fit");
        updateBatteryRestriction();

        final Button buttonBatteryApp = findViewById(R.id.buttonBatteryApp);
        buttonBatteryApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(TAG, "onClick: battery app");
                Firebase.getInstance().logEvent("battery", "app");
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.fromParts("package", getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                    Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this,
                            R.string.battery_app_explain,
                            Toast.LENGTH_LONG)
                            .show();
                } catch (ActivityNotFoundException e) {
                    goToBatteryFaq();
                }
            }
        });
        Button buttonBatterySettings = findViewById(R.id.buttonBatterySettings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            buttonBatterySettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "onClick: battery settings");
                    Firebase.getInstance().logEvent("battery", "settingss");
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    try {
                        startActivity(intent);
                        Toast.makeText(AbstractWatchFaceCompanionConfigActivity.this,
                                R.string.battery_settings_explain,
                                Toast.LENGTH_LONG)
                                .show();
                    } catch (ActivityNotFoundException e) {
                        goToBatteryFaq();
                    }
                }
            });
        } else {
            buttonBatterySettings.setVisibility(View.GONE);
        }
    }

    /**
     * The warning shows when the app is background-restricted (API 28 and above) or is not exempt
     * from battery optimization (API 23 and above). Below API 23 neither check runs, so it stays
     * hidden.
     */
    private void updateBatteryRestriction() {
        View batteryPerm = findViewById(R.id.mySwitchBatteryPerm);
        if (batteryPerm != null) {
            boolean hasProblem = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                if (mgr.isBackgroundRestricted()) {
                    // Background app restrictions is detected
                    hasProblem = true;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                hasProblem = hasProblem || !pm.isIgnoringBatteryOptimizations(getPackageName());
            }
            batteryPerm.setVisibility(hasProblem ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * defVal is a string resource id, resolved here so setUpEditText works with the text itself.
     */
    protected void addEditText(CardContainer cardContainer, boolean forceAdBased, int titleId,
                               String configKey, DataMap config, int defVal) {
        boolean adBased = mIsPremiumBased && forceAdBased;
        EditText editText = mMapTexts.get(configKey);
        if (editText == null) {
            View view = cardContainer.inflateInCard(R.layout.mob_settings_edittext);
            view.setTag("layout_" + configKey);
            TextView textView = view.findViewById(R.id.title);
            textView.setText(titleId);
            editText = view.findViewById(R.id.theEditText);
            TextView premiumView = view.findViewById(R.id.premium);
            premiumView.setVisibility(!adBased || !cardContainer.isNotPremiumCard() ||
                    mInAppPremiumManager.isPremium() ? View.GONE : View.VISIBLE);
            mMapPremiumHints.put(configKey, premiumView);
            if (adBased) {
                mMapPremiumViews.put(configKey, editText);
                editText.setEnabled(mInAppPremiumManager.isPremium());
            }
        }
        // The reset and send buttons are looked up beside the field, in its own row.
        final View row = (View) editText.getParent();
        final Button reset = row.findViewById(R.id.reset);
        final Button send = row.findViewById(R.id.send);
        setUpEditText(editText, configKey, config,
                getResources().getString(defVal), reset, send);
    }

    /**
     * Builds on creating passes only. The switch is backed by app preferences through
     * setUpSwitchForButton, and the button carries the caller's click listener.
     */
    protected void addSwitchForButton(CardContainer cardContainer, boolean forceAdBased, int titleId, int idDesc,
                                      String configKey,
                                      int def, View.OnClickListener onClickListener) {
        boolean adBased = mIsPremiumBased && forceAdBased;
        if (!mNeedCreateView) {
            return;
        }
        View view = cardContainer.inflateInCard(R.layout.mob_settings_switchforbutton);
        view.setTag("layout_" + configKey);
        TextView textView = view.findViewById(R.id.title);
        textView.setText(titleId);
        SwitchCompat switchCompat = view.findViewById(R.id.theSwitch);
        final Button connectButton = view.findViewById(R.id.theButton);
        connectButton.setOnClickListener(onClickListener);

        TextView descView = view.findViewById(R.id.desc);
        if (idDesc != -1) {
            descView.setText(idDesc);
        } else {
            descView.setVisibility(View.GONE);
        }
        TextView premiumView = view.findViewById(R.id.premium);
        premiumView.setVisibility(!adBased || !cardContainer.isNotPremiumCard() ||
                mInAppPremiumManager.isPremium() ? View.GONE : View.VISIBLE);
        mMapPremiumHints.put(configKey, premiumView);
        if (adBased) {
            mMapPremiumViews.put(configKey, switchCompat);
            switchCompat.setEnabled(mInAppPremiumManager.isPremium());
        }
        setUpSwitchForButton(switchCompat, configKey, def, connectButton);
    }

    protected void addUpdateWeatherNowButton(CardContainer cardContainer) {
        if (!mNeedCreateView) {
            return;
        }
        View view = cardContainer.inflateInCard(R.layout.mob_settings_updateweather);

        // Update data for weather
        updateLastWeatherDate();
        // The labels are filled as soon as the row exists, because onResume may have run before it
        // was inflated.
        updateLastWeatherLocation();

        boolean isWeatherManual = PreferenceHelper.isWeatherManual(getApplicationContext());

        final Button buttonUpdate = view.findViewById(R.id.buttonWeather);
        buttonUpdate.setText(isWeatherManual ? R.string.updateWeatherNowManual : R.string.updateWeatherNow);
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests closer than one minute apart only show a toast and run the re-enable
                // runnable at once. In automatic mode, the location permission is requested first.
                // Until it is granted, nothing starts and the click time is not recorded, so the
                // next click is not throttled.
                final long clickTime = System.currentTimeMillis();
                final long elapsedMillis = clickTime - lastClickMillis;
                if (elapsedMillis > THRESHOLD_MILLIS) {
                    Logger.d(TAG, "onClick: Launching an update of weather.");
                    boolean granted;
                    if (PreferenceHelper.isWeatherManual(getApplicationContext())) {
                        granted = true;
                    } else {
                        granted = PermissionRequestActivity.checkAndAskIfNeeded(
                                AbstractWatchFaceCompanionConfigActivity.this,
                                BaseConfig.WIDGET_TYPE_WEATHER);
                    }
                    // Launch an update of weather
                    if (granted) {
                        // The button stays disabled with a spinner for 5 s, after which
                        // mRunWeatherEnable refreshes the labels with whatever the update has
                        // stored by then.
                        WeatherSequence.updateNow();
                        lastClickMillis = clickTime;
                        final ProgressBar progressBar = findViewById(R.id.weatherProgressBar);
                        progressBar.setIndeterminate(true);
                        progressBar.setVisibility(View.VISIBLE);
                        buttonUpdate.setEnabled(false);
                        mHandler.removeCallbacks(mRunWeatherEnable);
                        mHandler.postDelayed(mRunWeatherEnable, 5000);
                    }
                } else {
                    Logger.d(TAG, "onClick: Wait before an update of weather.");
                    Toast.makeText(getBaseContext(), R.string.updateWeatherToast, Toast.LENGTH_SHORT).show();
                    mRunWeatherEnable.run();
                }
            }
        });
    }

    /**
     * The label is changed only when a stamp exists. A stamp of 0, meaning never updated, leaves
     * the layout's text.
     */
    private void updateLastWeatherDate() {
        TextView textView = findViewById(R.id.descWeatherLastUpdate);
        if (textView == null) {
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        long updateStamp = sharedPref.getLong("WEATHER_LAST_UPDATE", 0);
        if (updateStamp > 0) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = new Date();
            date.setTime(updateStamp);
            textView.setText(format.format(date));
        }
    }

    /**
     * The reverse geocoding runs on a worker thread because Geocoder blocks. The text is set back
     * on the UI thread. A failed or empty lookup keeps the plain "lat, lon" text, and stored
     * coordinates of 0 give "0.0, 0.0".
     */
    private void updateLastWeatherLocation() {
        final TextView descLocationView = findViewById(R.id.descWeatherLocation);
        if (descLocationView == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                float lat = sharedPref.getFloat("WEATHER_POSITION_LAT", 0);
                float lng = sharedPref.getFloat("WEATHER_POSITION_LON", 0);
                // Floor to three decimals
                double dlat = Math.floor(lat * 1000.0F) / 1e3;
                // Math.floor keeps three decimals rounding downward, so 48.85661 becomes 48.856
                // and -2.35222 becomes -2.353.
                double dlon = Math.floor(lng * 1000.0F) / 1e3;

                Logger.d(TAG, "retrieve: location dlat=" + dlat);
                Logger.d(TAG, "retrieve: location dlon=" + dlon);

                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                String locationStr = dlat + ", " + dlon;
                try {
                    List<Address> addr = geocoder.getFromLocation(dlat, dlon, 1);
                    if (addr != null && addr.size() > 0) {
                        Address location = addr.get(0);
                        String locality = location.getLocality();
                        String country = location.getCountryCode();
                        String postalCode = location.getPostalCode();
                        // The result is built as locality, then a new line with country code and
                        // postal code. Missing parts are left out, for example "Paris\nFR 75001",
                        // or just "Paris" when country and postal code are both missing.
                        if (locality != null) {
                            locationStr = locality;
                        }
                        if (country != null) {
                            locationStr += "\n" + country;
                            if (postalCode != null) {
                                locationStr += " " + postalCode;
                            }
                        } else if (postalCode != null) {
                            locationStr += "\n" + postalCode;
                        }
                        Logger.d(TAG, "retrieve: location locality=" + locationStr);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String finalLocationStr = locationStr;
                AbstractWatchFaceCompanionConfigActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        descLocationView.setText(finalLocationStr);
                    }
                });
            }
        }).start();
    }

    private void sendRawConfigUpdateMessage(DataMap config) {
        // Send the message with the given data and URI using the Message API
        if (mPeerId != null) {
            // The watch message and its toast depend on a known peer. Saving CURRENT_DATA and
            // refreshing the home-screen widget happen in every case, on a worker thread.
            byte[] rawData = config.toByteArray();
            Wearable.getMessageClient(this).sendMessage(mPeerId,
                    AbstractMobileApplication.getInstance().getFeaturePath(), rawData);
            Toast.makeText(getApplicationContext(), R.string.configsent, Toast.LENGTH_SHORT).show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveCurrentPreset();

                // Update widget too
                Context context = getApplicationContext();
                // The widget service is started only when a widget is placed, so the preferences
                // write alone is enough otherwise.
                if (WatchFaceWidget.isAnyWidgetActive(context)) {
                    Logger.d(TAG, "run: Widget should be updated!");
                    Intent intent = new Intent(context, UpdateWidgetService.class);
                    intent.setAction(UpdateWidgetService.getWidgetDrawAction());
                    context.startService(intent);
                } else {
                    Logger.d(TAG, "run: No Widget to update!");
                }
            }
        }).start();
    }

    private void sendConfigUpdateMessage(String key, int intValue) {
        DataMap config = new DataMap();
        config.putInt(key, intValue);
        sendRawConfigUpdateMessage(config);
        // Single-key message. The log prints the value in hex, which is easier to read for
        // colours.
        Logger.d(TAG, "sendConfigUpdateMessage: Sent watch face config message: " + key + " -> " + Integer.toHexString(intValue));
    }

    private void sendStrConfigUpdateMessage(String key, String strValue) {
        DataMap config = new DataMap();
        config.putString(key, strValue);
        sendRawConfigUpdateMessage(config);
        Logger.d(TAG, "sendStrConfigUpdateMessage: Sent watch face config message: " + key + " -> " + strValue);
    }

    /**
     * The button is always disabled with a spinner first. autoEnable schedules mRunButtonEnable
     * for 5 s later. Removing the previous callback keeps at most one re-enable pending, so a call
     * without autoEnable leaves the button disabled.
     */
    private void setFitButtonTo(int buttonText, boolean autoEnable) {
        final Button button = findViewById(R.id.buttonConnectGoogleFit);
        if (button == null) {
            return;
        }
        button.setText(buttonText);
        button.setEnabled(false);
        final ProgressBar progressBar = findViewById(R.id.buttonConnectProgressBar);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
        mHandler.removeCallbacks(mRunButtonEnable);
        if (autoEnable) {
            mHandler.postDelayed(mRunButtonEnable, 5000);
        }
    }

    private void updateUIFromFitnessPermission() {
        Logger.d(TAG, "buildCheckFitnessClient: ");
        // Check if the permission have been granted already
        FitnessOptions fitnessOptions = FitRequestActivity.getFitnessOptionsForRequest();
        // Fit counts as connected only with both app-level access and sign-in permission for the
        // fitness options. When connected, the widget permission labels are refreshed too.
        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(
                AbstractWatchFaceCompanionConfigActivity.this, fitnessOptions);
        if (FitRequestActivity.hasFitPermissionAccess(AbstractWatchFaceCompanionConfigActivity.this) && GoogleSignIn.hasPermissions(account, fitnessOptions)) {
            Logger.d(TAG, "Fitness permission are granted");
            // Any interface updates go here
            setFitButtonTo(R.string.disconnectGoogleAccount, true);
            for (int i =0;i < mWidgetConfigKeys.size(); i++) {
                String configKey = mWidgetConfigKeys.get(i);
                updateCheckPermForFit(configKey);
            }
        } else {
            Logger.d(TAG, "Fitness permission are revoked");
            setFitButtonTo(R.string.connectGoogleAccount, true);
        }
    }

    /**
     * Wraps one inflated card. It remembers whether the card is a premium card and whether a
     * separator is owed before the next row.
     */
    public class CardContainer {
        private boolean mAddSeparatorNext = false;
        private final View mCard;
        private final boolean mPremiumCard;

        public CardContainer(View card, boolean premiumCard) {
            mCard = card;
            mPremiumCard = premiumCard;
        }

        public boolean isNotPremiumCard() {
            return !mPremiumCard;
        }

        public View inflateInCard(int layoutId) {
            return inflateInCard(layoutId, true);
        }

        public void forceNoSeparator() {
            mAddSeparatorNext = false;
        }

        /**
         * A separator is inserted before a row only when the previous row asked for one. So a
         * switch followed by a colour gets a separator between them, while rows inflated with
         * false, such as descriptors and separators, never cause one.
         */
        public View inflateInCard(int layoutId, boolean addSeparatorNext) {
            // a separator is added before the next inflated view when requested
            if (mAddSeparatorNext) {
                // The flag is cleared before addSeparator, which calls back into this method.
                // Otherwise the separator would try to insert another separator ahead of itself.
                mAddSeparatorNext = false;
                addSeparator(this);
            }
            mAddSeparatorNext = addSeparatorNext;
            LinearLayout layout = mCard.findViewById(R.id.layoutContent);
            View view = LayoutInflater.from(mCard.getContext()).inflate(layoutId, layout, false);
            layout.addView(view);
            return view;
        }
    }
}
