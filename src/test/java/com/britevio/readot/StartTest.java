/*
 * Robolectric tests of the launch path. The splash opens the home screen after about three
 * seconds. The home screen sends a first run on to the welcome slides, using the "Rresultx" flag
 * in "Rfirstx" that the welcome's Start or Skip sets and settings' About clears. The slide walk is
 * checked through the dot colours and the single shown page. The help screen and the home screen's
 * extras panel are checked as well, including their state after a restart.
 */
package com.britevio.readot;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.britevio.readot.Screens.app;
import static com.britevio.readot.Screens.home;
import static com.britevio.readot.Screens.nextStarted;
import static com.britevio.readot.Screens.prefs;
import static com.britevio.readot.Screens.tap;
import static com.britevio.readot.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test gets a new application, so "Rfirstx" starts without its flag and the home screen takes
 * the first-run path unless a test sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Gives the class name of the next started activity, or null when nothing was started.
     */
    private static String started() {
        Intent intent = nextStarted();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashOpensHomeAfterThreeSecondsAndFirstRunShowsTheWelcome() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Readot", ((TextView) splash.findViewById(R.id.appnameSplash)).getText().toString());
        long shown = System.currentTimeMillis();
        assertNull(nextStarted());
        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        final Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = nextStarted()) != null);
        // The 2900 ms bound leaves 100 ms of timer slack below the splash's three seconds.
        assertTrue(System.currentTimeMillis() - shown >= 2900);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());

        // Built from the splash's own intent on a first run, the home screen must start the
        // welcome and finish itself.
        HomeActivity first = Robolectric.buildActivity(HomeActivity.class, home[0]).setup().get();
        assertEquals(WelcomeActivity.class.getName(), started());
        assertTrue(first.isFinishing());
    }

    @Test
    public void laterRunsGoStraightHomeUntilAboutShowsTheSlidesAgain() {
        // Writing the flag as true acts as a finished welcome, so the home screen starts nothing.
        prefs("Rfirstx").edit().putBoolean("Rresultx", true).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNull(started());
        assertFalse(home.isFinishing());

        // With the flag set, the welcome forwards straight to home and finishes.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), started());
        assertTrue(welcome.isFinishing());

        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
        tap(settings, "About");
        // The read defaults to true, so this passes only if About actually wrote false, not if it
        // merely removed the key.
        assertFalse(prefs("Rfirstx").getBoolean("Rresultx", true));
        assertEquals(WelcomeActivity.class.getName(), started());
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNull(started());
        assertFalse(welcome.isFinishing());
    }

    /**
     * Compares each dot's text colour with the active colour at the same index in
     * R.array.array_dot_active. It fails if more than one dot matches and returns -1 if none does.
     * On the second slide only index 1 matches, giving 1.
     */
    private static int activeDot(WelcomeActivity welcome) {
        LinearLayout dots = welcome.findViewById(R.id.layoutDots);
        int[] active = welcome.getResources().getIntArray(R.array.array_dot_active);
        int found = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            int colour = ((TextView) dots.getChildAt(i)).getCurrentTextColor();
            if (colour == active[i]) {
                assertEquals("one active dot", -1, found);
                found = i;
            }
        }
        return found;
    }

    /**
     * The pager must hold only the current page, and the slide title is the first child of that
     * page's root.
     */
    private static String slideTitle(WelcomeActivity welcome) {
        ViewGroup pager = welcome.findViewById(R.id.view_pager);
        assertEquals(1, pager.getChildCount());
        return ((TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void nextWalksTheSlidesWithTheirDotsAndStartEndsTheWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Button next = welcome.findViewById(R.id.btn_next);
        Button skip = welcome.findViewById(R.id.btn_skip);
        assertEquals(3, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals(0, activeDot(welcome));
        assertEquals("Copy to listen", slideTitle(welcome));
        tap(welcome, "Next");
        assertEquals(1, activeDot(welcome));
        assertEquals("Your voice", slideTitle(welcome));
        tap(welcome, "Next");
        assertEquals(2, activeDot(welcome));
        // On the last slide Next is relabelled Start and Skip is hidden. The flag is still unset,
        // and its read defaults to false.
        assertEquals("Start", next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        assertFalse(prefs("Rfirstx").getBoolean("Rresultx", false));

        // Start sets the flag, opens home and finishes the welcome.
        tap(welcome, "Start");
        assertTrue(prefs("Rfirstx").getBoolean("Rresultx", false));
        assertEquals(HomeActivity.class.getName(), started());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void skipEndsTheWelcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Skip sets the flag and leaves from the first slide, just as Start does from the last.
        tap(welcome, "Skip");
        assertTrue(prefs("Rfirstx").getBoolean("Rresultx", false));
        assertEquals(HomeActivity.class.getName(), started());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void helpRowOpensTheHowToAndBackClosesIt() {
        HomeActivity home = home();
        tap(home, "Help");
        Intent intent = nextStarted();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        assertEquals("How to use", ((TextView) help.findViewById(R.id.howto)).getText().toString());
        tap(help, "Back");
        assertTrue(help.isFinishing());
    }

    @Test
    public void extrasPanelExpandsCollapsesAndComesBackCollapsed() {
        // The flag keeps the home screen from redirecting to the welcome, so its panel stays on
        // screen.
        prefs("Rfirstx").edit().putBoolean("Rresultx", true).commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        View extras = home.findViewById(R.id.extrasLayout);
        View expand = home.findViewById(R.id.expandLayout);
        View help = home.findViewById(R.id.helpLayout);
        assertEquals(View.GONE, extras.getVisibility());

        // Opening the extras hides both the expand row and the help row.
        tap(home, "More");
        assertEquals(View.VISIBLE, extras.getVisibility());
        assertEquals(View.GONE, expand.getVisibility());
        assertEquals(View.GONE, help.getVisibility());

        tap(home, "Less");
        assertEquals(View.GONE, extras.getVisibility());
        assertEquals(View.VISIBLE, expand.getVisibility());
        assertEquals(View.VISIBLE, help.getVisibility());

        tap(home, "More");
        // The panel is left open across stop and restart, and must come back collapsed with both
        // rows shown again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, extras.getVisibility());
        assertEquals(View.VISIBLE, expand.getVisibility());
        assertEquals(View.VISIBLE, help.getVisibility());
    }
}
