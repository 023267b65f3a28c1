/*
 * Shows the app name and description for three seconds, then opens HomeActivity and closes itself;
 * the wait runs on a separate thread started at the end of onCreate.
 */
package com.britevio.readot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.widget.TextView;

public class SplashScreen extends AppCompatActivity {

    TextView appNameText,descText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        appNameText = (TextView) findViewById(R.id.appnameSplash);
        descText = (TextView) findViewById(R.id.appdesc);

        // Sizes are read in pixels from dimension resources.
        appNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.splash_appName));
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pref_bold));


        // Sleeping on a background thread keeps the UI thread free; startActivity and finish are
        // called from that thread, unless the user already left with Back.
        Thread splashThread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // Waits 3000 ms. An interruption jumps to the catch, which only prints the
                    // stack trace, so HomeActivity is then not opened.
                    sleep(3000);
                    Intent intent = new Intent(SplashScreen.this,HomeActivity.class);
                    if (!isFinishing()) {
                        startActivity(intent);
                    }
                    finish();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        splashThread.start();
    }
}
