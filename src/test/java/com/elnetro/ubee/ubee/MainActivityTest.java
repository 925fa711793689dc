/*
 * Checks the dashboard. After login it fills in the Wi-Fi name, signal level, internet icon, and
 * device and hotspot counts from the modem. Destroying it mid-load closes its loading dialog. An
 * unsupported hotspot shows explanatory text and the hotspot list will not open. The signal level
 * follows the phone's RSSI and Wi-Fi state broadcasts. dashboard() treats a hotspot count other
 * than "0" as the sign that loading has finished.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends WithModem {

    /**
     * Returns the resource id the ImageView's drawable was created from, so tests can compare
     * icons by id. DevicesActivityTest uses it too.
     */
    static int shownImage(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private MainActivity dashboard() throws Exception {
        logIn("admin", "password");
        MainActivity main = open(MainActivity.class, null);
        TextView hotspots = main.findViewById(R.id.tv_hotspotCount);
        // The hotspot count leaving "0" marks the end of the first load. Fields that update
        // separately are still waited for by each test.
        waitFor(() -> !"0".equals(hotspots.getText().toString()));
        return main;
    }

    @Test
    public void dashboardShowsWifiInternetAndClientCounts() throws Exception {
        MainActivity main = dashboard();
        // The internet icon is waited for on its own, since it can arrive after the hotspot count.
        waitFor(() -> shownImage(main.findViewById(R.id.iv_home_winternet)) == R.drawable.internet_icon);

        assertEquals("HomeWiFi", ((TextView) main.findViewById(R.id.tv_home_wname)).getText().toString());
        assertEquals(main.getString(R.string.wifi_level_Excellent), ((TextView) main.findViewById(R.id.tv_wifi_level)).getText());
        assertEquals(R.drawable.wifi_4, shownImage(main.findViewById(R.id.iv_wifi_level)));
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_devicesCount)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_hotspotCount)).getText().toString());

        main.findViewById(R.id.iv_logo_main).performClick();
        // Tapping the logo shows the app version in a toast.
        assertEquals(" Version 1.0.4", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheDashboardWhileItLoadsClosesItsDialog() throws Exception {
        logIn("admin", "password");
        // the stand-in answers nothing while the test holds it
        synchronized (modem) {
            // Setup starts the load while the modem is held, so the ProgressDialog stays up until
            // the activity is destroyed.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog loading = ShadowDialog.getLatestDialog();
            // Destroying the activity while it is still loading must dismiss the dialog.
            main.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
    }

    @Test
    public void hotspotNotSupportedShowsItsTextAndTheListDoesNotOpen() throws Exception {
        // Both flags are set before login so that the dashboard's first load already sees them.
        modem.hotspotSupported = false;
        modem.internetUp = false;
        MainActivity main = dashboard();

        assertEquals(main.getString(R.string.hotspotIsNull), ((TextView) main.findViewById(R.id.tv_hotspotCount)).getText());
        waitFor(() -> shownImage(main.findViewById(R.id.iv_home_winternet)) == R.drawable.nointernet);
        // With no hotspot support, showHotpots opens no screen, while showCd still opens the
        // devices list.
        main.showHotpots(null);
        assertNull(nextScreen());
        main.showCd(null);
        assertEquals(DevicesActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void signalLevelFollowsThePhonesWifi() throws Exception {
        MainActivity main = dashboard();
        // Each row is an RSSI in dBm, the expected icon and the expected level text. For example,
        // -85 gives wifi1 and Poor, and -59 gives wifi_4 and Excellent.
        int[][] bands = {{-85, R.drawable.wifi1, R.string.wifi_level_Poor}, {-72, R.drawable.wifi2, R.string.wifi_level_Ok},
                {-65, R.drawable.wifi3, R.string.wifi_level_Good}, {-59, R.drawable.wifi_4, R.string.wifi_level_Excellent}};
        for (int[] band : bands) {
            phoneOnWifi(app, band[0]);
            // Idling the main looper lets the update driven by the RSSI change run before the view
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(band[1], shownImage(main.findViewById(R.id.iv_wifi_level)));
            assertEquals(main.getString(band[2]), ((TextView) main.findViewById(R.id.tv_wifi_level)).getText());
        }

        // A Wi-Fi disabled broadcast overrides any RSSI, giving wifi0 and the NoWifi text.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.wifi0, shownImage(main.findViewById(R.id.iv_wifi_level)));
        assertEquals(main.getString(R.string.wifi_level_NoWifi), ((TextView) main.findViewById(R.id.tv_wifi_level)).getText());
    }
}
