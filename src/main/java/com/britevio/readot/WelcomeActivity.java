/*
 * First-run slides: a ViewPager shows three slide layouts with a row of dot indicators, a Skip
 * button, and a Next button that turns into the start label on the last slide. Skip, or Next on
 * the last slide, calls finishWelcome, which stores Rresultx as true in the Rfirstx preferences
 * and opens HomeActivity. onCreate reads that flag first, and PreferenceActivity's aboutApp resets
 * it to false. slideLayouts must be filled before updateDots or the adapter runs, since both take
 * their size from it.
 */
package com.britevio.readot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private WelcomePagerAdapter pagerAdapter;
    private Button skipButton,nextButton;
    private TextView[] dots;
    private int[] slideLayouts;

    /**
     * Page changes redraw the dots. On the last index, 2 for three slides, the listener swaps Next
     * for the start label and hides Skip.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);

            if (position == slideLayouts.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Rebuilds all dots from scratch. Each dot gets the inactive color for the current page, then
     * the current dot gets the active color; both colors come from arrays indexed by page, so each
     * array needs an entry for every slide.
     */
    private void updateDots(int currentPage) {
        dots = new TextView[slideLayouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // The HTML entity renders a bullet; the size of 35 is in scaled pixels.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[currentPage].setTextColor(colorsActive[currentPage]);
        }
    }

    /**
     * Returns the page index that lies offset pages from the current one, without clamping: on the
     * last slide, 2 + 1 gives 3.
     */
    private int offsetCurrentItem(int offset) {

        return (viewPager.getCurrentItem() + offset);

    }



    public class WelcomePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public WelcomePagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates the slide's layout and adds it to the container; the returned view is the
            // key that isViewFromObject compares against.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(slideLayouts[position], container, false);

            container.addView(view);

            return view;


        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view added in instantiateItem when the pager drops that page.
            container.removeView((View) object);
        }
    }
    private void finishWelcome(){

        String PREF_NAME="Rfirstx";

        SharedPreferences prefs = getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // commit writes before it returns, so the flag is stored before HomeActivity starts.
        editor.putBoolean("Rresultx", true);
        editor.commit();

        startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
        finish();
    }

    /**
     * Lets the window draw the status bar background and makes it transparent, so with the
     * fullscreen layout flags set in onCreate the slides show through it.
     */
    private void makeStatusBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String PREF_NAME="Rfirstx";
        SharedPreferences prefs = getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // Defaults to false, so a first launch shows the slides.
        boolean welcomeDone = prefs.getBoolean("Rresultx", false);

        if(welcomeDone){

            finishWelcome();
            finish();
        }
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP){
            // The layout-fullscreen and layout-stable flags let content extend under the status
            // bar, while insets stay fixed as the bars show and hide.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setContentView(R.layout.activity_welcome);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3
        };


        // Draws the dots for page 0, because no page-change event fires for the first page.
        updateDots(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            makeStatusBarTransparent();
        }


        pagerAdapter = new WelcomePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageListener);
        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishWelcome();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // checking for last page
                // if last page home screen will be launched
                int current = offsetCurrentItem(1);
                // From slide 1, current is 2, which is below 3, so the pager moves on; from slide
                // 2, current is 3, so the welcome is finished.
                if (current < slideLayouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    finishWelcome();
                }
            }
        });
    }
}
