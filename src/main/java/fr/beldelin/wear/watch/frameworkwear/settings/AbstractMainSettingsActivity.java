/*
 * Builds the watch settings main menu. A WearableRecyclerView lists the static mElements, which
 * the subclass fills in initializeElements, and tapping a row starts that entry's activity through
 * itemSelected. On API 24+ with premium features in use, an InAppPremiumManager is set up and a
 * premium entry sits at index 0 until premium is confirmed. A debug entry is kept last and is
 * re-checked on each resume against the DEBUG boolean in default SharedPreferences. The static
 * flags are read elsewhere through canAccessPremiumSettings.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.ViewConfigurationCompat;
import androidx.preference.PreferenceManager;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import com.google.android.wearable.playstore.PlayStoreAvailability;

import fr.beldelin.wear.watch.framework.InAppPremiumManager;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.activity.SettingsDebugActivity;

import java.util.ArrayList;

/**
 * Activity for setting main menu
 */
public abstract class AbstractMainSettingsActivity extends Activity implements IController, InAppPremiumManager.IInAppPremiumUser {
    private final static String TAG = "AbstractMainSettingsAct";

    private WearableRecyclerView mWearableRecyclerView; // The list containing the settings entries

    public static boolean mIsPremium; //true if premium
    public static boolean mIsPremiumBased =true; //true if we use premium feature
    public static boolean mIsIphone; // true if we use iphone
    protected static boolean mIsWear2; //true if wear 2.0

    private boolean mPremiumElementAdded =false; //true if premium element was added (only if not premium yet)
    private boolean mDebugElementAdded =false; //true if debug element added

    /**
     * Static, so the list outlives the activity and is shared by every instance. Its order
     * matters: the premium entry, when present, is first and the debug entry, when present, is
     * last.
     */
    protected static ArrayList<MainSettingsElement> mElements= new ArrayList<>(); //elements to display

    protected InAppPremiumManager mInAppPremiumManager; //the premium manager, if main-activity possess premium
    private MainSettingsRecyclerAdapter mAdapter; //the adapter defining the objects to display

    /**
     * True when premium is not required or has been bought. With mIsPremiumBased false, it returns
     * true whatever mIsPremium holds.
     */
    public static boolean canAccessPremiumSettings() {
        return !mIsPremiumBased || mIsPremium;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.d(TAG, "onCreate: ========================================================");
        setContentView(R.layout.w_activity_recycler);

        mWearableRecyclerView = findViewById(R.id.recycler_view);
        mWearableRecyclerView.setOnGenericMotionListener((view, event) -> {
            // Only rotary scroll events are handled. An AXIS_SCROLL of 1.0 with a scaled factor of
            // 64 scrolls by -64 pixels, which is upwards. Returning true consumes the event, and
            // false leaves all other motion to the default handling.
            if (event.getAction() == MotionEvent.ACTION_SCROLL &&
                    event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
                // Don't forget the negation here
                float delta = -event.getAxisValue(MotionEvent.AXIS_SCROLL) *
                        ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(AbstractMainSettingsActivity.this), AbstractMainSettingsActivity.this);

                // Swap these axes if you want to do horizontal scrolling instead
                view.scrollBy(0, Math.round(delta));

                return true;
            }
            return false;
        });

        ScalingScrollingLayoutCallback callback = new ScalingScrollingLayoutCallback();
        // Edge centering lets the first and last rows scroll to the middle of the screen.
        mWearableRecyclerView.setEdgeItemsCenteringEnabled(true);
        mWearableRecyclerView.setLayoutManager(new WearableLinearLayoutManager(this, callback));
        mWearableRecyclerView.setHasFixedSize(true);

        mIsPremiumBased=isPremiumBased();

        // Both flags are ORed with their earlier static value, so once true they stay true for the
        // life of the process. mIsIphone becomes true when the Play Store is reported unavailable
        // on the paired phone.
        mIsWear2 = mIsWear2 || (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N);
        mIsIphone = mIsIphone || PlayStoreAvailability.getPlayStoreAvailabilityOnPhone(getApplicationContext()) == PlayStoreAvailability.PLAY_STORE_ON_PHONE_UNAVAILABLE;



        // The premium manager is created only in this branch, so any code that dereferences
        // mInAppPremiumManager must be reached only when mIsWear2 and mIsPremiumBased both hold.
        if(mIsWear2 && mIsPremiumBased) {
            mInAppPremiumManager = new InAppPremiumManager(this, this, getInAppPurchasePublicKey(), true);
            mInAppPremiumManager.setFragmentlayout(R.layout.w_fragment_dialog_premium);
            addSkusToBuy();

            // This is the manager's answer before startSetup runs; the result of the setup query
            // arrives later through onPremiumResult.
            mIsPremium=mInAppPremiumManager.isPremium();
            initializeElements();
            if(!mIsPremium){
                mPremiumElementAdded=true;
                // The premium entry has no activity class, because itemSelected intercepts
                // position 0 instead of starting an activity.
                mElements.add(0, new MainSettingsElement(null, R.drawable.config_premium, R.string.premium));
            }
            addDebugElement();
            mInAppPremiumManager.startSetup(); //launch set up to query if premium

        }else{
            initializeElements();
            addDebugElement();
        }
        mAdapter = new MainSettingsRecyclerAdapter(mElements, new Controller(this));
        mWearableRecyclerView.setAdapter(mAdapter);
    }

    protected abstract String getInAppPurchasePublicKey();

    protected void addSkusToBuy() {
        mInAppPremiumManager.addSkuToBuy("sku_wcandy", R.id.croissantLayout, R.id.croissant, R.id.textCroissant, R.string.croissant, "1 €");
        mInAppPremiumManager.addSkuToBuy("sku_wcheese", R.id.fromageLayout, R.id.fromage, R.id.textFromage, R.string.fromage, "2 €");
        mInAppPremiumManager.addSkuToBuy("sku_wbeer", R.id.saucissonLayout, R.id.saucisson, R.id.textSaucisson, R.string.saucisson, "5 €");
        mInAppPremiumManager.addSkuToBuy("sku_wwine", R.id.vinLayout, R.id.vin, R.id.textVin, R.string.vin, "10 €");
    }

    @Override
    public void onPremiumResult(boolean isPremium) {
        //If now premium, rebuild the element list without the premium entry
        Logger.d(TAG, "onPremiumResult: Premium status is "+isPremium);
        mIsPremium=isPremium;
        
        // Acts only when the premium entry is shown and premium is now confirmed. Both flags are
        // cleared because initializeElements runs again, and addDebugElement then appends the
        // debug entry anew.
        if(mPremiumElementAdded && isPremium) {
            mPremiumElementAdded=false;
            mDebugElementAdded=false;
            initializeElements();
            addDebugElement();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy: ========================================================");
        if (mInAppPremiumManager != null) {
            // The manager is released before super.onDestroy; it is null when onCreate skipped the
            // premium branch.
            mInAppPremiumManager.dispose();
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        if(mInAppPremiumManager!=null)
            mInAppPremiumManager.resume();
        
        // The DEBUG preference may have changed in another screen, so each resume re-checks it.
        // The adapter is refreshed only when the list actually changed.
        if(addDebugElement())
            mAdapter.notifyDataSetChanged();

        //request focus on the list
        mWearableRecyclerView.requestFocus();
    }

    /**
     * Returns true only when the list was changed. Removal drops the last element, which relies on
     * the debug entry having been appended last.
     */
    private boolean addDebugElement() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (sharedPref.getBoolean("DEBUG", false)) {
            if (!mDebugElementAdded) {
                mElements.add(new MainSettingsElement(SettingsDebugActivity.class, R.drawable.config_debug, R.string.config_debug));
                mDebugElementAdded=true;
                return true;
            }
        } else {
            if (mDebugElementAdded) {
                mElements.remove(mElements.size() - 1);
                mDebugElementAdded=false;
                return true;
            }
        }

        return false;
    }

    protected abstract void initializeElements();

    public void onGoPremiumClicked() {
        Logger.d(TAG, "onGoPremiumClicked: Go premium clicked.");
        // mInAppPremiumManager is dereferenced without a null check. This method is reached only
        // from itemSelected when mPremiumElementAdded is set, which happens only after the manager
        // was created.
        if (mIsPremiumBased && mInAppPremiumManager.isPremium()) {
            //do nothing, it is premium
            Toast.makeText(getBaseContext(), R.string.alreadypremium, Toast.LENGTH_SHORT).show();
            Logger.d(TAG, "onGoPremiumClicked: No need! You're already premium. Isn't that awesome?");
            return;
        }

        mInAppPremiumManager.onGoPremium();
    }


    @Override
    public void itemSelected(int position) {
        // Position 0 means the premium entry only while it is shown. Otherwise, out-of-range
        // positions are ignored and the row's activity is started.
        if(mIsWear2 && mPremiumElementAdded && position==0){
            onGoPremiumClicked();
            return;
        }

        if(position>=mElements.size())
            return;

        Class<?> activityClass = mElements.get(position).getActivityClass();
        startActivity(new Intent(this, activityClass));
    }

    public static class MainSettingsElement{
        private final int mText;
        private final int mDrawable;
        private final Class<?> mActivityClass;

        public MainSettingsElement(@Nullable Class<?> activityClass, int drawable, int text) {
            mText = text;
            mDrawable = drawable;
            mActivityClass = activityClass;
        }

        public int getText() {
            return mText;
        }

        public int getDrawable() {
            return mDrawable;
        }

        public Class<?> getActivityClass() {
            return mActivityClass;
        }
    }
}
