/*
 * Runs as a foreground service that polls the clipboard on a background thread every three
 * seconds. While the shared speaking status reads ON, it reads each new text clip aloud with the
 * text-to-speech engine, posts a notification for it and stores it with a timestamp in a private
 * SQLite table. onCreate opens the database, starts the engine asynchronously and only then starts
 * the watcher thread, and onInit sets the first language once the engine is ready. A Stop tap on a
 * clip notification sends a start command that only halts speech. onDestroy marks the status OFF
 * and stops the watcher, which then closes the database itself.
 */
package com.britevio.readot;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Implements OnInitListener so the engine created in onCreate calls back onInit on this service
 * once it is ready; rate and pitch are applied per clip instead.
 */
public class ClipMonitor extends Service implements TextToSpeech.OnInitListener {
    //The clipboardManager gives access to the ClipBoard Services
    private ClipboardManager clipboardManager;
    //The clipboard Monitor keeps monitoring if a text clip is selected or not.
    private ClipboardWatcher monitorThread = new ClipboardWatcher();
    NotificationManager notificationManager;
    int notificationCode = 159;
    //The text-to-speech engine
    private TextToSpeech tts;
    //Holds the base context for services
    private Context baseContext;
    String text = "";
    /**
     * Opened in onCreate and closed by the watcher thread when its loop ends; the watcher is the
     * only code here that writes rows to it.
     */
    private SQLiteDatabase database;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only through start
        // commands.
        return null;
    }

    //This method gets the current date and time
    public static String currentTimestamp() {
        // stamp stays null if formatting throws, so callers get null instead of an exception.
        String stamp = null;
        try {
            // Year-month-day, a spaced dot, then 24-hour hour:minute:second, in the default locale
            // and time zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd . HH:mm:ss");
            Date date = new Date();
            stamp = dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stamp;
    }

    //Create Database
    protected void createDatabase() {
        // MODE_PRIVATE keeps the file in this app's storage; IF NOT EXISTS lets every service
        // start reuse the table and keep clips saved earlier, and id is generated on insert, so
        // inserts name only text and stamp.
        database = openOrCreateDatabase("dataDB", Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS text_data(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,text TEXT,stamp VARCHAR);");
    }

    @Override
    public void onCreate() {
        // Engine creation returns at once and onInit is called later, so the engine may not be
        // ready for the first clips; each spoken clip re-applies the language itself.
        tts = new TextToSpeech(this, this);
        // The database must exist before the watcher starts, since each spoken clip inserts a row.
        createDatabase();
        // The request code is the current time truncated to int, and FLAG_UPDATE_CURRENT keeps the
        // latest extras for that code; both the action button and a tap on the notification open
        // HomeActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(android.R.drawable.button_onoff_indicator_on, "Go to Control Panel", contentIntent).build();
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.logo_outline_small)
                .setContentTitle("Readot")
                .addAction(action)
                .setContentText("Click here to go to Readot panel");
        nBuilder.setContentIntent(contentIntent);
        Notification notification = nBuilder.build();
        // Ongoing and no-clear flags keep the service notification from being swiped or cleared
        // away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Foreground id 1509 differs from the id 1 used for clip notifications, so a clip
        // notification never replaces this one.
        startForeground(1509, notification);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replacing the clip with an empty plain-text one means whatever was copied before the
        // service started is not read out, because the watcher skips empty text.
        clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        // Started last, once the clipboard manager and database it reads are set.
        monitorThread.start();
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        // Writes OFF to the same preference the watcher checks before speaking; commit saves it
        // synchronously before the service goes away.
        SharedPreferences prefs = getSharedPreferences("Rservicex", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Rstatusx", "OFF");
        editor.commit();
        stopForeground(true);
        // The watcher closes the database itself once its loop exits, so onDestroy does not close
        // it.
        monitorThread.stopMonitor();
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        try {
            if (status == TextToSpeech.SUCCESS) {
                SharedPreferences prefs = getSharedPreferences("Rpreferencex", MODE_PRIVATE);
                // With nothing saved the default is Locale.US.toString(), i.e. en_US, and the
                // whole code string is passed to the Locale constructor as the language.
                String codeL = prefs.getString("Rlanguagecodex", Locale.US.toString());

                int result = 0;
                try {
                    // If the saved locale throws, the device default is tried; if that also
                    // throws, result becomes -1 and the failure is only logged.
                    result = tts.setLanguage(new Locale(codeL));
                } catch (Exception eL) {
                    try {
                        result = tts.setLanguage(new Locale(Locale.getDefault().toString()));
                    } catch (Exception eL2) {
                        result = -1;
                        Log.e("Clip", "None of locale worked\n" + eL2);
                    }
                }
                // setLanguage reports unusable languages through its return value rather than by
                // throwing, so both codes are checked; the engine stays usable either way.
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported");
                }
            } else {
                Log.e("TTS", "Initilization Failed!");
            }
        } catch (Exception e) {
            Log.e("Clip", "" + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        baseContext = getBaseContext();
        // A command with stop=true, sent by a clip notification's Stop action or body tap, halts
        // current speech but leaves the service and watcher running.
        boolean mustStop = intent.getBooleanExtra("stop", false);
        if (mustStop) {
            tts.stop();
        }
        // NOT_STICKY: if the system kills the service, it is not recreated until something starts
        // it again.
        return START_NOT_STICKY;
    }

    /**
     * In order to monitor the clipboard for new changes we are using a separate Thread which runs
     * in the background and checks the clipboard regularly for changes.
     */
    private class ClipboardWatcher extends Thread {

        /**
         * volatile because stopMonitor writes it on the main thread while run reads it on this
         * thread.
         */
        private volatile boolean running = false;
        /**
         * Trimmed text of the last clip seen; starts null so the first non-empty clip counts as
         * new.
         */
        private String lastText = null;

        public ClipboardWatcher() {
            super("ClipboardMonitor");
        }

        private void checkClipboard() {
            if (clipboardManager.hasText()) {
                CharSequence currentTextLine = clipboardManager.getText();
                // Comparison uses trimmed text, so copying "hello" and then "hello " counts as the
                // same clip and is not spoken twice.
                String newTextLine = currentTextLine.toString().trim();
                // Check if the text clip has changed
                if (!newTextLine.equals(lastText)) {
                    //Skip empty text
                    if (!newTextLine.trim().equalsIgnoreCase("")) {
                        if (newTextLine.trim().equals(null)) {
                        } else {
                            Log.i("ClipboardMonitor", "detect new text clip: " + newTextLine);
                            // lastText is updated even while speaking is OFF, so a clip copied
                            // then is not spoken later when the status turns ON unless it changes.
                            lastText = newTextLine;

                            //Get Status of Speaking
                            SharedPreferences servicePref = getSharedPreferences("Rservicex", MODE_PRIVATE);
                            // Re-read on every new clip, so switching speaking on or off takes
                            // effect at the next check without restarting the service.
                            String speakingStatus = servicePref.getString("Rstatusx", "OFF");

                            if (speakingStatus.equals("ON")) {
                                Log.e("ClipMonitorW", "Working");
                                //Create Notification on New Copy
                                //Create codes for notifications
                                int uCode = (int) System.currentTimeMillis();
                                //Put History Code
                                Intent notificationIntent = new Intent(ClipMonitor.this, ViewHistory.class);
                                // uCode gives each clip its own request code; History opens
                                // ViewHistory, while the Stop PendingIntent sends this service a
                                // start command with stop=true.
                                PendingIntent contentIntent = PendingIntent.getActivity(ClipMonitor.this, uCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                Intent intent = new Intent(ClipMonitor.this, ClipMonitor.class);
                                intent.putExtra("stop", true);
                                PendingIntent stopIntent = PendingIntent.getService(ClipMonitor.this, uCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                NotificationCompat.Action historyAction = new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_recent_history, "History", contentIntent).build();
                                NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(android.R.drawable.checkbox_off_background, "Stop", stopIntent).build();
                                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                                style.bigText(newTextLine);
                                style.setBigContentTitle("Readot");
                                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ClipMonitor.this);
                                mBuilder.setSmallIcon(R.drawable.logo_outline_small)
                                        .setContentTitle("Readot").setContentText(newTextLine).setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true).setDefaults(Notification.DEFAULT_VIBRATE).setDefaults(Notification.DEFAULT_LIGHTS).setPriority(Notification.PRIORITY_MAX).addAction(historyAction).addAction(stopAction)
                                        .setStyle(style);
                                // Tapping the notification body also stops speech rather than
                                // opening a screen.
                                mBuilder.setContentIntent(stopIntent);
                                // Id 1 means each new clip notification replaces the previous one,
                                // and auto-cancel removes it once tapped.
                                notificationManager.notify(1, mBuilder.build());
                                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);

                                // Bound parameters store the clip text as-is, quotes included,
                                // beside its timestamp; the generated id orders rows by insertion.
                                SQLiteStatement stmt = database.compileStatement("INSERT INTO text_data (text,stamp) VALUES(?,?);");
                                stmt.bindString(1, newTextLine);
                                stmt.bindString(2, currentTimestamp());
                                stmt.executeInsert();

                        //Get Speed Value
                                SharedPreferences speedPref = getSharedPreferences("Rspeedx", MODE_PRIVATE);
                                // Speed is stored as a string and parsed to a float rate; the
                                // default "1" is the engine's normal rate.
                                String speed = speedPref.getString("Rvaluex", "1");
                                tts.setSpeechRate(Float.parseFloat(speed));
                        //Get Frequency Value
                                SharedPreferences frequencyPref = getSharedPreferences("Rfreqx", MODE_PRIVATE);
                                int freq = frequencyPref.getInt("Rprogressx", 50);
                                // Progress is divided by 50, so the default 50 gives pitch 1.0,
                                // 100 gives 2.0 and 25 gives 0.5.
                                tts.setPitch(freq / 50f);
                        //Get Language Properties
                                SharedPreferences prefs = getSharedPreferences("Rpreferencex", MODE_PRIVATE);
                                // Rate, pitch and language are re-read for every clip, so settings
                                // saved elsewhere apply to the next spoken clip.
                                String codeL = prefs.getString("Rlanguagecodex", Locale.US.toString());

                                // Same fallback as onInit, but the return value is not checked
                                // here.
                                try {
                                    tts.setLanguage(new Locale(codeL));
                                } catch (Exception eL) {
                                    try {
                                        tts.setLanguage(new Locale(Locale.getDefault().toString()));
                                    } catch (Exception eL2) {
                                        Log.e("Home", "None of locale worked\n" + eL2);
                                    }
                                }
                        //Now Speak Out
                                HashMap<String, String> params = new HashMap<String, String>();
                                // Utterance id used by the pre-Lollipop call, which takes it
                                // inside this map.
                                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SpeakingBot");
                                try {
                                    // QUEUE_FLUSH drops anything still being spoken, so a new clip
                                    // cuts off the previous one; the four-argument speak exists
                                    // only from Lollipop, hence the version branch.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        tts.speak(newTextLine, TextToSpeech.QUEUE_FLUSH, null, "SpeakingBot");
                                    } else {
                                        tts.speak(newTextLine, TextToSpeech.QUEUE_FLUSH, params);
                                    }
                                } catch (Exception e) {
                                    Log.e("Clip", "Cannot speak\n" + e);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Called from onDestroy on the main thread; the interrupt wakes the sleep so the loop sees
         * the cleared flag without waiting out the pause.
         */
        public void stopMonitor() {
            running = false;
            this.interrupt();
        }

        @Override
        public void run() {
            // Set when the thread starts, so the loop runs until stopMonitor clears it.
            running = true;
            while (running) {
                checkClipboard();
                try {
                    // With a three-second pause a copy is noticed within about three seconds, and
                    // a clip changed and changed back within one pause is never seen; an interrupt
                    // only ends the sleep early.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
            }
            // Closed here, after the last check, so no check runs on a closed database.
            database.close();
        }
    }
}
