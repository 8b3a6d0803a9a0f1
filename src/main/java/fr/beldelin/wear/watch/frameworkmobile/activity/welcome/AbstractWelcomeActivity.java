/*
 * Runs a first-launch introduction as a swipeable pager whose slides a subclass picks through
 * getSlides. Each entry is a WELCOME_SLIDE_* id, and that id, not the page position, indexes every
 * resource array for titles, descriptions, backgrounds, images and dot colours. The weather slide
 * blocks forward swiping until the location permission question is settled. The next button, and a
 * blocked swipe reported by IntroViewPager through onRequestedNextPageBlocked, both call
 * checkWeatherPermission, whose outcome sets mPermissionWeather and re-enables swiping. The last
 * slide's button records that the intro was seen and opens the configuration activity.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import fr.beldelin.wear.watch.framework.utils.Firebase;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.data.WeatherSequence;
import fr.beldelin.wear.watch.frameworkmobile.service.MyFirebaseMessagingService;

import java.util.Arrays;

public abstract class AbstractWelcomeActivity extends AppCompatActivity implements IntroViewPager.OnNextPageRequestedListener {

    private static final String TAG = "AbstractWelcomeActivity";

    /**
     * Slide ids used as indexes into the welcome resource arrays; they are not page positions, so
     * getSlides may list them in any order.
     */
    public static final int WELCOME_SLIDE_LOGO=0;
    public static final int WELCOME_SLIDE_WEAR1=2;
    public static final int WELCOME_SLIDE_WEAR2 =1;

    public static final int WELCOME_SLIDE_WEATHER =3;

    public static final int WELCOME_SLIDE_PREMIUM =4;
    public static final int WELCOME_SLIDE_DONE =5;

    private static final int REQUEST_ID_WEATHER_PERMISSION = 100;
    /**
     * True once the weather step is settled, including a refused request with no rationale to
     * show, so it does not mean the permission was granted.
     */
    private boolean mPermissionWeather = false;

    private IntroViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button btnNext;

    /**
     * Must hold at least one id, because addBottomDots(0) reads its first entry during onCreate.
     */
    private int[] mSlidesToDisplay;

    /**
     * Returns the ordered slide ids; each must be a valid index into every welcome resource array.
     */
    abstract protected int[] getSlides();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Play Services problems are only logged, so the intro still opens without them; the same
        // check repeats in onResume each time the activity returns to the foreground.
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if(result != ConnectionResult.SUCCESS) {
                googleAPI.makeGooglePlayServicesAvailable(this);
            }
        } catch (Exception e) {
            Logger.e(TAG, "onCreate: Google Play Services Available exception", e);
        }
        FirebaseMessaging.getInstance().subscribeToTopic(MyFirebaseMessagingService.TOPIC_SUBSCRIPTION_NAME);

        Firebase.getInstance().logEvent("welcome", "open");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Read before the pager and dots are built, because addBottomDots and the adapter both
        // depend on it.
        mSlidesToDisplay = getSlides();

        setContentView(R.layout.activity_welcome);
        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnNext = findViewById(R.id.btn_next);

        addBottomDots(0);
        changeStatusBarColor();

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        viewPager.setOnNextPageRequestedListener(this);

        btnNext.setOnClickListener(view -> {
                // current is the index of the next page, so current - 1 is the slide on screen.
                int current = viewPager.getCurrentItem() + 1;
                if (current < mSlidesToDisplay.length) {

                    // On the weather slide, an unsettled permission triggers the request instead
                    // of moving on, and the user presses again after answering. For example, with
                    // slides {0, 3, 5} on page 1, the first press asks for location and a later
                    // press moves to page 2.
                    if(mSlidesToDisplay[current-1] == WELCOME_SLIDE_WEATHER && !mPermissionWeather) {
                        checkWeatherPermission();
                    } else {
                        viewPager.setCurrentItem(current);
                    }
                } else {
                    // Reached only on the last page, where current equals the slide count.
                    Firebase.getInstance().logEvent("welcome", "finish");
                    launchHomeScreen();
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if(result != ConnectionResult.SUCCESS) {
                googleAPI.makeGooglePlayServicesAvailable(this);
            }
        } catch (Exception e) {
            Logger.e(TAG, "onResume: Google Play Services Available exception", e);
        }
    }

    private void checkWeatherPermission() {

        // Only fine location is checked and requested here.
        if (ContextCompat.checkSelfPermission(AbstractWelcomeActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(AbstractWelcomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ID_WEATHER_PERMISSION);

        } else {
            // Permission has already been granted
            mPermissionWeather = true;
            // Forward swipes are allowed again, and a weather update starts now that location is
            // available.
            viewPager.canSwipe(true);
            Logger.d(TAG, "checkWeatherPermission: location already granted, update weather now");

            WeatherSequence.updateNow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are ignored here.
        if (requestCode == REQUEST_ID_WEATHER_PERMISSION) {
            // If request is cancelled, the result arrays are empty, which counts as not granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPermissionWeather = true;
                viewPager.canSwipe(true);
                Logger.d(TAG, "onRequestPermissionsResult: location granted, update weather now");

                WeatherSequence.updateNow();
            } else {
                // When a rationale should be shown, PermissionHelper explains it to the user and
                // the step stays unsettled, so the next press or blocked swipe asks again.
                if(permissions.length > 0 && ActivityCompat.shouldShowRequestPermissionRationale(AbstractWelcomeActivity.this, permissions[0])) {
                    PermissionHelper.displayInfoToUser(AbstractWelcomeActivity.this, Arrays.asList(permissions));
                } else {
                    Logger.d(TAG, "onRequestPermissionsResult: location not granted, no update weather...");

                    // Permission denied: let the user continue without weather
                    mPermissionWeather = true;
                    // Swiping is unblocked without calling updateNow.
                    viewPager.canSwipe(true);
                }
            }
        }
    }

    private void addBottomDots(int currentPage) {
        // Draws one dot per slide. Dot colours come from the current slide's id, so all dots share
        // that slide's colour pair; for example, on a weather slide (id 3), the current dot gets
        // colorsActive[3] and the others get colorsInactive[3].
        int dotsCount = mSlidesToDisplay.length;
        TextView[] dots = new TextView[dotsCount];
        int slide = mSlidesToDisplay[currentPage];
        int[] colorsActive = getResources().getIntArray(R.array.welcome_array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.welcome_array_dot_inactive);

        // Old dots are removed first, so each page change rebuilds the row instead of appending to
        // it.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(i == currentPage ? colorsActive[slide] : colorsInactive[slide]);
            dotsLayout.addView(dots[i]);
        }
    }

    /**
     * Rebuilds the dots, blocks forward swiping only on the weather slide, and relabels the button
     * as start on the last page.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);
            int slide = mSlidesToDisplay[position];

            // Returning to the weather slide blocks swiping again even after the permission is
            // settled; the next button still advances because mPermissionWeather is already true.
            viewPager.canSwipe(slide != WELCOME_SLIDE_WEATHER);

            if (position == mSlidesToDisplay.length - 1) {
                btnNext.setText(getString(R.string.start));
            } else {
                btnNext.setText(getString(R.string.next));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void launchHomeScreen() {
        // Marks the intro as done through WelcomeSession before leaving; finish removes this
        // activity, so back does not return to it.
        new WelcomeSession(getApplicationContext()).setFirstTimeLaunch(false);
        // The target activity class comes from the application singleton.
        startActivity(new Intent(AbstractWelcomeActivity.this, AbstractMobileApplication.getInstance().getConfigClass()));
        finish();
    }


    /**
     * Builds a fresh view for each page; the page object is the inflated view itself, which
     * isViewFromObject compares by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        public MyViewPagerAdapter() {}

        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            String[] titles = getResources().getStringArray(R.array.welcome_title_pager);
            String[] desc = getResources().getStringArray(R.array.welcome_desc_pager);
            int slide = mSlidesToDisplay[position];

            View view = layoutInflater.inflate(R.layout.welcome_slide, container, false);
            TextView title = view.findViewById(R.id.title);
            TextView description = view.findViewById(R.id.desc);
            ImageView preview = view.findViewById(R.id.preview);
            ImageView image = view.findViewById(R.id.image);

            if (slide == WELCOME_SLIDE_LOGO) {
                TypedValue appName = new TypedValue();
                // The logo slide's title is a format string filled with the appName theme
                // attribute, so the theme must define that attribute as a string.
                getTheme().resolveAttribute(R.attr.appName, appName, true);
                title.setText(String.format(titles[slide], appName.string.toString()));
            } else {
                title.setText(titles[slide]);
            }
            // The preview image is shown only on the logo and premium slides.
            if (slide == WELCOME_SLIDE_LOGO || slide == WELCOME_SLIDE_PREMIUM) {
                preview.setVisibility(View.VISIBLE);
            } else {
                preview.setVisibility(View.GONE);
            }
            view.setBackgroundColor(getResources().getIntArray(R.array.welcome_array_background)[slide]);

            // The TypedArray is recycled right after the drawable is read; each entry must be a
            // bitmap, or the cast fails.
            TypedArray attributes = getResources().obtainTypedArray(R.array.welcome_array_images);
            BitmapDrawable drawable = (BitmapDrawable) attributes.getDrawable(slide);
            attributes.recycle();

            image.setImageDrawable(drawable);
            description.setText(desc[slide]);
            // The adapter adds the view to the container itself, and destroyItem removes that same
            // view.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return mSlidesToDisplay.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onRequestedNextPageBlocked() {
        Logger.d(TAG, "onRequestedNextPageBlocked: ");
        int current = viewPager.getCurrentItem();
        int slide = mSlidesToDisplay[current];

        if (slide == WELCOME_SLIDE_WEATHER) {
            checkWeatherPermission();
        }
    }
}
