/*
 * Drives the home screen: it restores saved speech speed and pitch into a radio group and seek
 * bar, starts and stops the ClipMonitor service, toggles the music stream volume, and speaks a
 * welcome line so the user can hear the current voice settings. onCreate binds every view, applies
 * saved values, then attaches listeners, schedules a one-off alarm on the first run and creates
 * the TextToSpeech engine. The engine reports back asynchronously to onInit, which sets the Enable
 * and Test buttons according to whether the engine and a language are usable. Settings pass
 * through SharedPreferences files: the speed and pitch listeners write them at once, while
 * speakWelcome, onInit and onResume read the saved language code back. onDestroy stops and shuts
 * down the engine and destroys the ad view.
 */
package com.britevio.readot;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * Implements OnInitListener so that the TextToSpeech created in onCreate with this activity as its
 * listener reports its initialisation result to onInit here.
 */
public class HomeActivity extends AppCompatActivity implements
        TextToSpeech.OnInitListener {
    /**
     * Created in onCreate and used by speakWelcome, onInit and onResume; onDestroy stops and shuts
     * it down.
     */
    private TextToSpeech textToSpeech;
    /**
     * Parsed with Float.parseFloat for setSpeechRate; it keeps "1" until speakWelcome replaces it
     * with the tag of a checked speed button.
     */
    String speechRate = "1";
    Button enableButton, disableButton, testButton, resetButton;
    RadioButton slowestRadio, slowRadio, normalRadio, fastRadio, fastestRadio;
    RadioGroup speedGroup;
    SeekBar freqSeekBar;
    TextView freqValueText, serviceStatusText, copyReadText, descText, statusText, adjustSpeedLabel,
            adjustFreqLabel, freqLabel, historyText, settingsText;
    ImageButton volumeButton;
    CardView historyCard;
    private AdView adView;

    /**
     * Reassigned on every scheduleAlarm call, so it only holds the service fetched by the latest
     * call.
     */
    AlarmManager alarmManager;

    // To check whether alarm is set in past or future
    public static boolean isPast(long timeInMillis) {
        // The comparison is strict, so a time equal to the current millisecond counts as not past
        // and scheduleAlarm keeps it on the same day.
        Date now = new Date();
        long systemTime = now.getTime();
        return systemTime > timeInMillis;
    }

    /**
     * Reports whether a service of the given class appears among the running services the system
     * lists, matching on the fully qualified class name. getRunningServices is deprecated, which
     * is what the suppression covers.
     */
    @SuppressWarnings("deprecation")
    private boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every entry rather than capping the list at some smaller
        // count.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {

            // Returns on the first name match; an empty list, or no match, falls through to false.
            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;

            }

        }
        return false;
    }

    /**
     * Speaks a fixed welcome sentence with the speed and pitch shown on screen right now, plus the
     * saved language, so the Test button lets the user hear the current settings.
     */
    private void speakWelcome() {
        // -1 means no speed button is checked; in that case speechRate keeps its previous value,
        // "1" at first.
        if (speedGroup.getCheckedRadioButtonId() != -1) {
            int id = speedGroup.getCheckedRadioButtonId();
            View radioButton = speedGroup.findViewById(id);
            int radioIndex = speedGroup.indexOfChild(radioButton);
            RadioButton btn = (RadioButton) speedGroup.getChildAt(radioIndex);
            // The rate comes from the checked button's tag string; a tag such as "1.5" would
            // become speech rate 1.5 below. The id, index and child lookups just resolve back to
            // the same checked button.
            speechRate = (String) btn.getTag();

        }
        textToSpeech.setSpeechRate(Float.parseFloat(speechRate));
        // Maps seek bar progress to pitch with 50 as the neutral point: progress 50 gives pitch
        // 1.0, 25 gives 0.5 and 75 gives 1.5. The seek bar listener keeps progress at 1 or more,
        // so pitch never reaches 0.
        textToSpeech.setPitch(freqSeekBar.getProgress() / 50f);

        // Set Language Preference
        SharedPreferences prefs = getSharedPreferences("Rpreferencex",
                Context.MODE_PRIVATE);
        // Falls back to the US locale string when no language code has been saved.
        String defaultLangCode = prefs.getString("Rlanguagecodex",
                Locale.US.toString());
        // The return code of setLanguage is ignored here; only a thrown exception triggers the
        // retry with the device default locale, and if that also throws the error is only logged
        // and speaking goes ahead.
        try {
            textToSpeech.setLanguage(new Locale(defaultLangCode));
        } catch (Exception e) {
            try {
                textToSpeech.setLanguage(new Locale(Locale.getDefault()
                        .toString()));
            } catch (Exception e2) {
                Log.e("Home", "None of locale worked\n" + e2);
            }
        }

        // Parameter map for the older speak overload, which takes the utterance id as a string
        // entry instead of a separate argument.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SpeakingBot");

        try {


            // Lollipop added the overload taking a Bundle and an utterance id; both branches pass
            // the same id, and QUEUE_FLUSH drops anything still queued so repeated Test presses
            // restart the sentence.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textToSpeech.speak("Welcome to Readot application.",
                        TextToSpeech.QUEUE_FLUSH, null, "SpeakingBot");
            } else {
                textToSpeech.speak("Welcome to Readot application.", TextToSpeech.QUEUE_FLUSH,
                        params);
            }
        } catch (Exception e) {
            // Any failure to speak is logged and shown as a short toast instead of being thrown
            // on.
            Log.e("Home", "Cannot speak\n" + e);
            Toast.makeText(this, "Cannot speak at the moment!",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Schedules a single wake-up broadcast to AlarmBroadcastReceiver at the given hour and minute,
     * today if that time is still ahead, otherwise tomorrow; forceNextDay pushes it to tomorrow
     * regardless. Nothing here makes the alarm repeat.
     */
    public void scheduleAlarm(Context context, int timeHour, int timeMinute,
                              boolean forceNextDay) {

        alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // A fixed request code with FLAG_UPDATE_CURRENT yields a matching PendingIntent on each
        // call, so scheduling again replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                150994, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar alarmTimeCalendar = Calendar.getInstance();

        // Starts from the current date and time and overwrites hour, minute and second; called at
        // 11:15 with 10 and 42, it gives 10:42:00 today, which is already past.
        alarmTimeCalendar.set(Calendar.HOUR_OF_DAY, timeHour);
        alarmTimeCalendar.set(Calendar.MINUTE, timeMinute);
        alarmTimeCalendar.set(Calendar.SECOND, 0);

        // If alarm is set in past i.e. its less than current time then set it to next day

        if (isPast(alarmTimeCalendar.getTimeInMillis()) || forceNextDay) {
            // Continuing the example, 10:42 today is past at 11:15, so it moves to 10:42 tomorrow;
            // Calendar rolls the month and year over when the day runs past the end of the month.
            alarmTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // Uses the most exact call each level offers: before KitKat plain set fires at the given
        // time, KitKat through Lollipop use setExact, and from Marshmallow
        // setExactAndAllowWhileIdle also fires while the device is in Doze.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTimeCalendar.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeCalendar.getTimeInMillis(), pendingIntent);
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimeCalendar.getTimeInMillis(), pendingIntent);
        }
        Log.i("Read Alarm",
                "Alarm is set for " + alarmTimeCalendar.get(Calendar.DAY_OF_MONTH)
                        + " at " + alarmTimeCalendar.get(Calendar.HOUR_OF_DAY)
                        + ":" + alarmTimeCalendar.get(Calendar.MINUTE));
    }

    /**
     * Hides the extras panel with the left_right animation and shows the expand and help panels
     * with slide_in, reversing expandLayout; onResume puts the screen back into this collapsed
     * state without animation.
     */
    public void collapseLayout(View view) {
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_right);
        findViewById(R.id.extrasLayout).setAnimation(animation1);
        findViewById(R.id.extrasLayout).setVisibility(View.GONE);
        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
        findViewById(R.id.expandLayout).setAnimation(animation2);
        findViewById(R.id.expandLayout).setVisibility(View.VISIBLE);
        Animation animation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
        findViewById(R.id.helpLayout).setAnimation(animation3);
        findViewById(R.id.helpLayout).setVisibility(View.VISIBLE);

    }

    public void expandLayout(View view) {
        // The clicked view hides itself, and it stays hidden until collapseLayout or onResume
        // makes the expand panel visible again.
        view.setVisibility(View.GONE);
        findViewById(R.id.helpLayout).setVisibility(View.GONE);
        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in);
        findViewById(R.id.extrasLayout).setAnimation(animation2);
        findViewById(R.id.extrasLayout).setVisibility(View.VISIBLE);
    }

    public void gotoHelp(View view) {
        startActivity(new Intent(HomeActivity.this, HelpActivity.class));
    }

    public void gotoPreferences(View view) {
        startActivity(new Intent(getApplicationContext(), PreferenceActivity.class));
    }

    /**
     * Order matters: views are bound before saved values are applied, and saved speed and pitch
     * are set before their listeners are attached, so restoring them does not write them straight
     * back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until this flag is stored as true, WelcomeActivity is started and this activity is
        // finished.
        SharedPreferences welcomePrefs = getSharedPreferences("Rfirstx", Context.MODE_PRIVATE);
        boolean welcomeDone = welcomePrefs.getBoolean("Rresultx", false);
        if (!welcomeDone) {
            startActivity(new Intent(HomeActivity.this, WelcomeActivity.class));
            finish();
        }
        setContentView(R.layout.activity_home);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        // A separate flag, defaulting to true, limits the initial alarm scheduling to the first
        // run; commit writes the false value synchronously before onCreate continues.
        SharedPreferences firstRunPrefs = getSharedPreferences("Risfirstx", Context.MODE_PRIVATE);
        boolean firstRun = firstRunPrefs.getBoolean("Rresultx", true);
        if (firstRun) {
            // Picks ten o'clock with a random minute from 0 to 59; nextInt returning 37 gives
            // 10:37, today if that is still ahead, else tomorrow.
            scheduleAlarm(getApplicationContext(), 10, new Random().nextInt(60), false);
            SharedPreferences.Editor editor = getSharedPreferences("Risfirstx", Context.MODE_PRIVATE).edit();
            editor.putBoolean("Rresultx", false);
            editor.commit();
        }
        // Initialisation completes asynchronously and ends in onInit, which then adjusts the
        // Enable and Test buttons.
        textToSpeech = new TextToSpeech(this, this);
        enableButton = (Button) findViewById(R.id.enablebtn);
        disableButton = (Button) findViewById(R.id.disablebtn);
        testButton = (Button) findViewById(R.id.testBtn);
        resetButton = (Button) findViewById(R.id.resetBtn);

        // getDimension already returns pixels, so the sizes are applied with COMPLEX_UNIT_PX to
        // avoid scaling them a second time.
        enableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        disableButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        testButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        resetButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        slowestRadio = (RadioButton) findViewById(R.id.rdslowest);
        slowRadio = (RadioButton) findViewById(R.id.rdslow);
        normalRadio = (RadioButton) findViewById(R.id.rdnormal);
        fastRadio = (RadioButton) findViewById(R.id.rdfast);
        fastestRadio = (RadioButton) findViewById(R.id.rdfastest);
        slowestRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        slowRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        normalRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        fastRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        fastestRadio.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        volumeButton = (ImageButton) findViewById(R.id.volumeBtn);
        speedGroup = (RadioGroup) findViewById(R.id.voiceSpeed);
        freqSeekBar = (SeekBar) findViewById(R.id.freqSeek);
        freqValueText = (TextView) findViewById(R.id.freqValue);
        serviceStatusText = (TextView) findViewById(R.id.serviceStatus);
        copyReadText = (TextView) findViewById(R.id.copyRead);
        descText = (TextView) findViewById(R.id.desc);
        statusText = (TextView) findViewById(R.id.st);
        adjustSpeedLabel = (TextView) findViewById(R.id.adjustSpeed);
        adjustFreqLabel = (TextView) findViewById(R.id.adjustFreq);
        freqLabel = (TextView) findViewById(R.id.freqtxt);
        historyText = (TextView) findViewById(R.id.history);
        settingsText = (TextView) findViewById(R.id.settings);
        freqValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        serviceStatusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        copyReadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homepage_bold));
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        adjustFreqLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homepage_bold));
        adjustSpeedLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homepage_bold));
        freqLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text));
        historyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homepage_bold));
        settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homepage_bold));
        historyCard = (CardView) findViewById(R.id.card3);

        // Advertisement
        adView = (AdView)findViewById(R.id.adView);
        // Loads a banner with a default request; onPause, onResume and onDestroy forward the
        // lifecycle to the same AdView.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        SharedPreferences speedPreference = getSharedPreferences("Rspeedx", Context.MODE_PRIVATE);
        // The stored value is the view id of the checked speed button, with the normal-speed
        // button as the default when nothing was saved.
        int speedBtnId = speedPreference.getInt("Rbtnx", R.id.rdnormal);

        // Seekbar preference
        SharedPreferences freqPreference = getSharedPreferences("Rfreqx", Context.MODE_PRIVATE);
        // A default of 50 matches the neutral pitch used in speakWelcome.
        int freqSeekValue = freqPreference.getInt("Rprogressx", 50);
        freqSeekBar.setProgress(freqSeekValue);


        // Applies the same Low, Normal and High thresholds as the seek bar listener, because that
        // listener is not attached yet when the saved progress is set.
        if (freqSeekBar.getProgress() < 50) {
            freqValueText.setText("Low");
        } else if (freqSeekBar.getProgress() > 50) {
            freqValueText.setText("High");
        } else {
            freqValueText.setText("Normal");
        }

        // If the stored id no longer resolves to a RadioButton in this layout, the cast or the
        // call on a null view throws, and the fallback checks the normal speed instead.
        try {
            RadioButton speedPref = (RadioButton) findViewById(speedBtnId);
            speedPref.setChecked(true);
        } catch (Exception e) {
            RadioButton speedPref = (RadioButton) findViewById(R.id.rdnormal);
            speedPref.setChecked(true);
        }

        // Dims the background while the finger is down and restores full opacity on every other
        // action, such as ACTION_UP or ACTION_CANCEL; the other three buttons repeat the same
        // pattern.
        enableButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    enableButton.getBackground().setAlpha(150);
                } else {
                    enableButton.getBackground().setAlpha(255);
                }
                // Returning false leaves the touch unconsumed, so the button still processes it
                // and its click listener fires.
                return false;
            }
        });

        disableButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    disableButton.getBackground().setAlpha(150);
                } else {
                    disableButton.getBackground().setAlpha(255);
                }
                return false;
            }
        });
        testButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    testButton.getBackground().setAlpha(150);
                } else {
                    testButton.getBackground().setAlpha(255);
                }
                return false;
            }
        });

        resetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    resetButton.getBackground().setAlpha(150);
                } else {
                    resetButton.getBackground().setAlpha(255);
                }
                return false;
            }
        });
        // Test only previews the voice through speakWelcome; it does not start or change the
        // service.
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakWelcome();
            }
        });

        // Stores both the checked button id, which onCreate uses to restore the selection, and
        // that button's tag as the rate value, committed synchronously on each change.
        speedGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        SharedPreferences.Editor editor = getSharedPreferences(
                                "Rspeedx", Context.MODE_PRIVATE)
                                .edit();
                        editor.putInt("Rbtnx", group.getCheckedRadioButtonId());
                        // Every speed button needs a tag; a button without one would make
                        // getTag().toString() throw here.
                        editor.putString("Rvaluex", findViewById(
                                group.getCheckedRadioButtonId()).getTag()
                                .toString());
                        editor.commit();
                    }
                });

        // Only the pitch is reset, not the speed selection.
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                freqSeekBar.setProgress(50);
                // setProgress(50) fires no change callback when progress is already 50, so the
                // label is set directly to cover that case; otherwise the listener also relabels
                // and saves 50.
                freqValueText.setText("Normal");
            }
        });

        freqSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onProgressChanged(SeekBar seek, int progress,
                                          boolean fromUser) {
                // Progress 0 is not allowed, so the pitch never becomes 0: setProgress(1)
                // re-enters this listener with 1, which labels and saves 1, and the outer call
                // then saves 1 as well because it stores seek.getProgress() rather than progress.
                if (progress <= 0) {
                    seek.setProgress(1);
                }
                if (progress < 50) {
                    freqValueText.setText("Low");
                } else if (progress > 50) {
                    freqValueText.setText("High");
                } else {
                    freqValueText.setText("Normal");
                }
                // Saved on every change, including each step of a drag, so the stored pitch
                // follows the bar without waiting for the touch to end.
                SharedPreferences.Editor editor = getSharedPreferences(
                        "Rfreqx", Context.MODE_PRIVATE)
                        .edit();
                editor.putInt("Rprogressx", seek.getProgress());
                editor.commit();
            }
        });

        // Set Volume Button Color

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The button's colour and icon show whether the music stream is muted: white with the
        // silent icon at volume 0, accent colour with the sound-on icon otherwise. Context
        // getDrawable needs Lollipop and Context getColor needs Marshmallow, hence the version
        // branches.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            volumeButton.setBackgroundColor(Color.parseColor("#ffffff"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                volumeButton.setImageDrawable(getDrawable(android.R.drawable.ic_lock_silent_mode));
            } else {
                volumeButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    volumeButton.setBackgroundColor(getColor(R.color.colorAccent));
                } else {
                    volumeButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                }
                volumeButton.setImageDrawable(getDrawable(android.R.drawable.ic_lock_silent_mode_off));
            } else {
                volumeButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                volumeButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off));
            }
        }

        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Unmuting jumps to 90 percent of the maximum, rounded down; a maximum of 15 gives
                // (int) 13.5 = 13. The volume before muting is not remembered.
                int targetVolume = (int) (maxVolume * 0.9f);
                // Toggles: volume 0 is raised to the target, any other volume is set to 0. Flags 0
                // means the system shows no volume panel and plays no sound for the change.
                if (currentVolume == 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            volumeButton.setBackgroundColor(getColor(R.color.colorAccent));
                        } else {
                            volumeButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        }
                        volumeButton.setImageDrawable(getDrawable(android.R.drawable.ic_lock_silent_mode_off));
                    } else {
                        volumeButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                        volumeButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode_off));
                    }
                } else {
                    volumeButton.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        volumeButton.setImageDrawable(getDrawable(android.R.drawable.ic_lock_silent_mode));
                    } else {
                        volumeButton.setImageDrawable(getResources().getDrawable(android.R.drawable.ic_lock_silent_mode));
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                }
            }
        });

        // The initial button states come from whether ClipMonitor is running right now, not from
        // the saved ON or OFF string; onInit can later change Enable again.
        if (!isServiceRunning(ClipMonitor.class)) {
            enableButton.setEnabled(true);
            disableButton.setEnabled(false);
            serviceStatusText.setText("Inactive");
            serviceStatusText.setTextColor(getResources().getColor(R.color.colorDelete));
        } else {
            enableButton.setEnabled(false);
            disableButton.setEnabled(true);
            serviceStatusText.setText("Active");
            serviceStatusText.setTextColor(getResources().getColor(R.color.colorAccent));
        }

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getBaseContext(), ClipMonitor.class);
                // startService returns null when no matching service is found; that case is only
                // logged, and the buttons and status switch to Active either way.
                if (startService(intent) == null) {
                    Log.e("ServiceHome", "Can't start service " + ClipMonitor.class.getName());
                }
                enableButton.setEnabled(false);
                disableButton.setEnabled(true);
                serviceStatusText.setText("Active");
                serviceStatusText.setTextColor(getResources().getColor(R.color.colorAccent));
                // Records ON in its own preferences file, committed synchronously; the disable
                // handler writes OFF under the same key.
                SharedPreferences.Editor editor = getSharedPreferences("Rservicex", Context.MODE_PRIVATE).edit();
                editor.putString("Rstatusx", "ON");
                editor.commit();

            }
        });

        disableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ClipMonitor.class);
                // The return value of stopService is not checked; the buttons and status switch to
                // Inactive and OFF is stored, mirroring the enable handler.
                stopService(intent);
                enableButton.setEnabled(true);
                disableButton.setEnabled(false);
                serviceStatusText.setText("Inactive");
                serviceStatusText.setTextColor(getResources().getColor(R.color.colorDelete));
                SharedPreferences.Editor editor = getSharedPreferences("Rservicex", Context.MODE_PRIVATE).edit();
                editor.putString("Rstatusx", "OFF");
                editor.commit();
            }
        });

        // Tapping the history card opens ViewHistory.
        historyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ViewHistory.class));
            }
        });
    }

    // Shutdown TTS
    @Override
    public void onDestroy() {

        // stop halts any utterance in progress before shutdown releases the engine; the null
        // checks cover the case where these fields were never assigned.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();

    }

    // TTS onInit method
    @Override
    public void onInit(int status) {

        // Starts at 0 so a successful language change counts as supported; when both locales throw
        // it becomes -1, the value of TextToSpeech.LANG_MISSING_DATA, which leads to the install
        // prompt below.
        int result = 0;

        try {

            if (status == TextToSpeech.SUCCESS) {
                // Apply the saved language preference
                SharedPreferences prefs = getSharedPreferences("Rpreferencex", Context.MODE_PRIVATE);
                String defaultLangCode = prefs.getString("Rlanguagecodex", Locale.US.toString());
                try {
                    result = textToSpeech.setLanguage(new Locale(defaultLangCode));
                } catch (Exception e) {
                    try {
                        result = textToSpeech.setLanguage(new Locale(Locale.getDefault().toString()));
                    } catch (Exception e2) {
                        Log.e("Home", "None of locale worked\n" + e2);
                        result = -1;
                    }
                }


                // A missing or unsupported language leads to a prompt to install voice data, and
                // the Enable and Test states set earlier are left unchanged.
                if (result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    try {
                        Toast.makeText(this, "Kindly install the preferred language from TTS", Toast.LENGTH_LONG).show();
                        // Opens the engine's voice data installer; if no activity can handle that
                        // action, startActivity throws and an explanatory dialog is shown instead.
                        Intent intent = new Intent();
                        intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        startActivity(intent);
                    } catch (Exception e) {
                        AlertDialog dialog = new AlertDialog.Builder(this).create();
                        dialog.setTitle("Google TTS not Installed");
                        dialog.setMessage("Kindly install Google TTS to enjoy this App.");
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    Log.e("TTS", "This Language is not supported");

                } else {
                    // Enable stays off while the reader runs, as Disable's state shows.
                    enableButton.setEnabled(!disableButton.isEnabled());
                    testButton.setEnabled(true);
                    enableButton.getBackground().setAlpha(255);
                    testButton.getBackground().setAlpha(255);
                }

            } else {
                // When the engine fails to start, Enable and Test are disabled and dimmed; Disable
                // is not touched, so a running service can still be stopped.
                enableButton.setEnabled(false);
                testButton.setEnabled(false);
                enableButton.getBackground().setAlpha(150);
                testButton.getBackground().setAlpha(150);
                Log.e("TTS", "Initilization Failed!");
            }
        } catch (Exception e) {
            // Anything thrown while applying the language or updating the buttons is logged and
            // swallowed so initialisation never crashes the screen.
            Log.e("Home", "" + e);
        }

    }

    @Override
    protected void onPause() {
        // The ad pauses before super.onPause, and onResume resumes it after super.onResume, giving
        // a mirrored order.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each time the screen comes back, the panels reset to the collapsed state and the saved
        // language is applied again, so a language saved while away takes effect here.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        findViewById(R.id.extrasLayout).setVisibility(View.GONE);
        findViewById(R.id.expandLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.helpLayout).setVisibility(View.VISIBLE);

        // Apply the saved language preference
        SharedPreferences prefs = getSharedPreferences("Rpreferencex", Context.MODE_PRIVATE);
        String defaultLangCode = prefs.getString("Rlanguagecodex", Locale.US.toString());
        // Same fallback as speakWelcome: the saved locale first, then the device default, and a
        // log entry if both throw.
        try {
            textToSpeech.setLanguage(new Locale(defaultLangCode));
        } catch (Exception e) {
            try {
                textToSpeech.setLanguage(new Locale(Locale.getDefault().toString()));
            } catch (Exception e2) {
                Log.e("Home", "None of locale worked\n" + e2);
            }
        }
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Opens this app's store listing through the market scheme and falls back to the web address
     * when no installed app handles that scheme.
     */
    public void rateUs(View view) {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack once left, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Builds a plain-text share message that ends with this app's store link, with "Readot" as the
     * subject.
     */
    public void shareApp(View view) {
        String shareBody = "Your friend is now using \'Readot\' App and enjoying hassle FREE automated text reading on android phone."
                + "\n\nDownload *Readot* Now: http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Readot");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Wrapping the intent in a chooser makes the system show the target picker on every share
        // instead of reusing a default app.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
    }
}
