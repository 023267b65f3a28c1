/*
 * Robolectric tests for the settings screen, each building a new PreferenceActivity through
 * open(). They cover the clipboard status line and its clear dialog, and a language dialog built
 * from the locales the shadow TTS engine reports, whose pick is stored and reused by later speech
 * engines. They also check the intents behind the link rows, both when every intent may start and
 * when only a browser resolves. The last test covers what happens when the engine finishes init
 * without the wanted language.
 */
package com.britevio.readot;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.britevio.readot.Screens.app;
import static com.britevio.readot.Screens.home;
import static com.britevio.readot.Screens.idle;
import static com.britevio.readot.Screens.nextStarted;
import static com.britevio.readot.Screens.prefs;
import static com.britevio.readot.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives each test a new application, so the clipboard, the shared preferences and the
 * shadow speech engine's languages all start empty here.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The web store address: share texts must end with it, and it is the only ACTION_VIEW target
     * given a resolving activity in the fallback test.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.britevio.readot";

    /**
     * setup() runs create, start, resume and visible, and each call returns a new screen.
     */
    private static PreferenceActivity open() {
        return Robolectric.buildActivity(PreferenceActivity.class).setup().get();
    }

    /**
     * Because each call opens a new screen, the status line shows the clipboard as it is when this
     * is called.
     */
    private static String clipboardLine() {
        return ((TextView) open().findViewById(R.id.clipboardText)).getText().toString();
    }

    private static ClipboardManager clipboard() {
        return (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void clipboardLineReadsEmptyOrSomeTextAndClearEmptiesIt() {
        assertEquals("Currently the clipboard is empty", clipboardLine());
        // A clip of only blanks and a newline must still read as empty, so the app has to ignore
        // whitespace-only text and not merely test for length.
        clipboard().setPrimaryClip(ClipData.newPlainText("", " \n "));
        assertEquals("Currently the clipboard is empty", clipboardLine());
        clipboard().setPrimaryClip(ClipData.newPlainText("", "something"));
        assertEquals("There is some text in the clipboard", clipboardLine());

        PreferenceActivity settings = open();
        tap(settings, "Clear clipboard");
        // The clear happens only on the dialog's positive button, so the test presses it before
        // checking the clipboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // getText() must give an empty string, not null, or toString() would throw, so clearing
        // has to leave a clip holding "" rather than no clip.
        assertEquals("", clipboard().getText().toString());
        assertEquals("Clipboard cleared Successfully", ShadowToast.getTextOfLatestToast());
        // The screen that was already open must refresh its own status line, not only new screens.
        assertEquals("Currently the clipboard is empty", ((TextView) settings.findViewById(R.id.clipboardText)).getText().toString());
    }

    @Test
    public void languageDialogListsTheEngineLocalesAndThePickIsUsedEverywhere() {
        // Only the US and France are made available, so German is later checked to be absent: the
        // list comes from the engine, not from a fixed table.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        PreferenceActivity settings = open();
        TextView current = settings.findViewById(R.id.currentLang);
        assertEquals("English (United States)", current.getText().toString());

        tap(settings, "Language");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        assertTrue(items.contains("English (United States)"));
        assertFalse(items.contains("German (Germany)"));
        // The item is picked by its index in the shown list, so the test does not depend on the
        // order of the locales.
        shadowOf(dialog).clickOnItem(items.indexOf("French (France)"));
        idle();
        assertEquals("French (France)", current.getText().toString());
        // The pick is stored twice under "Rpreferencex": the display name for the label and the
        // locale code, "fr_FR" being Locale.FRANCE's toString().
        assertEquals("French (France)", prefs("Rpreferencex").getString("Rlanguagenamex", null));
        assertEquals("fr_FR", prefs("Rpreferencex").getString("Rlanguagecodex", null));
        // The expected locale is built from the stored code as a single language argument, which
        // is not equal to Locale.FRANCE. The assertion holds only while the app builds its locale
        // the same way.
        assertEquals(new Locale("fr_FR"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());

        // The home screen makes a new engine instance, which must also be given the stored
        // language.
        home();
        assertEquals(new Locale("fr_FR"), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        assertEquals("French (France)", ((TextView) open().findViewById(R.id.currentLang)).getText().toString());
    }

    @Test
    public void linksOpenSpeechSettingsInstallerStoreAndShare() {
        PreferenceActivity settings = open();
        tap(settings, "Text-to-speech settings");
        assertEquals("com.android.settings.TTS_SETTINGS", nextStarted().getAction());
        tap(settings, "Install voice data");
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, nextStarted().getAction());
        tap(settings, "Rate us");
        assertEquals("market://details?id=com.britevio.readot", nextStarted().getDataString());
        tap(settings, "Share the app");
        // The share row starts a chooser, and the text sits on the send intent carried in its
        // EXTRA_INTENT.
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Download *Readot* Now: " + STORE_PAGE));

        // "More" opens the home screen's extras, whose Rate and Share rows must start the same
        // intents as in settings.
        HomeActivity home = home();
        tap(home, "More");
        tap(home, "Rate us");
        assertEquals("market://details?id=com.britevio.readot", nextStarted().getDataString());
        tap(home, "Share the app");
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Download *Readot* Now: " + STORE_PAGE));
    }

    @Test
    public void withoutStoreSettingsOrInstallerTheLinksFallBack() {
        // Only ACTION_VIEW of the web store page resolves, to this made-up browser. The market
        // link, speech settings and installer intents resolve nowhere.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        // With activity checking on, starting an intent that resolves nowhere throws, which is
        // what drives each row onto its fallback.
        shadowOf(app()).checkActivities(true);
        PreferenceActivity settings = open();

        tap(settings, "Rate us");
        assertEquals(STORE_PAGE, nextStarted().getDataString());
        tap(settings, "Text-to-speech settings");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your phone is not letting the app to go to settings."));
        tap(settings, "Install voice data");
        assertEquals("Google TTS not Installed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void missingLanguageAsksForItsInstallOrShowsTheDialog() {
        home();
        // Init is reported by hand with SUCCESS while no language has been made available, so the
        // wanted language counts as missing.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Kindly install the preferred language from TTS", ShadowToast.getTextOfLatestToast());
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, nextStarted().getAction());

        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Activity checking is on now, so the installer intent cannot start, and the expected
        // outcome is the dialog instead of the install screen.
        shadowOf(app()).checkActivities(true);
        Robolectric.buildActivity(ViewHistory.class).setup();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Kindly install Google TTS to enjoy this App.", shadowOf(dialog).getMessage().toString());
    }
}
