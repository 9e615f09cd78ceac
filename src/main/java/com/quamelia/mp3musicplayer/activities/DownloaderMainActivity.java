/*
 * Runs the downloader's main screen, which has three tabs (search, downloaded and downloading
 * fragments), banner, interstitial and custom image advertisements, and a startup ban check.
 * onCreate binds views, asks for storage and overlay permissions, starts the ban and custom-ad
 * background tasks and wires up the tabs. Interstitials go from showInterstitialAd through a
 * delayed Facebook ad SDK load, with an AdMob fallback. Ad pacing state is shared through static
 * counters and timestamps in AppConfig, and the ban and custom-ad checks keep their last results
 * in default SharedPreferences. Download events arrive over EventBus between onStart and onStop
 * and drive an icon animation and the downloading tab's count.
 */
package com.quamelia.mp3musicplayer.activities;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.i;
import com.quamelia.mp3musicplayer.R;
import com.quamelia.mp3musicplayer.app.AppConfig;
import com.quamelia.mp3musicplayer.app.MyApplication;
import com.quamelia.mp3musicplayer.events.DownloadEvent;
import com.quamelia.mp3musicplayer.utils.AppUtils;
import com.quamelia.mp3musicplayer.utils.FileUtils;
import com.quamelia.mp3musicplayer.fragments.Mp3DownloadedListFragment;
import com.quamelia.mp3musicplayer.fragments.Mp3DownloadingListFragment;
import com.quamelia.mp3musicplayer.fragments.Mp3SearchFragment;
import com.quamelia.mp3musicplayer.services.Mp3MultiDownloadService;
import com.quamelia.mp3musicplayer.services.MusicService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DownloaderMainActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the screen name passed to trackScreen in onResume.
     */
    public final String logTag = DownloaderMainActivity.class.getName();

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tabs)
    public TabLayout tabs;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.imageButtonDownloadForAnimation)
    ImageButton imageButtonDownloadForAnimation;

    @BindView(R.id.banner_ad_view_container)
    RelativeLayout bannerAdViewContainer;
    @BindView(R.id.relativeLayoutContainerCustomAdvertisement)
    RelativeLayout relativeLayoutContainerCustomAdvertisement;
    @BindView(R.id.imageViewCustomAdvertisement)
    ImageView imageViewCustomAdvertisement;
    @BindView(R.id.ibCloseAds)
    ImageButton imageButtonCloseAdvertisement;

    @BindView(R.id.relativeLayoutContainerAdvertisementLoading)
    RelativeLayout relativeLayoutContainerAdvertisementLoading;
    @BindView(R.id.imageButtonCloseAdvertisementLoading)
    ImageButton imageButtonCloseAdvertisementLoading;
    @BindView(R.id.adView)
    AdView adView;

    SearchView.OnQueryTextListener searchListener;

    private com.facebook.ads.AdView facebookBannerAd;
    /**
     * Replaced with a new instance on every showFacebookInterstitial call, so each load gets its
     * own listener and the previous instance is dropped.
     */
    private InterstitialAd facebookInterstitialAd;
    /**
     * Created once in onCreate through initInterstitialAds and reused by every AdMob fallback;
     * requestAdMobInterstitial depends on it already existing.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd;
    /**
     * Assigned in onCreate before the custom-ad timing check reads it; BannedStatusTask fetches
     * its own preferences object instead.
     */
    private SharedPreferences preferences;
    Toast pendingToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloader_main);
        // Binding has to come before any use of the annotated views below, starting with the
        // toolbar.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // These four checks run on every creation, so re-creating the activity repeats the
        // permission prompts, the offline dialog and the ban check.
        requestStoragePermission();
        showOverlayPermissionDialog();
        checkInternetConnection();
        checkBannedStatus();

        // The AdMob interstitial must exist before any Facebook interstitial error, because that
        // error path loads into it.
        initInterstitialAds();
        // The overlay dialog shown just above does not block, so on a launch without the
        // permission this check fails and both the startup interstitial and the custom ad are
        // skipped.
        if (hasOverlayPermission()) {
            showInterstitialAd(false);

            try {
                // The custom advertisement is shown at most once every 24 hours
                boolean showCustomAds = true;
                // The default of -1 means the custom ad has never been shown, which leaves
                // showCustomAds true.
                long customAdsLastShowDateTime = preferences.getLong("custom_advertisement_last_show_date", -1);
                if(customAdsLastShowDateTime > -1){
                    Date customAdsLastShowDate = new Date(customAdsLastShowDateTime);
                    Date now = new Date();

                    // Integer division truncates to whole hours, so 24 hours 59 minutes gives 24,
                    // which is not above 24 and blocks the ad; 25 hours passes.
                    long customAdsLastShowHours = (now.getTime() - customAdsLastShowDate.getTime())/(3600 * 1000);
                    if(customAdsLastShowHours > 24){
                        showCustomAds = true;
                    } else{
                        showCustomAds = false;
                    }
                }
                if(showCustomAds){
                    new CustomAdvertisementTask().execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With exactly three pages, a limit of 3 keeps every fragment alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);

        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every selection, including one made by swiping the pager, schedules
                // showInterstitialAd(true) 500 ms later, so each tab change advances
                // AppConfig.interstitialCheckCount.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd(true);
                    }
                }, 500);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        searchListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Toast.makeText(getApplicationContext(), newText, Toast.LENGTH_LONG).show();
                return false;
            }
        };

        // The banner chain starts last, after the ViewPager and tabs are set up.
        initBannerAd();
    }


    public void requestStoragePermission() {
        if (!AppUtils.hasWriteStoragePermission(this)) {
            // Request code 102 must match the case handled in onRequestPermissionsResult.
            AppUtils.requestWriteStoragePermission(this, 102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionGranted = false;

        switch (requestCode) {
            case 102:
                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, counts as denied and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                }
                if (!permissionGranted) {
                    Toast.makeText(DownloaderMainActivity.this, R.string.text_write_storage_permissions_not_granted, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    public boolean hasOverlayPermission() {
        // Below API 23 the overlay permission is granted at install, so only M and later can
        // return false.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                return false;
            }
        }
        return true;
    }

    public void showOverlayPermissionDialog() {
        if (!hasOverlayPermission()) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(23)
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        // Request code 1 is matched in onActivityResult, which re-checks the
                        // permission when the user returns.
                        startActivityForResult(intent, 1);
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Toast.makeText(DownloaderMainActivity.this, R.string.text_permissions_not_granted, Toast.LENGTH_SHORT).show();
                    }
                }
            };
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.text_permissions))
                    .setMessage(getString(R.string.text_draw_over_permissions_message))
                    .setPositiveButton(getString(R.string.word_continue), dialogClickListener)
                    .setNegativeButton(getString(R.string.word_cancel), dialogClickListener)
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The settings screen's result code is not used; the permission is queried again
                // directly.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, R.string.text_permissions_not_granted, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private boolean checkInternetConnection(){
        boolean connectionAvailable = false;
        if(AppUtils.isNetworkAvailable(getApplicationContext())){
            connectionAvailable = true;
        } else{
            connectionAvailable = false;
            // The dialog is themed with AppDialogTheme, and its OK button has a null listener, so
            // pressing it only dismisses the dialog.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppDialogTheme));
            builder.setMessage(getString(R.string.text_internet_connection_is_required))
                    .setPositiveButton(getString(R.string.word_ok), null)
                    .show();
        }
        return  connectionAvailable;
    }

    private void initInterstitialAds() {
        createAdMobInterstitial();
    }

    /**
     * Every call increments AppConfig.interstitialCheckCount, even when AppConfig.adsEnabled is false
     * or the checks below reject it. With checkingLastShow false, as in onCreate, the timing
     * checks are skipped and the loading overlay is always shown.
     */
    public void showInterstitialAd(boolean checkingLastShow) {
        AppConfig.interstitialCheckCount++;
        if (AppConfig.adsEnabled) {

            boolean interstitialAdsEnabled = true;
            if (checkingLastShow) {
                Date now = new Date();
                // Seconds since AppConfig.lastInterstitialTime; for example, 100 seconds elapsed
                // against a threshold of 130 leaves interstitialAdsEnabled false at this stage.
                long durationInSeconds = (now.getTime() - AppConfig.lastInterstitialTime.getTime()) / 1000;
                // The threshold is 90 plus FileUtils.getRandomInt(60) and is drawn again on every
                // call.
                int randomNumberBetween90To150 = FileUtils.getRandomInt(60) + 90;
                if (durationInSeconds > randomNumberBetween90To150) {
                    interstitialAdsEnabled = true;
                } else {
                    interstitialAdsEnabled = false;
                }
                // The three checks run in order and each can overwrite the one before. The
                // download-request check forces true, and the check count after it forces
                // false, so the last one wins. For example, if checksBetweenInterstitials is 3 and
                // only two calls came since the last show, nothing is shown, whatever the time or
                // request count.
                int downloadRequestsSinceLast = AppConfig.downloadRequestCount - AppConfig.downloadRequestsAtLastInterstitial;
                // Example: downloadRequestCount 7, 4 at the last interstitial and 3 per
                // interstitial gives 3 >= 3, which forces true at this point.
                if (downloadRequestsSinceLast >= AppConfig.downloadRequestsPerInterstitial) {
                    interstitialAdsEnabled = true;
                }
                int checksSinceLast = AppConfig.interstitialCheckCount - AppConfig.checksAtLastInterstitial;
                if (checksSinceLast < AppConfig.checksBetweenInterstitials) {
                    interstitialAdsEnabled = false;
                }
            }

            if (interstitialAdsEnabled) {
                // Recorded when the decision is made, before any ad has loaded.
                AppConfig.downloadRequestsAtLastInterstitial = AppConfig.downloadRequestCount;
                if (AppConfig.interstitialClickCount >= AppConfig.maxInterstitialClicks){
                }
                // The loading overlay stays up until an ad listener hides it or the user presses
                // its close button.
                relativeLayoutContainerAdvertisementLoading.setVisibility(View.VISIBLE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after AppConfig.interstitialDelayMillis. The time and check count
                        // are reset as soon as the load starts, so pacing restarts even if both
                        // networks then fail.
                        showFacebookInterstitial();
                        AppConfig.lastInterstitialTime = new Date();
                        AppConfig.checksAtLastInterstitial = AppConfig.interstitialCheckCount;
                    }
                }, AppConfig.interstitialDelayMillis);
            }
        }
    }

    private void createFacebookInterstitial() {
        // A fresh instance with a fresh listener for each load, so callbacks refer to this load
        // only.
        facebookInterstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial));
        facebookInterstitialAd.setAdListener(new com.facebook.ads.AbstractAdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                super.onError(ad, adError);

                // Falls back to the AdMob instance created in onCreate; the overlay is hidden
                // right away, without waiting for the AdMob load to finish.
                requestAdMobInterstitial();
                relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

                relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
                // Shown straight from the load callback, so the ad appears as soon as it arrives.
                facebookInterstitialAd.show();

                // Success resets all three pacing values, which showInterstitialAd compares
                // against on its next call.
                AppConfig.lastInterstitialTime = new Date();
                AppConfig.downloadRequestsAtLastInterstitial = AppConfig.downloadRequestCount;
                AppConfig.checksAtLastInterstitial = AppConfig.interstitialCheckCount;
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                super.onAdClicked(ad);

                // This click count is compared with AppConfig.maxInterstitialClicks in
                // showInterstitialAd.
                AppConfig.interstitialClickCount++;
            }
        });
    }

    private void showFacebookInterstitial() {
        createFacebookInterstitial();
        facebookInterstitialAd.loadAd();
    }

    private void createAdMobInterstitial() {
        adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_default));
        adMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // This is the end of the chain: when the AdMob fallback fails, nothing else is
                // tried and the overlay is hidden.
                relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // The ad is shown first, then the overlay is hidden and the same three pacing
                // values are recorded as on the Facebook success path.
                adMobInterstitialAd.show();
                relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);

                AppConfig.lastInterstitialTime = new Date();
                AppConfig.downloadRequestsAtLastInterstitial = AppConfig.downloadRequestCount;
                AppConfig.checksAtLastInterstitial = AppConfig.interstitialCheckCount;
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

                // Counts openings of the AdMob interstitial in a static field shared through
                // AppConfig.
                AppConfig.adMobInterstitialOpenCount++;
            }
        });
    }

    private void requestAdMobInterstitial() {
        // Devices matching either id receive test ads; loadAdMobBanner builds the same request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(AppConfig.testDeviceId)
                .build();
        adMobInterstitialAd.loadAd(request);

    }

    private void initBannerAd() {
        loadFacebookBanner();
    }

    private void loadFacebookBanner() {
        // A 320x50 Facebook banner is added to the container before its listener is set and before
        // it loads.
        facebookBannerAd = new com.facebook.ads.AdView(this, getString(R.string.facebook_banner), com.facebook.ads.AdSize.BANNER_320_50);
        bannerAdViewContainer.addView(facebookBannerAd);

        facebookBannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, AdError adError) {
                // The layout-bound AdMob adView is loaded only after the Facebook banner reports
                // an error.
                loadAdMobBanner();
            }
        });

        // Request an ad
        facebookBannerAd.loadAd();

    }

    private void loadAdMobBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(AppConfig.testDeviceId)
                .build();
        adView.loadAd(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the three handled items; any other id gets the superclass result.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.actionSettings:
                startActivity(new Intent(this, AppPreferenceActivity.class));
                break;
            case R.id.actionRateApp:
                rateApp();
                break;
            case R.id.actionShareApp:
                shareApp();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupViewPager(ViewPager viewPager) {
        // The pager adapter gets the support fragment manager so that its fragments live inside
        // this activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        Mp3SearchFragment fragmentSearch = new Mp3SearchFragment();
        Mp3DownloadingListFragment fragmentDownloading = new Mp3DownloadingListFragment();
        Mp3DownloadedListFragment fragmentDownloaded = new Mp3DownloadedListFragment();
        // The order fixes the tab indices: search 0, downloaded 1, downloading 2. tabs.getTabAt(2) in
        // updateDownloadingTabTitle and the animation target at two thirds of the tab width both
        // depend on downloading staying third.
        adapter.addFragment(fragmentSearch, getString(R.string.tab_item_search));
        adapter.addFragment(fragmentDownloaded, getString(R.string.tab_item_downloaded));
        adapter.addFragment(fragmentDownloading, getString(R.string.tab_item_downloading));
        viewPager.setAdapter(adapter);
    }

    /**
     * ThreadMode.MAIN lets the handler touch views directly; events arrive only while registered,
     * from onStart until onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent downloadEvent) throws InterruptedException {
        if(pendingToast != null) pendingToast.cancel();
        String message = "";
        if(downloadEvent.event.equals("start")){
            int[] tabLocation = new int[2];
            // Only the y value is used; the icon flies to 20 px above the top of the tab strip in
            // window coordinates.
            tabs.getLocationInWindow(tabLocation);

            // Animate a download icon from the pressed button towards the downloading tab
            imageButtonDownloadForAnimation.setVisibility(View.VISIBLE);
            // The animation starts from the pixel position carried in the event's
            // downloadButtonLocations.
            imageButtonDownloadForAnimation.setX(downloadEvent.downloadButtonLocations[0]);
            imageButtonDownloadForAnimation.setY(downloadEvent.downloadButtonLocations[1]);
            imageButtonDownloadForAnimation.setAlpha(1.0f);
            // The target x is tabs.getWidth() / 3 as an integer, times 2.0 plus 50; for a width of
            // 1080 that is 360 * 2.0 + 50 = 770.
            imageButtonDownloadForAnimation
                    .animate()
                    .x(tabs.getWidth() / 3 * 2.0f + 50.0f)
                    .y(tabLocation[1] - 20)
                    .setInterpolator(new BounceInterpolator())
                    .alpha(0.0f)
                    .setDuration(1500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The next start event resets alpha and position before showing the
                            // icon again.
                            imageButtonDownloadForAnimation.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .start();

            Handler handler = new Handler();
            // The queue is read when the runnable runs, 500 ms after the start event, not at the
            // moment the event arrives.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDownloadingTabTitle();
                }
            }, 500);
        }else if(downloadEvent.event.equals("end")){
            Handler handler = new Handler();
            // After an end event the title is refreshed 1000 ms later from the queue size at that
            // moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateDownloadingTabTitle();
                }
            }, 1000);
        }else if(downloadEvent.event.equals("progress")){

        }

        Log.i(logTag, message);
    }

    private void updateDownloadingTabTitle(){
        // Index 2 is the downloading tab because of the order used in setupViewPager.
        TabLayout.Tab tab = tabs.getTabAt(2);
        // With two queued items the title becomes the downloading string followed by "(2)"; with
        // an empty queue the plain string is used.
        String title = Mp3MultiDownloadService.downloadQueue.size() > 0 ? getString(R.string.tab_item_downloading) + '(' + Mp3MultiDownloadService.downloadQueue.size() + ')' : getString(R.string.tab_item_downloading);
        tab.setText(title);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * fragments and titles are parallel lists, kept aligned by addFragment, and a position
         * indexes both.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added in setupViewPager; FragmentPagerAdapter asks for it only
            // when the manager does not already hold that page.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

    private void checkBannedStatus() {
        // Runs in the background and may open the ban screen and finish this activity.
        new BannedStatusTask().execute();
    }

    private class BannedStatusTask extends
            AsyncTask<Void, Void, Integer> {
        String newPackageName = "";
        /**
         * With the default "no" nothing happens unless fetched or cached data overrides it; the
         * fields are written on the background thread or in the database callback.
         */
        String bannedStatus = "no";
        String bannedDate = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            return checkBannedStatusInBackground(arg0);
        }

        @Override
        protected void onPostExecute(Integer j) {
            // j is 1 when the cached status was loaded and null otherwise, in which case nothing
            // happens here.
            handleBannedStatus(j);
        }

        /**
         * This method returns 1 when the stored result is used, so onPostExecute handles it; else null,
         * and the ban screen can open only from the database listener, which calls handleBannedStatus(1).
         */
        protected Integer checkBannedStatusInBackground(Void... arg0) {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                boolean checkBannedStatus = true;
                Date now = new Date();
                try {
                    // Zero means no completed remote check yet; only the database callback writes
                    // this key.
                    long localCheckDateLong = preferences.getLong("banned_status_last_check_date", 0);
                    if (localCheckDateLong > 0) {
                        Date lastCheckDate = new Date(localCheckDateLong);
                        long durationInHours = FileUtils.getDateDiff(now, lastCheckDate, TimeUnit.HOURS);
                        // Example: a check 10 hours ago gives a value under 24, so the network is
                        // skipped and the cached data is used.
                        if (durationInHours < 24)
                            checkBannedStatus = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If the store page is still reachable, the cached status is used instead of Firebase
                boolean getFromPlayStore = checkBannedStatus;
                if (getFromPlayStore) {
                    try {
                        // execute() blocks; that works here because this runs in doInBackground,
                        // with up to 30 seconds each for connect and read.
                        OkHttpClient client = new OkHttpClient.Builder()
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(30, TimeUnit.SECONDS)
                                .build();

                        String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
                        String playStoreUrl = "https://play.google.com/store/apps/details?id=com.example.mp3musicplayer";
                        Request request = new Request.Builder()
                                .addHeader("User-Agent", userAgent)
                                .addHeader("Connection", "keep-alive")
                                .url(playStoreUrl)
                                .build();

                        // If response.isSuccessful() is true, the remote read is skipped and the values
                        // stored under banned_status_data are loaded instead. An exception leaves
                        // checkBannedStatus true.
                        Response response = client.newCall(request).execute();
                        // A non-successful status leaves checkBannedStatus true, so the remote
                        // database is read next.
                        if (response.isSuccessful()) {
                            checkBannedStatus = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (!checkBannedStatus) {
                    try {
                        // When this read throws, the fields keep their defaults ("no" status,
                        // empty package), which never open the ban screen.
                        JSONObject appJsonObj = AppUtils.getJsonPreference(getApplicationContext(), "banned_status_data");
                        newPackageName = appJsonObj.optString("new_app_package_name", "");
                        bannedStatus = appJsonObj.optString("is_banned", "false");
                        bannedDate = appJsonObj.optString("banned_date", "");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returns 1 even when the cached read failed, so onPostExecute checks whatever
                    // the fields now hold.
                    return 1;
                }


                if (checkBannedStatus) {
                    // Captured for the callback, which stores the task's start time, not the
                    // arrival time, as the check date.
                    final Date finalNow = now;

                    FirebaseDatabase database = FirebaseDatabase.a();
                    com.google.firebase.database.d myRef = database.b();
                    myRef.a("banned_status").a("mp3musicplayer").a(AppConfig.appId).a(new i() {
                        @Override
                        public void a(DataSnapshot dataSnapshot) {
                            Object data = dataSnapshot.a();
                            JSONObject appJsonObj = new JSONObject((Map) data);
                            newPackageName = appJsonObj.optString("new_app_package_name", "");
                            bannedStatus = appJsonObj.optString("is_banned", "false");
                            bannedDate = appJsonObj.optString("banned_date", "");

                            // Caching the JSON and check time makes the next 24 hours use the
                            // cached path. The successful-status path above never updates this
                            // date, so after 24 hours each launch sends the network request again.
                            AppUtils.putJsonPreference(getApplicationContext(), "banned_status_data", appJsonObj);
                            SharedPreferences.Editor prefsEditor = AppUtils.getPreferencesEditor(getApplicationContext());
                            prefsEditor.putLong("banned_status_last_check_date", finalNow.getTime());
                            prefsEditor.commit();

                            // Called directly from the callback, not through onPostExecute, which
                            // receives null on this path.
                            handleBannedStatus(1);
                        }

                        @Override
                        public void a(DatabaseError databaseError) {

                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Null is returned both after starting the remote read and after any exception in the
            // outer block.
            return null;
        }

        protected void handleBannedStatus(Integer i) {
            if (i != null) {
                // Only the exact string "yes" counts; "true", or the "false" default from
                // optString, does not open the ban screen.
                boolean isBanned = bannedStatus.equals("yes") ? true : false;
                if (isBanned && !newPackageName.isEmpty()) {
                    // The replacement package and ban date go to BannedErrorActivity as extras,
                    // and finish() removes this screen from the back stack.
                    Intent intent = new Intent(DownloaderMainActivity.this, BannedErrorActivity.class);
                    intent.putExtra("new_app_package_name", newPackageName);
                    intent.putExtra("banned_date", bannedDate);
                    startActivity(intent);
                    finish();
                }
            }

        }
    }

    public void shareApp() {
        String packageName = null;
        // Falls back to a fixed package name when getPackageName returns null.
        if (getPackageName() != null) {
            packageName = getPackageName();
        } else {
            packageName = "com.example.app";
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The shared text is a store web link built from the package name.
        String shareBody = "https://play.google.com/store/apps/details?id=" + packageName;
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.word_share)));

        MyApplication _app = MyApplication.getInstance();
        // Records the share action with the application's event tracker.
        _app.trackEvent("ShareApp", "click", "ShareButton");
    }

    public void rateApp() {
        String packageName = null;
        if (getPackageName() != null) {
            packageName = getPackageName();
        } else {
            packageName = "com.example.app";
        }

        // The market scheme is tried first, and the web address is used when no app handles it.
        final Uri appUri = Uri.parse("market://details?id=" + packageName);
        final Uri appUri2 = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.word_rate_app))
                .setMessage(getString(R.string.word_rate_app_dialog_message))
                .setPositiveButton(getString(R.string.word_rate_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, appUri);
                        // NO_HISTORY keeps the store screen off the history stack, and
                        // MULTIPLE_TASK lets it start in its own task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            // The browser fallback runs only when the market intent throws
                            // ActivityNotFoundException.
                            startActivity(new Intent(Intent.ACTION_VIEW, appUri2));
                        }
                        MyApplication _app = MyApplication.getInstance();
                        _app.trackEvent("RateApp", "click", "RateNow");
                    }
                })
                .setNegativeButton(getString(R.string.word_remind_me_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication _app = MyApplication.getInstance();
                        // The negative button only records the event; nothing is stored to remind
                        // the user later.
                        _app.trackEvent("RateApp", "click", "Remind Me Later");
                    }
                });
        builder.show();


    }

    private class CustomAdvertisementTask extends
            AsyncTask<Void, Void, Integer> {
        /**
         * Stays empty when the fallback branch picks the ad, which affects the shown-keys check.
         */
        String adKey = "";
        JSONObject adJson;
        Bitmap adBitmap = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Starts the database read and returns null without waiting for it.
            return loadCustomAdvertisement(arg0);
        }

        @Override
        protected void onPostExecute(Integer j) {
            // Receives null because loadCustomAdvertisement returns null, so the ad is shown only
            // through the callback's call.
            showCustomAdvertisement(j);
        }

        protected Integer loadCustomAdvertisement(Void... arg0) {
            FirebaseDatabase database = FirebaseDatabase.a();
            com.google.firebase.database.d myRef = database.b();
            myRef.a("advertisement").a("mp3musicplayer").a(new i() {
                @Override
                public void a(DataSnapshot dataSnapshot) {
                    try {
                        Integer lastShowedCustomAdsOrder = -1;
                        JSONObject prevAdJson = AppUtils.getJsonPreference(getApplicationContext(), "last_showed_custom_advertisement");
                        // The order of the previously shown ad, or -1 when none was stored, so any
                        // ad with order 0 or more qualifies.
                        lastShowedCustomAdsOrder = prevAdJson.optInt("order", -1);

                        // Each match overwrites the previous one, so the last qualifying child in
                        // iteration order wins; with a last order of 2 and children ordered 1, 3,
                        // 5 in that order, the ad with order 5 is chosen.
                        for(DataSnapshot snapshot : dataSnapshot.d()){
                            String key = snapshot.c();
                            // Reads the parent snapshot's whole data on each pass and looks up
                            // this child's key inside it.
                            Object data = dataSnapshot.a();
                            JSONObject appJsonObj = new JSONObject((Map) data);
                            // A child without an order field counts as 0.
                            int order = appJsonObj.getJSONObject(key).optInt("order", 0);
                            if(order > lastShowedCustomAdsOrder){
                                adKey = key;
                                adJson = appJsonObj.getJSONObject(key);
                            }
                        }
                        if(adJson == null){
                            // When no order beats the last one, the first child is used and adKey
                            // stays empty; with no children, next() throws, the exception is
                            // caught and nothing is shown or saved.
                            DataSnapshot snapshot = dataSnapshot.d().iterator().next();
                            Object data = snapshot.a();
                            adJson = new JSONObject((Map) data);
                        }

                        showCustomAdvertisement(1);

                        SharedPreferences.Editor prefsEditor = AppUtils.getPreferencesEditor(getApplicationContext());
                        // The show time and the chosen JSON are saved even if
                        // showCustomAdvertisement skipped the ad, so the 24 hour gate and the
                        // order comparison still advance.
                        prefsEditor.putLong("custom_advertisement_last_show_date", new Date().getTime());
                        prefsEditor.putString("last_showed_custom_advertisement", adJson.toString());
                        prefsEditor.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void a(DatabaseError databaseError) {

                }
            });

            return null;
        }

        protected void showCustomAdvertisement(Integer i) {
            if (i != null) {
                // A missing img_url gives null and an empty one fails the check, so either way no
                // ad is shown.
                String imgUrl = adJson.optString("img_url", null);
                // A key already in AppConfig.shownCustomAdvertisementKeys is not shown again. It is added only
                // after the container is made visible.
                if (imgUrl != null && !imgUrl.isEmpty() && AppConfig.shownCustomAdvertisementKeys.indexOf(adKey) <= -1) {

                    // Glide loads the image asynchronously into the view, which may be visible
                    // before the image arrives.
                    Glide.with(getApplicationContext()).load(imgUrl).into(imageViewCustomAdvertisement);
                    imageViewCustomAdvertisement.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // app_package_name takes precedence over url; if both are empty,
                            // clicking does nothing.
                            if (!adJson.optString("app_package_name", "").isEmpty())
                                AppUtils.openPlayStorePage(getApplicationContext(), adJson.optString("app_package_name", ""));
                            else if (!adJson.optString("url", "").isEmpty()) {
                                AppUtils.openUrl(getApplicationContext(), adJson.optString("url", ""));
                            }
                        }
                    });
                    relativeLayoutContainerCustomAdvertisement.setVisibility(View.VISIBLE);
                    AppConfig.shownCustomAdvertisementKeys.add(adKey);
                }
            }

        }
    }

    @OnClick(R.id.ibCloseAds)
    public void onClickImageButtonCloseAdvertisement() {
        // Hides the custom ad only; the shown key stays recorded.
        relativeLayoutContainerCustomAdvertisement.setVisibility(View.GONE);
    }

    @OnClick(R.id.imageButtonCloseAdvertisementLoading)
    public void onClickImageButtonCloseAdvertisementLoading(){
        // Lets the user dismiss the loading overlay before an ad listener hides it.
        relativeLayoutContainerAdvertisementLoading.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the download service whenever this activity is destroyed, including by finish()
        // from the ban screen path.
        stopService(new Intent(this, Mp3MultiDownloadService.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration pairs with the unregister call in onStop; events posted while stopped are
        // not delivered here.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication _app = MyApplication.getInstance();
        _app.trackScreen(logTag);

        // Paired with the false call in onPause, so MusicService sees this screen as visible only
        // between resume and pause.
        MusicService.setActivityVisible(this, true);

        Handler handler = new Handler();
        // The title is refreshed 2000 ms after resuming, which picks up queue changes made while
        // events were not delivered.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDownloadingTabTitle();
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MusicService.setActivityVisible(this, false);
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back behavior.
        super.onBackPressed();
    }
}
