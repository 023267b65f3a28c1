/*
 * Robolectric tests of the reader: the home screen's enable, disable, voice and volume controls,
 * and the ClipMonitor service that reads copied text aloud. Preferences are seeded under the same
 * names the app uses, the service is driven through a ServiceController, and clips are placed on
 * the system clipboard. Results are checked on the notification shadow, the dataDB table and the
 * TextToSpeech shadow. Clip handling happens off the main thread, so tests wait with waitFor for
 * an expected effect, or sleep when the expected effect is that nothing happens.
 */
package com.britevio.readot;

import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.Locale;

import static com.britevio.readot.Screens.app;
import static com.britevio.readot.Screens.engineReady;
import static com.britevio.readot.Screens.home;
import static com.britevio.readot.Screens.notificationOne;
import static com.britevio.readot.Screens.param;
import static com.britevio.readot.Screens.prefs;
import static com.britevio.readot.Screens.tap;
import static com.britevio.readot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Holds the service a test started so stopService can destroy it. A test that destroys it
     * itself sets this to null.
     */
    private ServiceController<ClipMonitor> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }



    /**
     * Counts every saved clip in the history table.
     */
    private static int historyRows() {
        try (SQLiteDatabase db = app().openOrCreateDatabase("dataDB", Context.MODE_PRIVATE, null);
             Cursor cursor = db.rawQuery("SELECT count(*) FROM text_data", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    private static void copy(String text) {
        ((ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void enableStartsTheReaderAndDisableStopsIt() {
        HomeActivity home = home();
        TextView status = home.findViewById(R.id.serviceStatus);
        Button enable = home.findViewById(R.id.enablebtn);
        Button disable = home.findViewById(R.id.disablebtn);
        assertEquals("Inactive", status.getText().toString());

        // Enabling must start ClipMonitor, show "Active" in the accent colour, swap which button
        // is enabled and store "ON" under "Rstatusx".
        tap(home, "Enable");
        assertEquals(ClipMonitor.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("Active", status.getText().toString());
        assertEquals(home.getColor(R.color.colorAccent), status.getCurrentTextColor());
        assertFalse(enable.isEnabled());
        assertTrue(disable.isEnabled());
        assertEquals("ON", prefs("Rservicex").getString("Rstatusx", null));

        // Robolectric records the start request without creating the service, so the test builds
        // and starts it to inspect its foreground notification.
        service = Robolectric.buildService(ClipMonitor.class).create().startCommand(0, 1);
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Go to Control Panel", ongoing.actions[0].title.toString());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Disabling stops the service, shows "Inactive" in the delete colour and stores "OFF".
        tap(home, "Disable");
        assertEquals(ClipMonitor.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("Inactive", status.getText().toString());
        assertEquals(home.getColor(R.color.colorDelete), status.getCurrentTextColor());
        assertTrue(enable.isEnabled());
        assertEquals("OFF", prefs("Rservicex").getString("Rstatusx", null));

        // The status is set back to "ON" first, so the "OFF" seen afterwards can only come from
        // destroying the service.
        prefs("Rservicex").edit().putString("Rstatusx", "ON").commit();
        service.destroy();
        service = null;
        assertEquals("OFF", prefs("Rservicex").getString("Rstatusx", null));
    }

    @Test
    public void copiedTextIsNotifiedSavedAndSpokenWithTheStoredVoice() throws Exception {
        prefs("Rservicex").edit().putString("Rstatusx", "ON").commit();
        // Stored speed "1.5" and pitch progress 30 must become rate 150 and pitch 60 (30 / 50 =
        // 0.6, times 100).
        prefs("Rspeedx").edit().putString("Rvaluex", "1.5").commit();
        prefs("Rfreqx").edit().putInt("Rprogressx", 30).commit();
        service = Robolectric.buildService(ClipMonitor.class).create().startCommand(0, 1);
        TextToSpeech tts = engineReady();

        // The surrounding spaces must be trimmed before the text is shown, saved and spoken.
        copy("  Hello from the clipboard ");
        waitFor(() -> shadowOf(tts).getLastSpokenText() != null);
        Notification notification = notificationOne();
        assertEquals("Hello from the clipboard", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Hello from the clipboard", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The clip notification has two actions: History opens ViewHistory, and Stop is sent back
        // to the service.
        assertEquals("History", notification.actions[0].title.toString());
        assertEquals(ViewHistory.class.getName(),
                shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Stop", notification.actions[1].title.toString());
        assertEquals("Hello from the clipboard", shadowOf(tts).getLastSpokenText());
        assertEquals(150, param(tts, "rate"));
        assertEquals(60, param(tts, "pitch"));
        assertEquals(new Locale("en_US"), shadowOf(tts).getCurrentLanguage());
        try (SQLiteDatabase db = app().openOrCreateDatabase("dataDB", Context.MODE_PRIVATE, null);
             Cursor row = db.rawQuery("SELECT text, stamp FROM text_data", null)) {
            row.moveToFirst();
            assertEquals("Hello from the clipboard", row.getString(0));
            // Stamps are stored as four-digit year, month and day, a space-dot-space separator,
            // then hours, minutes and seconds.
            assertTrue(row.getString(1).matches("\\d{4}-\\d\\d-\\d\\d \\. \\d\\d:\\d\\d:\\d\\d"));
        }

        Intent stop = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        // Delivering the Stop action's intent as a new start command must stop the engine.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void blankRepeatedOrSwitchedOffClipsAreNotRead() throws Exception {
        prefs("Rservicex").edit().putString("Rstatusx", "ON").commit();
        service = Robolectric.buildService(ClipMonitor.class).create().startCommand(0, 1);
        TextToSpeech tts = engineReady();

        copy(" \n ");
        // There is no event to wait for when nothing should happen, so the test sleeps before
        // checking that the blank clip was skipped.
        Thread.sleep(3500);
        copy("Once");
        waitFor(() -> shadowOf(tts).getSpokenTextList().size() == 1);
        // "Once" is the only clip read and saved so far.
        assertEquals(1, historyRows());

        // Copying the same text again must not be read or saved a second time.
        copy("Once");
        Thread.sleep(3500);
        // With the status switched to "OFF" in preferences, the still-running service must ignore
        // new clips.
        prefs("Rservicex").edit().putString("Rstatusx", "OFF").commit();
        copy("While off");
        Thread.sleep(3500);
        assertEquals(1, historyRows());
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void speedAndPitchAreStoredRestoredAndUsedByTest() {
        HomeActivity home = home();
        SeekBar pitch = home.findViewById(R.id.freqSeek);
        TextView band = home.findViewById(R.id.freqValue);
        assertEquals(50, pitch.getProgress());
        assertEquals("Normal", band.getText().toString());

        // Checking Fast stores the radio button's id and the speed "1.5".
        tap(home, "Fast");
        assertEquals(R.id.rdfast, prefs("Rspeedx").getInt("Rbtnx", 0));
        assertEquals("1.5", prefs("Rspeedx").getString("Rvaluex", null));

        pitch.setProgress(80);
        assertEquals("High", band.getText().toString());
        // A progress of 0 is raised to 1, which is also the stored value, so the pitch never
        // reaches zero.
        pitch.setProgress(0);
        assertEquals(1, pitch.getProgress());
        assertEquals("Low", band.getText().toString());
        assertEquals(1, prefs("Rfreqx").getInt("Rprogressx", 0));
        pitch.setProgress(30);
        assertEquals(30, prefs("Rfreqx").getInt("Rprogressx", 0));

        TextToSpeech tts = engineReady();
        // Test speaks the welcome line with the stored speed and pitch, the same 150 and 60 the
        // reader uses for these values.
        tap(home, "Test");
        assertEquals("Welcome to Readot application.", shadowOf(tts).getLastSpokenText());
        assertEquals(150, param(tts, "rate"));
        assertEquals(60, param(tts, "pitch"));

        // A fresh home screen must restore the checked speed, the seek position and its band label
        // from preferences.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(((RadioButton) again.findViewById(R.id.rdfast)).isChecked());
        assertEquals(30, ((SeekBar) again.findViewById(R.id.freqSeek)).getProgress());
        assertEquals("Low", ((TextView) again.findViewById(R.id.freqValue)).getText().toString());

        // Reset returns the pitch to 50 ("Normal") and stores it.
        tap(again, "Reset");
        assertEquals(50, ((SeekBar) again.findViewById(R.id.freqSeek)).getProgress());
        assertEquals("Normal", ((TextView) again.findViewById(R.id.freqValue)).getText().toString());
        assertEquals(50, prefs("Rfreqx").getInt("Rprogressx", 0));
    }

    @Test
    public void volumeButtonMutesOrRestoresNinetyPercent() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // With music volume at 0 when the screen opens, the button shows the silent icon.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        HomeActivity home = home();
        ImageButton volume = home.findViewById(R.id.volumeBtn);
        assertEquals(android.R.drawable.ic_lock_silent_mode, shadowOf(volume.getDrawable()).getCreatedFromResId());

        volume.performClick();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Unmuting sets 90% of the maximum, truncated: a maximum of 15 gives 15 × 0.9 = 13.5,
        // which becomes 13.
        assertEquals((int) (max * 0.9f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(android.R.drawable.ic_lock_silent_mode_off, shadowOf(volume.getDrawable()).getCreatedFromResId());
        assertEquals(home.getColor(R.color.colorAccent), ((ColorDrawable) volume.getBackground()).getColor());

        volume.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(android.R.drawable.ic_lock_silent_mode, shadowOf(volume.getDrawable()).getCreatedFromResId());
        // Muting again sets the volume to 0, restores the silent icon and paints the background
        // opaque white.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) volume.getBackground()).getColor());
    }
}
