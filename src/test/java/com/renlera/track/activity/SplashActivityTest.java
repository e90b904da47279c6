/*
 * Checks the start screen's flow. It waits for two menu strings to be fetched into `SharedPref`
 * and then reads which activity the splash started next. Logged out, that is the welcome screen,
 * whose login button leads on to the login screen. Logged in, it is the main screen with its tabs
 * and the home fragment shown in the content area.
 */
package com.renlera.track.activity;

import android.content.Intent;
import android.os.Looper;

import com.renlera.track.AppTestCase;
import com.renlera.track.R;
import com.renlera.track.activity.fragment.HomeFragment;
import com.renlera.track.util.SharedPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the start fetches the control menus, then goes on to welcome or, when logged in, to main. */
public class SplashActivityTest extends AppTestCase {

    /**
     * Both menus must be stored before the next screen is read. Their contents are spot-checked
     * for one known entry each.
     */
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        waitFor(() -> pref.getString("menu_normal") != null && pref.getString("menu_all") != null);
        // Advances the main looper's clock by one second so a delayed navigation posted by the
        // splash is run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(pref.getString("menu_normal").contains("轨迹"));
        assertTrue(pref.getString("menu_all").contains("删除"));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedOutGoesToWelcomeThenLogin() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.welcome_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInGoesToMainWithFourTabs() throws Exception {
        // Logging in before launch is what sends the splash to the main screen instead of the
        // welcome screen.
        login();
        Intent next = launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(main.findViewById(R.id.main_tab_cars));
        assertNotNull(main.findViewById(R.id.main_tab_msg));
        assertNotNull(main.findViewById(R.id.main_tab_mine));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof HomeFragment);
    }
}
