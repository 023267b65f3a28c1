package com.britevio.readot;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The tests' hands on the phone: taps, its main loop, and what the app stored and started. */
final class Screens {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void idle() {
        // Runs every task queued on the main thread, including callbacks posted from the app's
        // background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Taps the shown view that reads the given text, as a user would. */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view reads " + text, view);
        view.performClick();
        idle();
    }

    /**
     * Depth-first, skipping hidden subtrees, and returns the first view whose whole text equals
     * the given text.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares characters only, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main loop until the condition holds, for work done on the app's own threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives background work up to 8 seconds, running the main loop every 50 ms so results
        // posted to it arrive.
        for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    /** Home, opened after the welcome slides were seen. */
    static HomeActivity home() {
        // Marks the welcome slides as seen, so Home opens directly.
        prefs("Rfirstx").edit().putBoolean("Rresultx", true).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The phone's engine, knowing US English, reports that it is ready. */
    static TextToSpeech engineReady() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // The app asks for new Locale("en_US"), which is a different locale from Locale.US, so
        // both are registered.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en_US"));
        // Must follow the app's own creation of its engine, since it takes the most recent
        // instance.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Calls the app's init listener by hand, because the shadow never reports readiness on its
        // own.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** What the engine is asked for: rate and pitch times 100. */
    static int param(TextToSpeech tts, String key) {
        // Reads the engine's private parameter bundle: speed 1.5 is stored as rate 150.
        return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(key);
    }

    /** The notification the app posts under id 1: a read clip, the greeting or a saved audio. */
    static Notification notificationOne() {
        // Every one of these notifications shares id 1, so each new post replaces the one before.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }
}
