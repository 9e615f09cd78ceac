/*
 * Drives the main activity's start-up checks against a JSON database file built for each test,
 * against stored preferences and against Robolectric's permission, connectivity and overlay
 * settings. The order is: set preferences and statics, write the database with useDatabase, which
 * points the firebase.database.file property at it, then start the activity. waitFor then lets the
 * checks finish. Outcomes are read from started intents, dialogs, toasts, view visibility and the
 * preferences the checks write back.
 */
package com.quamelia.mp3musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamelia.mp3musicplayer.activities.BannedErrorActivity;
import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;
import com.quamelia.mp3musicplayer.app.AppConfig;
import com.quamelia.mp3musicplayer.utils.AppUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** What the main screen checks at start: permissions, network, the ban, the custom ad and interstitials. */
@RunWith(RobolectricTestRunner.class)
public class StartupChecksTest extends AppTestBase {
    /**
     * One ad with order 1 under advertisement/mp3musicplayer. Its image is the app's own
     * ic_download drawable, a local resource URI, and its click target is com.example.other.
     */
    static final String AD = "\"advertisement\":{\"mp3musicplayer\":{\"ad1\":{\"order\":1,"
            + "\"img_url\":\"android.resource://com.quamelia.mp3musicplayer/drawable/ic_download\",\"app_package_name\":\"com.example.other\"}}}";

    static String ban(String isBanned) {
        // The node sits under AppConfig.appId. isBanned fills is_banned, and the new package and
        // date are the values the ban test expects back as intent extras.
        return "\"banned_status\":{\"mp3musicplayer\":{\"" + AppConfig.appId + "\":{\"is_banned\":\"" + isBanned
                + "\",\"new_app_package_name\":\"com.example.next\",\"banned_date\":\"2024-05-01\"}}}";
    }

    static void useDatabase(String... nodes) throws Exception {
        File file = File.createTempFile("database", ".json");
        // deleteOnExit removes the file only when the JVM ends, so it stays readable for the whole
        // test.
        file.deleteOnExit();
        // The nodes are joined into one object, so useDatabase(ban("no"), AD) writes
        // {"banned_status":{...},"advertisement":{...}}, and with no nodes it writes {}.
        Files.write(file.toPath(), ("{" + String.join(",", nodes) + "}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the main screen with the storage permission granted, so only the check under test asks for anything. */
    DownloaderMainActivity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return startMain();
    }

    /** Clicks, then runs the main loop: dialog buttons answer through it, and ButterKnife re-enables clicks on it. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aBannedNodeOpensTheBanScreenForTheNewAppAndClosesTheMainScreen() throws Exception {
        useDatabase(ban("yes"));
        final DownloaderMainActivity activity = start();
        // The ban check completes asynchronously, so the test waits until the activity finishes
        // rather than asserting right after setup.
        waitFor(activity::isFinishing);

        Intent banScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(BannedErrorActivity.class.getName(), banScreen.getComponent().getClassName());
        assertEquals("com.example.next", banScreen.getStringExtra("new_app_package_name"));
        assertEquals("2024-05-01", banScreen.getStringExtra("banned_date"));
        BannedErrorActivity ban = Robolectric.buildActivity(BannedErrorActivity.class, banScreen).setup().get();
        assertEquals("This app is no longer served. Please install its new version: com.example.next",
                ((TextView) ban.findViewById(R.id.txtBannedMessage)).getText().toString());
        ban.findViewById(R.id.btnOpenNewApp).performClick();
        // The ban screen's button opens the market page of the new package, not the web store.
        assertEquals("market://details?id=com.example.next", shadowOf(ban).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNodeNotBannedKeepsTheMainScreenAndIsStoredWithTheCheckDate() throws Exception {
        useDatabase(ban("no"));
        DownloaderMainActivity activity = start();
        // A check date above the default 0 shows that the check completed and stored its result.
        waitFor(() -> prefs().getLong("banned_status_last_check_date", 0) > 0);

        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("no", AppUtils.getJsonPreference(activity, "banned_status_data").optString("is_banned"));
    }

    @Test
    public void withinADayOfTheLastCheckTheStoredBanIsUsedAndNothingIsRead() throws Exception {
        // One hour ago is 3600 * 1000 = 3,600,000 ms, inside the one-day window, so the stored yes
        // with com.example.stored must win over the database's com.example.next.
        long lastCheck = System.currentTimeMillis() - 3600 * 1000;
        prefs().edit().putLong("banned_status_last_check_date", lastCheck)
                .putString("banned_status_data", "{\"is_banned\":\"yes\",\"new_app_package_name\":\"com.example.stored\"}").commit();
        useDatabase(ban("yes"));
        final DownloaderMainActivity activity = start();
        waitFor(activity::isFinishing);

        assertEquals("com.example.stored", shadowOf(activity).getNextStartedActivity().getStringExtra("new_app_package_name"));
        // An unchanged date shows that the database was not read again, since a completed read
        // stores a new date.
        assertEquals(lastCheck, prefs().getLong("banned_status_last_check_date", 0));
    }

    @Test
    public void theCustomAdShowsFromTheDatabaseOpensItsStorePageAndCloses() throws Exception {
        // Granting overlay drawing keeps away the permission dialog that the no-overlay test below
        // shows.
        ShadowSettings.setCanDrawOverlays(true);
        // The shown-ad keys are static, so they are emptied to keep an ad shown by an earlier test
        // in the JVM from affecting this one.
        AppConfig.shownCustomAdvertisementKeys.clear();
        useDatabase(ban("no"), AD);
        DownloaderMainActivity activity = start();
        final View container = activity.findViewById(R.id.relativeLayoutContainerCustomAdvertisement);
        final ImageView image = activity.findViewById(R.id.imageViewCustomAdvertisement);
        // The drawable check waits for the image from img_url to be set, not just for the
        // container to appear.
        waitFor(() -> container.getVisibility() == View.VISIBLE && image.getDrawable() != null);

        image.performClick();
        // The click opens the market page of the ad's app_package_name.
        assertEquals("market://details?id=com.example.other",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        click(activity.findViewById(R.id.ibCloseAds));
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void theCustomAdAfterTheLastShownByOrderIsChosen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppConfig.shownCustomAdvertisementKeys.clear();
        // The last shown ad has order 1, so the next one by order is ad2 with order 2 rather than
        // ad1 again.
        prefs().edit().putString("last_showed_custom_advertisement", "{\"order\":1}").commit();
        // AD contains "}}}" only at its end, so the replace closes ad1, appends ad2, and then
        // closes the two outer objects, leaving two ads in the node.
        useDatabase(ban("no"), AD.replace("}}}", "},\"ad2\":{\"order\":2,\"img_url\":\"android.resource://com.quamelia.mp3musicplayer/drawable/ic_search\","
                + "\"app_package_name\":\"com.example.second\"}}}"));
        DownloaderMainActivity activity = start();
        final ImageView image = activity.findViewById(R.id.imageViewCustomAdvertisement);
        waitFor(() -> image.getDrawable() != null);

        image.performClick();
        assertEquals("market://details?id=com.example.second",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void aCustomAdShownWithinADayIsNotRequestedAgain() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppConfig.shownCustomAdvertisementKeys.clear();
        // The last show was one hour ago, within a day, so no custom ad is expected.
        prefs().edit().putLong("custom_advertisement_last_show_date", System.currentTimeMillis() - 3600 * 1000).commit();
        useDatabase(ban("no"), AD);
        DownloaderMainActivity activity = start();
        // Waiting for the loading overlay to go gives the start-up ad work time to run before the
        // custom ad container is checked.
        waitFor(() -> activity.findViewById(R.id.relativeLayoutContainerAdvertisementLoading).getVisibility() == View.GONE);

        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutContainerCustomAdvertisement).getVisibility());
    }

    @Test
    public void theLoadingOverlayHidesWhenBothInterstitialsFailAndOnItsCloseButton() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        DownloaderMainActivity activity = start();
        final View loading = activity.findViewById(R.id.relativeLayoutContainerAdvertisementLoading);
        // The overlay is visible right after setup, before any interstitial has answered.
        assertEquals(View.VISIBLE, loading.getVisibility());
        waitFor(() -> loading.getVisibility() == View.GONE);
        // After both interstitials fail, the two counters are expected to be equal.
        assertEquals(AppConfig.interstitialCheckCount, AppConfig.checksAtLastInterstitial);

        // Reopening the overlay directly tests its close button apart from the failure path.
        activity.showInterstitialAd(false);
        assertEquals(View.VISIBLE, loading.getVisibility());
        click(activity.findViewById(R.id.imageButtonCloseAdvertisementLoading));
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void withoutOverlayPermissionContinueOpensTheSettingAndCancelOrNoGrantWarns() throws Exception {
        DownloaderMainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This app needs permission to draw over other apps.", message(dialog));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        ShadowActivity.IntentForResult setting = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.intent.getAction());
        assertEquals("package:com.quamelia.mp3musicplayer", setting.intent.getDataString());
        // No toast appears yet: the warning waits for the setting's result, which is then
        // delivered as cancelled.
        assertEquals(1, setting.requestCode);
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(activity).receiveResult(setting.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());

        activity.showOverlayPermissionDialog();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        // The count of 2 is the cancelled result's toast plus the one from the negative button.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheInternetDialogShowsAndStartGoesOn() {
        // A null active network makes the device look offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DownloaderMainActivity activity = start();
        assertEquals("An internet connection is required", message(ShadowDialog.getLatestDialog()));
        // Three tabs show that start-up went on behind the dialog.
        assertEquals(3, activity.tabs.getTabCount());
    }

    @Test
    public void refusingStorageShowsTheToast() {
        // This uses startMain rather than start, so the storage permission stays ungranted and the
        // activity requests it with code 102.
        DownloaderMainActivity activity = startMain();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // The denial is fed back by calling the callback directly, since Robolectric doesn't
        // answer permission requests itself.
        activity.onRequestPermissionsResult(102, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission not granted: downloads can't be saved", ShadowToast.getTextOfLatestToast());
    }
}
