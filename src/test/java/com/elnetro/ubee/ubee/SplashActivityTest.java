/*
 * Tests where SplashActivity leads. waitForTimer() opens the splash, checks that nothing starts at
 * once, then moves the main looper's clock forward by 1500 ms so the delayed step runs. Which
 * screen follows depends on the login saved through DirectoryConfiguration and on the modem's
 * reply. A fling skips the wait.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elnetro.ubee.ubee.util.DirectoryConfiguration;

import java.time.Duration;

import org.junit.Test;

public class SplashActivityTest extends WithModem {

    private SplashActivity waitForTimer() {
        SplashActivity splash = open(SplashActivity.class, null);
        // Runs only the work already due, then checks that no screen has started before the delay.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextScreen());
        // Moves the looper clock forward by 1500 ms so the delayed step runs without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return splash;
    }

    @Test
    public void withoutSavedLoginTheTimerOpensLogin() {
        SplashActivity splash = waitForTimer();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void flingSkipsAhead() {
        SplashActivity splash = open(SplashActivity.class, null);
        long t = SystemClock.uptimeMillis();
        // Down at x 300, move to 200, up at 100, all at y 100 within 20 ms: a quick 200-pixel
        // leftward swipe.
        splash.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        splash.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        splash.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void savedLoginGoesStraightToTheDashboard() throws Exception {
        DirectoryConfiguration.getInstance().saveUserInfo(app, "admin", "password");
        waitForTimer();
        // The dashboard is reached only after the saved login is checked with the modem, so this
        // waits for it and does not read it at once.
        waitForScreen(MainActivity.class);
    }

    @Test
    public void savedLoginThatTheModemRefusesOrAReplyWithoutResultGoesToLogin() throws Exception {
        // A saved password the modem rejects sends the user to the login screen.
        DirectoryConfiguration.getInstance().saveUserInfo(app, "admin", "old-password");
        waitForTimer();
        waitForScreen(LoginActivity.class);

        DirectoryConfiguration.getInstance().saveUserInfo(app, "admin", "password");
        // A reply with no result for GetWLanRadios also counts as a failed login, even though the
        // password is right.
        modem.withoutResult.add("GetWLanRadios");
        waitForTimer();
        waitForScreen(LoginActivity.class);
    }
}
