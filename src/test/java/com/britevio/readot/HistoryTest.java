/*
 * Robolectric tests of the history screen, ViewHistory. Each test seeds the dataDB text_data table
 * directly, opens the activity, and drives its list, search box, row buttons and dialogs. Results
 * are read back from the laid-out ListView, the table, toasts, dialogs, the TextToSpeech shadow
 * and started intents. Row views exist only after row forces a layout. Work the screen does off
 * the main thread is awaited with waitFor, and posted work is flushed with idle.
 */
package com.britevio.readot;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.britevio.readot.Screens.app;
import static com.britevio.readot.Screens.engineReady;
import static com.britevio.readot.Screens.idle;
import static com.britevio.readot.Screens.nextStarted;
import static com.britevio.readot.Screens.notificationOne;
import static com.britevio.readot.Screens.param;
import static com.britevio.readot.Screens.prefs;
import static com.britevio.readot.Screens.tap;
import static com.britevio.readot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Saves rows as the reader service does, oldest first. */
    private static void saved(String... textAndStamp) {
        // The arguments come in text, stamp pairs, so their count must be even. Each insert gets
        // the next AUTOINCREMENT id, so id order is argument order.
        try (SQLiteDatabase db = app().openOrCreateDatabase("dataDB", Context.MODE_PRIVATE, null)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS text_data(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,text TEXT,stamp VARCHAR);");
            for (int i = 0; i < textAndStamp.length; i += 2) {
                db.execSQL("INSERT INTO text_data (text,stamp) VALUES(?,?)", new Object[]{textAndStamp[i], textAndStamp[i + 1]});
            }
        }
    }

    /**
     * Returns the stored texts in id order, that is insertion order, whatever order the screen
     * shows them in.
     */
    private static List<String> table() {
        List<String> texts = new ArrayList<>();
        try (SQLiteDatabase db = app().openOrCreateDatabase("dataDB", Context.MODE_PRIVATE, null);
             Cursor cursor = db.rawQuery("SELECT text FROM text_data order by id", null)) {
            while (cursor.moveToNext()) {
                texts.add(cursor.getString(0));
            }
        }
        return texts;
    }

    private static ViewHistory open() {
        return Robolectric.buildActivity(ViewHistory.class).setup().get();
    }

    /**
     * ListView builds its child rows only during measure and layout, so this lays the list out at
     * a fixed 480 × 800 before reading a child. Repeating that on every call makes the result
     * follow the adapter's latest data. A position past the last built row returns null.
     */
    private static View row(ViewHistory history, int position) {
        ListView list = history.findViewById(R.id.historyItems);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static List<String> shownTexts(ViewHistory history) {
        List<String> texts = new ArrayList<>();
        ListView list = history.findViewById(R.id.historyItems);
        // Stops at the first missing row. A hidden list counts as showing nothing, so a GONE list
        // yields an empty result.
        for (int i = 0; list.isShown() && row(history, i) != null; i++) {
            texts.add(((TextView) row(history, i).findViewById(R.id.dataText)).getText().toString());
        }
        return texts;
    }

    private static int resourceOf(View image) {
        // Robolectric records the resource id a drawable was created from, which tells which icon
        // an ImageView currently shows.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void search(ViewHistory history, String query) {
        ((android.widget.SearchView) history.findViewById(R.id.searchHistory)).setQuery(query, false);
        idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listShowsNewestFirstAndSearchFiltersTextOrStampInAnyCase() {
        // The rows are saved oldest first and must be shown newest first.
        saved("First note", "2026-01-01 . 09:00:00", "Second Note", "2026-01-02 . 10:00:00", "third thing", "2026-01-03 . 11:00:00");
        ViewHistory history = open();
        assertEquals(List.of("third thing", "Second Note", "First note"), shownTexts(history));
        assertEquals("2026-01-03 . 11:00:00", ((TextView) row(history, 0).findViewById(R.id.stampValue)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.noItems).getVisibility());

        history.findViewById(R.id.searchTop).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.search_layout).getVisibility());
        // The match ignores case, so "NOTE" keeps both rows ending in Note/note. In "Second Note"
        // the one highlight covers "Note": "Second " is 7 characters, so the span runs from 7 to 7
        // + 4 = 11.
        search(history, "NOTE");
        assertEquals(List.of("Second Note", "First note"), shownTexts(history));
        Spanned text = (Spanned) ((TextView) row(history, 0).findViewById(R.id.dataText)).getText();
        ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(7, text.getSpanStart(marks[0]));
        assertEquals(11, text.getSpanEnd(marks[0]));

        // Stamps are searched too. In a stamp, the four-digit year and dash take 5 characters, so
        // the "01-03" highlight starts at 5.
        search(history, "01-03");
        assertEquals(List.of("third thing"), shownTexts(history));
        Spanned stamp = (Spanned) ((TextView) row(history, 0).findViewById(R.id.stampValue)).getText();
        assertEquals(5, stamp.getSpanStart(stamp.getSpans(0, stamp.length(), ForegroundColorSpan.class)[0]));

        // With no match, the empty message replaces the list and the delete-all button is hidden,
        // as for an empty table.
        search(history, "nothing like it");
        assertEquals(View.VISIBLE, history.findViewById(R.id.noItems).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.historyItems).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.deleteAllBtn).getVisibility());

        // Clearing the query restores all three rows.
        search(history, "");
        assertEquals(3, shownTexts(history).size());
    }

    @Test
    public void emptyHistoryShowsItsMessageAndNoDeleteAll() {
        ViewHistory history = open();
        assertEquals(View.VISIBLE, history.findViewById(R.id.noItems).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.historyItems).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.deleteAllBtn).getVisibility());
    }

    @Test
    public void rowMenuOpensAndClosesWithItsIcon() {
        // Each row's menu icon toggles its menu between GONE and VISIBLE, and swaps the icon
        // between the plus and minus images.
        saved("Only row", "2026-01-01 . 09:00:00");
        ViewHistory history = open();
        View menuButton = row(history, 0).findViewById(R.id.rowMenu);
        View menu = row(history, 0).findViewById(R.id.menuLayout);
        assertEquals(View.GONE, menu.getVisibility());
        menuButton.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(R.drawable.minus_history, resourceOf(menuButton));
        menuButton.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(R.drawable.plus_history, resourceOf(menuButton));
    }

    @Test
    public void playSpeaksTheRowWithTheStoredVoiceAndASecondTapStops() {
        saved("Then me", "2026-01-01 . 08:00:00", "Read me aloud", "2026-01-01 . 09:00:00");
        // The stored speed "0.5" and pitch progress 75 must become rate 50 and pitch 150 in
        // param's times-100 units, so pitch is progress / 50 (75 / 50 = 1.5).
        prefs("Rspeedx").edit().putString("Rvaluex", "0.5").commit();
        prefs("Rfreqx").edit().putInt("Rprogressx", 75).commit();
        ViewHistory history = open();
        TextToSpeech tts = engineReady();
        View play = row(history, 0).findViewById(R.id.play);

        play.performClick();
        assertEquals("Read me aloud", shadowOf(tts).getLastSpokenText());
        assertEquals(50, param(tts, "rate"));
        assertEquals(150, param(tts, "pitch"));
        // The expected language is the Locale built from the single string "en_US", one of the two
        // that engineReady made available.
        assertEquals(new Locale("en_US"), shadowOf(tts).getCurrentLanguage());
        // While speaking, the play icon becomes the stop image, and a second tap stops the engine
        // and restores it.
        assertEquals(R.drawable.movie_stop, resourceOf(play));
        play.performClick();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(R.drawable.movie, resourceOf(play));

        play.performClick();
        assertEquals(R.drawable.movie_stop, resourceOf(play));
        // Once the main loop runs its pending work, the icon goes back to the play image with no
        // tap.
        idle();
        assertEquals(R.drawable.movie, resourceOf(play));
        // Row 1 is the older clip, so its play button must speak that row's own text.
        row(history, 1).findViewById(R.id.play).performClick();
        assertEquals("Then me", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void deleteAsksThenRemovesTheTappedRowEvenWhileFiltered() {
        saved("keep me", "2026-01-01 . 09:00:00", "drop me", "2026-01-02 . 09:00:00", "me too", "2026-01-03 . 09:00:00");
        ViewHistory history = open();
        row(history, 0).findViewById(R.id.deletebtn).performClick();
        // Cancelling the confirmation must leave all three rows stored.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, table().size());

        history.findViewById(R.id.searchTop).performClick();
        // With the filter on, position 0 holds "drop me", not the newest row. The deletion must
        // remove that exact stored row.
        search(history, "DROP");
        row(history, 0).findViewById(R.id.deletebtn).performClick();
        assertEquals("Do you really want to delete ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        assertEquals(List.of("keep me", "me too"), table());
        // After the delete, the list shows both remaining rows newest first, so the "DROP" filter
        // no longer narrows it.
        assertEquals(List.of("me too", "keep me"), shownTexts(history));
        assertEquals("Item deleted Successfully !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAllAsksThenEmptiesTheTableInTheBackground() throws Exception {
        saved("one", "2026-01-01 . 09:00:00", "two", "2026-01-02 . 09:00:00");
        ViewHistory history = open();
        // The button is found by its visible label, as a user would find it.
        tap(history, "Delete All");
        confirm();
        // Confirming shows a ProgressDialog while the table is emptied off the main thread. This
        // is why the test waits for the empty message instead of asserting at once.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> history.findViewById(R.id.noItems).getVisibility() == View.VISIBLE);
        assertTrue(table().isEmpty());
        // When the deletion finishes, the progress dialog is dismissed and delete-all is hidden
        // again.
        assertFalse(progress.isShowing());
        assertEquals(View.GONE, history.findViewById(R.id.deleteAllBtn).getVisibility());
        assertEquals("Deleted all items Successfully !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheRowWithTheSignOffThroughTheChooser() {
        saved("Worth sharing", "2026-01-01 . 09:00:00");
        ViewHistory history = open();
        row(history, 0).findViewById(R.id.sharebtn).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the row text, a blank line, then the sign-off line.
        assertEquals("Worth sharing\n\n-Shared via Readot App", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveAudioWritesAWavAndNotifiesWhenTheEngineIsDoneOrFailed() throws Exception {
        saved("Save  this\n\n text", "2026-01-01 . 09:00:00");
        // Saving needs both the storage permission and mounted external storage. The next test
        // covers each missing case.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ViewHistory history = open();
        TextToSpeech tts = engineReady();
        // The engine reports at once, before the task is back on the main thread.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        row(history, 0).findViewById(R.id.rowMenu).performClick();
        row(history, 0).findViewById(R.id.saveFileLayout).performClick();
        assertEquals("Saving audio file...", ShadowToast.getTextOfLatestToast());
        // The progress dialog stays up until the engine's result is handled, so the test waits for
        // it to close.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        waitFor(() -> !progress.isShowing());
        File wav = shadowOf(tts).getLastSynthesizeToFile();
        // The WAV goes in Readot/Audio under external storage, named "Readot-" plus digits.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Readot/Audio"), wav.getParentFile());
        assertTrue(wav.getName().matches("Readot-\\d+\\.wav"));
        // The test reads the text back from the file. Each run of spaces and line breaks in the
        // saved row must have become one space: "Save  this\n\n text" becomes "Save this text".
        assertEquals("Save this text", Files.readString(wav.toPath()).trim());
        assertEquals("Saved Audio Successfully!", ShadowToast.getTextOfLatestToast());
        // On success the audio notification uses id 1 and carries the file name as its text.
        Notification saved = notificationOne();
        assertEquals("Audio Saved", saved.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(wav.getName(), saved.extras.getString(Notification.EXTRA_TEXT));

        // An engine error must still close the progress dialog and report failure with a toast.
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        row(history, 0).findViewById(R.id.saveFileLayout).performClick();
        Dialog failing = ShadowDialog.getLatestDialog();
        waitFor(() -> !failing.isShowing());
        assertEquals("Something went wrong while saving audio!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAudioAsksForThePermissionOrReportsUnmountedStorage() {
        saved("Not yet", "2026-01-01 . 09:00:00");
        ViewHistory history = open();
        // Without the permission, the screen shows a toast and asks for WRITE_EXTERNAL_STORAGE
        // instead of saving.
        row(history, 0).findViewById(R.id.saveFileLayout).performClick();
        assertEquals("Your phone did not allow to create a folder to save audio.", ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(history).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        row(history, 0).findViewById(R.id.saveFileLayout).performClick();
        assertEquals("The storage is not available to save the file.", ShadowToast.getTextOfLatestToast());
        // engineReady was not called here, so the last created engine is fetched directly. It must
        // never have been asked to write a file.
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSynthesizeToFile());
    }
}
