/*
 * Opens screens from the main toolbar menu and checks what they show or send: the settings
 * summaries, switching the language, the About screen, the rate dialog's fallback to the store web
 * page, and the share chooser. Every test begins with select, which starts the main activity
 * through AppTestBase, so the controller there holds the menu's activity. openSettings builds the
 * settings activity from the intent that select caught.
 */
package com.quamelia.mp3musicplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.widget.TextView;

import com.quamelia.mp3musicplayer.activities.AppPreferenceActivity;
import com.quamelia.mp3musicplayer.activities.BasicLayoutsActivity;
import com.quamelia.mp3musicplayer.activities.DownloaderMainActivity;
import com.quamelia.mp3musicplayer.app.AppConfig;
import com.quamelia.mp3musicplayer.fragments.SettingsFragment;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest extends AppTestBase {
    static final String STORE = "https://play.google.com/store/apps/details?id=com.quamelia.mp3musicplayer";
    /**
     * Captured at construction so that restoreLocale can undo the Spanish default that the
     * language test sets, which would otherwise carry into later tests in the JVM.
     */
    final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /** Picks a menu item from the main screen's toolbar menu and returns the activity it starts. */
    Intent select(int id) throws Exception {
        DownloaderMainActivity main = startMain();
        // The looper runs until the menu has the item, because it is not waited on as present
        // right after setup.
        waitFor(() -> main.toolbar.getMenu().findItem(id) != null);
        main.toolbar.getMenu().performIdentifierAction(id, 0);
        // Pops the next intent the main activity started; the rate test ignores it and reads the
        // dialog instead.
        return shadowOf(main).getNextStartedActivity();
    }

    SettingsFragment openSettings() throws Exception {
        Intent intent = select(R.id.actionSettings);
        assertEquals(AppPreferenceActivity.class.getName(), intent.getComponent().getClassName());
        AppPreferenceActivity settings = Robolectric.buildActivity(AppPreferenceActivity.class, intent).setup().get();
        // Returns null, which fails the caller, unless the settings activity placed a
        // SettingsFragment in its content view.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void settingsShowsFolderAndLanguage() throws Exception {
        SettingsFragment fragment = openSettings();
        assertEquals(AppConfig.getAppFolderPath(), fragment.findPreference("download_folder").getSummary());
        // This expects the run to start in the en-US locale.
        assertEquals("English (United States)", fragment.findPreference("locale").getSummary());
    }

    @Test
    public void choosingALanguageChangesLocaleAndEntry() throws Exception {
        SettingsFragment fragment = openSettings();
        ListPreference locale = (ListPreference) fragment.findPreference("locale");
        locale.setValue("es");

        assertEquals("es", Locale.getDefault().getLanguage());
        // After setValue, the default locale's language is es and app string resources already
        // resolve in Spanish, while the toast checked next still reads in English.
        assertEquals("Idioma", RuntimeEnvironment.getApplication().getString(R.string.preference_text_language));
        assertEquals("español", locale.getSummary());
        assertEquals("Language changed. It will affect after reopen the app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsAppNameAndVersionUnderItsTitle() throws Exception {
        SettingsFragment fragment = openSettings();
        fragment.findPreference("about").performClick();
        Intent intent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        Activity about = Robolectric.buildActivity(BasicLayoutsActivity.class, intent).setup().get();

        assertEquals("About", about.getTitle());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
    }

    @Test
    public void rateNowWithoutMarketOpensTheStorePage() throws Exception {
        select(R.id.actionRateApp);
        // With activity checking on, Robolectric refuses to start any intent that no registered
        // activity resolves. Only the https store link gets a resolver here, so a market intent
        // can't open and the web page is expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORE, shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareSendsTheStoreLinkWithTheAppName() throws Exception {
        Intent chooser = select(R.id.actionShareApp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("MP3 Music Player", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
