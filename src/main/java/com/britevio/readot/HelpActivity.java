/*
 * Shows the help screen: it loads the help layout with a slide animation and sizes the title and
 * four answer texts from dimension resources. It also loads a banner ad whose pause, resume and
 * destroy follow the activity's lifecycle.
 */
package com.britevio.readot;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HelpActivity extends AppCompatActivity {

    TextView howToTitle, answer1View, answer2View, answer3View, answer4View;
    private AdView adView;

    /**
     * Takes a View so it can serve as a click handler; finishing returns to whatever screen
     * started this one.
     */
    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        //Pending transitions
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        howToTitle = (TextView) findViewById(R.id.howto);
        answer1View = (TextView) findViewById(R.id.howtoans1);
        answer2View = (TextView) findViewById(R.id.howtoans2);
        answer3View = (TextView) findViewById(R.id.howtoans3);
        answer4View = (TextView) findViewById(R.id.howtoans4);
        // Set textsize
        howToTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.homepage_bold));
        // getDimension returns pixels already scaled for the screen, so sizes are set in
        // COMPLEX_UNIT_PX to avoid scaling them twice.
        answer1View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pref_bold));
        answer2View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pref_bold));
        answer3View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pref_bold));
        answer4View.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pref_bold));
        //Define ad
        adView = (AdView) this.findViewById(R.id.adView);
        // A default request with no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        // The null check skips cleanup when no ad view was found; it is destroyed before
        // super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            // Pausing before super.onPause and resuming after super.onResume keeps the ad active
            // only while the screen is in the foreground.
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
}
