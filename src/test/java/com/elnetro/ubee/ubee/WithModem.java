/*
 * Before each test, starts a fresh Modem from the default data, puts the emulated phone on Wi-Fi
 * and clears the app's static login state. After each test, destroys every activity opened through
 * open, newest first, and then stops the modem, which releases its fixed ports for the next test.
 * Subclasses reach the app through open, logIn and the wait helpers, which pump the main looper
 * while the app's network requests run on real threads.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.elnetro.ubee.ubee.config.UserInfo;
import com.elnetro.ubee.ubee.util.ContactsValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.Modem;

/**
 * Test base: the modem stand-in runs for each test, and the emulated phone is on its Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithModem {

    protected Application app;
    protected Modem modem;
    /**
     * Controllers of every activity opened through open, kept so that stopModem can tear them
     * down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startModem() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new Modem per test, so radio edits and recorded requests from one test never reach the
        // next.
        modem = new Modem(Modem.DEFAULT_DATA).start();
        phoneOnWifi(app, -55);
        // UserInfo and ContactsValue hold static state. Clearing it means no test starts logged in
        // or with an earlier test's getWLanRadios value.
        UserInfo.getInstance().setName(null);
        UserInfo.getInstance().setPassword(null);
        ContactsValue.getWLanRadios = null;
    }

    @After
    public void stopModem() throws Exception {
        // Walks newest first, so a screen goes down before the login screen under it. Activities
        // the app already destroyed are skipped, since driving them through pause again would
        // fail.
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        modem.stop();
    }

    /**
     * The phone's Wi-Fi: enabled (the sticky state broadcast), on the network "HomeWiFi" with the
     * given signal, and its DHCP gateway, the modem's address, on this machine.
     */
    static void phoneOnWifi(Context context, int rssi) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setRssi(rssi);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // Sent as a sticky broadcast, so receivers the app registers later still get the enabled
        // state.
        context.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
    }

    /**
     * Runs the main looper until the condition holds; the app's requests run on real threads.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs only tasks already due and never moves the clock. Callers that need
            // delayed posts advance it themselves, as waitForEnd does.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep gives the app's request threads time to answer between checks. The
            // loop fails after 20 s.
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the requests the app has queued are answered (its AsyncTasks run one at a
     * time), then runs what their replies post to the main looper.
     */
    static void waitForQueuedRequests() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so the latch opens only after every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A speed as the app shows it (bytes per second / 131072) is at most the stand-in's link speed
     * and more than a third of it.
     */
    protected void assertAtLinkSpeed(String shown) {
        // linkSpeed is in kbit/s. For example, 300000 gives 37,500,000 bytes/s, which is about
        // 286.1 as shown, so the shown value must lie in (95.4, 286.1].
        double link = modem.linkSpeed * 1000 / 8 / 131072.0;
        double speed = Double.parseDouble(shown);
        assertTrue(shown + " of " + link, speed > link / 3 && speed <= link);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and first
        // requests are live on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * The screen the app started last, or null.
     */
    protected Intent nextScreen() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected void waitForScreen(Class<? extends Activity> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Each nextScreen call takes the intent off the queue, so the array keeps it for the
        // assertion; a lambda cannot assign a local.
        waitFor(() -> (next[0] = nextScreen()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
    }

    /**
     * Logs in through the login screen, as a user does, and waits for the dashboard to open.
     */
    protected void logIn(String user, String password) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_uname)).setText(user);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Reaching MainActivity is the sign that login worked. A refused login never opens it, so
        // waitFor times out.
        waitForScreen(MainActivity.class);
    }
}
