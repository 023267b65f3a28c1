/*
 * Settings screen: it shows whether the clipboard holds text and which speech language is chosen,
 * and it offers actions that reopen the welcome slides, open the TTS install or system TTS
 * screens, rate the app and share it. The public methods that take a View have the shape of view
 * click handlers. onCreate reads the saved language from the Rpreferencex preferences and applies
 * it to a TextToSpeech engine, which pickLang later queries and updates. pickLang writes the same
 * Rlanguagenamex and Rlanguagecodex keys back. The banner ad pauses and resumes with the activity,
 * and onDestroy shuts down both the engine and the ad.
 */
package com.britevio.readot;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreferenceActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    TextView clipboardText,currentLangText,settingsText,ttsText,langText,rateText,shareText,aboutText;

    ClipboardManager clipboardManager;

    /**
     * Created in onCreate with this activity as its init listener, so pickLang can only use it
     * after onCreate.
     */
    private TextToSpeech tts;

    private AdView adView;
    /**
     * Refilled on each pickLang call. The dialog's click handler indexes it with the chosen row,
     * so it must keep the same order as the labels shown.
     */
    List<Locale> locales = new ArrayList<>();

    /**
     * Sets Rresultx in Rfirstx to false, which is the flag WelcomeActivity checks, so the slides
     * are shown instead of skipped. commit writes before it returns, so the flag is stored before
     * WelcomeActivity reads it.
     */
    public void aboutApp(View view)
    {
        String PREF_NAME="Rfirstx";

        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("Rresultx", false);
        editor.commit();

        Intent i = new Intent(this, WelcomeActivity.class);
        startActivity(i);
        finish();
    }
    public void checkTts(View view)
    {
        // If no activity handles the install-data action, startActivity throws and the dialog
        // below is shown instead.
        try {
            Intent intent = new Intent();
            intent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(intent);
        } catch (Exception x) {
            AlertDialog alertDialog= new AlertDialog.Builder(PreferenceActivity.this).create();
            alertDialog.setTitle("Google TTS not Installed");
            alertDialog.setMessage("Kindly install Google TTS to enjoy this App.");
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }
    public void clearClipboard(View view)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(PreferenceActivity.this);
        dialog.setTitle("Clear Clipboard")
                .setMessage("Do you really want to clear clipboard ?")
                .setIcon(android.R.drawable.ic_menu_delete)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing means replacing the primary clip with an empty plain-text clip.
                        // The status line is then recomputed the same way onCreate does it.
                        ClipData clip = ClipData.newPlainText("", "");
                        clipboardManager.setPrimaryClip(clip);
                        Toast.makeText(PreferenceActivity.this,"Clipboard cleared Successfully",Toast.LENGTH_LONG).show();


                        if (clipboardManager.hasText()) {

                            // Text that is empty after trimming counts as empty, so a clip of only
                            // spaces is reported as empty.
                            if (clipboardManager.getText().toString().trim().equalsIgnoreCase("") || clipboardManager.getText().toString().trim().equals(null)) {

                                clipboardText.setText("Currently the clipboard is empty");
                            } else {
                                clipboardText.setText("There is some text in the clipboard");
                            }

                        } else {

                            clipboardText.setText("Currently the clipboard is empty");
                        }
                    }
                }).setNegativeButton("No", null).show();
    }
    public void goBack(View view)
    {
        finish();
    }
    public void gotoSetting(View view)
    {
        try {

            // From Ice Cream Sandwich the TTS settings are opened by action name; before that, by
            // naming the settings component. If neither is found, the catch shows a hint instead.
            startActivity(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                            ? new Intent().setAction("com.android.settings.TTS_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            : new Intent().addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName("com.android.settings", "com.android.settings.TextToSpeechSettings")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e)
        {
            Log.e("PrefEx",""+e);

            Toast.makeText(PreferenceActivity.this,"Your phone is not letting the app to go to settings.\n\nKindly go to language and input in settings.",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        clipboardText =(TextView) findViewById(R.id.clipboardText);
        currentLangText =(TextView) findViewById(R.id.currentLang);
        settingsText =(TextView) findViewById(R.id.settings);
        ttsText =(TextView) findViewById(R.id.ttsTxt);
        langText =(TextView) findViewById(R.id.langTxt);
        rateText =(TextView) findViewById(R.id.rateTxt);
        shareText =(TextView) findViewById(R.id.shareTxt);
        aboutText =(TextView) findViewById(R.id.aboutTxt);


        // Sizes are read in pixels from dimension resources: normal_text for the clipboard and
        // language lines, pref_bold for the headings.
        clipboardText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.normal_text));
        currentLangText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.normal_text));
        settingsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pref_bold));
        ttsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pref_bold));
        langText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pref_bold));
        rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pref_bold));
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pref_bold));
        aboutText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pref_bold));


        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);


        if (clipboardManager.hasText()) {

            if (clipboardManager.getText().toString().trim().equalsIgnoreCase("") || clipboardManager.getText().toString().trim().equals(null)) {

                clipboardText.setText("Currently the clipboard is empty");
            } else {
                clipboardText.setText("There is some text in the clipboard");
            }

        } else {

            clipboardText.setText("Currently the clipboard is empty");
        }
        // Engine setup is asynchronous; onInit only logs a failure.
        tts = new TextToSpeech(this, this);



        final SharedPreferences preferences = getSharedPreferences("Rpreferencex", Context.MODE_PRIVATE);
        // If nothing was saved, the defaults are the US locale's display name and its toString
        // form, en_US.
        final String languageName = preferences.getString("Rlanguagenamex", Locale.US.getDisplayName());
        final String languageCode = preferences.getString("Rlanguagecodex", Locale.US.toString());

        // If setLanguage throws, the device default locale is tried next; a second failure is only
        // logged.
        try {
            tts.setLanguage(new Locale(languageCode));
        } catch (Exception e) {
            try {
                tts.setLanguage(new Locale(Locale.getDefault().toString()));
            } catch (Exception e2) {
                Log.e("Pref", "None of locale worked\n"+e2);
            }
        }

        currentLangText.setText(languageName);


    }
    @Override
    public void onDestroy() {
        // stop then shutdown releases the engine; the null check covers an activity destroyed
        // before onCreate created it.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onInit(int status) {

        if (status != TextToSpeech.SUCCESS) {
            Log.e("TTS", "Initilization Failed!");
        }

    }
    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
    public void pickLang(View view)
    {
        final AlertDialog.Builder builder =new AlertDialog.Builder(PreferenceActivity.this);

        builder.setTitle("Select the language");

        // Every installed locale is asked whether the engine supports it. The result is 0 or
        // higher for supported languages, so >= 1 keeps only those with at least country-level
        // support.
        final Locale[] locs = Locale.getAvailableLocales();

        // Cleared first so that reopening the dialog does not append duplicates.
        locales.clear();

        for (int i = 0; i < locs.length; i++) {
            try{
                if ((tts.isLanguageAvailable(locs[i]) >=1 )) {
                    locales.add(locs[i]);
                }
            } catch(Exception e) {
                Log.e("LangLoad",""+e);
            }
        }

        // Display names are built in the same order as locales, so row which maps to
        // locales.get(which).
        String[] localeStr=new String[locales.size()];
        for (int i=0;i<localeStr.length;i++)
        {
            localeStr[i]=locales.get(i).getDisplayName();

            Log.e("Lang","toString: "+locales.get(i).toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Log.e("Lang","LanguageTag: "+locales.get(i).toLanguageTag());
            }
            Log.e("Lang","GetLanguage: "+locales.get(i).getLanguage());
        }

        builder.setItems(localeStr, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Shows, saves and applies the chosen locale. The name and toString code are
                // committed, then read back and passed to setLanguage, with the same fallback as
                // onCreate.
                currentLangText.setText(locales.get(which).getDisplayName());

                SharedPreferences preferences = getSharedPreferences("Rpreferencex",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("Rlanguagenamex",locales.get(which).getDisplayName());
                editor.putString("Rlanguagecodex",locales.get(which).toString());

                editor.commit();

                SharedPreferences savedPreferences = getSharedPreferences("Rpreferencex",Context.MODE_PRIVATE);

                final String languageCode = savedPreferences.getString("Rlanguagecodex",Locale.US.toString());

                try {
                    tts.setLanguage(new Locale(languageCode));
                } catch (Exception e) {
                    try {
                        tts.setLanguage(new Locale(Locale.getDefault().toString()));
                    } catch (Exception e2) {
                        Log.e("Home", "None of locale worked\n"+e2);
                    }
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }
    public void rateUs(View view)
    {
        final Context context = getApplicationContext();

        // Tries the store app's market scheme first; if no app handles it,
        // ActivityNotFoundException falls back to the store's web page.
        final Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());

        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with MULTIPLE_TASK
        // open it in its own task.
        marketIntent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        );

        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException exception) {
            final Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));

            startActivity(webIntent);
        }
    }
    public void shareApp(View view)
    {
        // The package name is appended to the store link, so the shared URL points at this app's
        // listing; the chooser title comes from share_using.
        String text="Your friend is now using 'Readot' App and enjoying hassle FREE automated text reading on android phone.\n\nDownload *Readot* Now: http://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Readot");
        sharingIntent.putExtra(Intent.EXTRA_TEXT,text);
        startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.share_using)));
    }

}
