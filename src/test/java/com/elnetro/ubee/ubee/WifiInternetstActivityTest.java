/*
 * Tests WifiInternetstActivity: how it picks a speed-test server, and how its ping, download and
 * upload steps run in a chain. The server choice lives in static ContactsValue fields that outlive
 * each test. keepServer() saves them before every test and restoreServer() puts them back after.
 * speedTest() points all three URLs at the local machine and runs the chain. inParis() plus the
 * CountryGeocoder shadow set up the location lookup.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.elnetro.ubee.ubee.util.ContactsValue;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class WifiInternetstActivityTest extends WithModem {

    /**
     * Holds download, upload, ping and country in that order; restoreServer() reads them back by
     * the same indexes.
     */
    private String[] server;

    /**
     * The host's geocoder, giving the country that a test sets (its ISO code) for any location,
     * named in the geocoder's language.
     */
    @Implements(Geocoder.class)
    public static class CountryGeocoder {
        /**
         * Static so a test can set it before the screen builds its Geocoder; every lookup reads
         * the value current at that moment.
         */
        static String country;
        private Locale locale;

        @Implementation
        protected void __constructor__(Context context, Locale locale) {
            this.locale = locale;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(locale);
            // Only the country name is filled in, and coordinates and maxResults are ignored. For
            // example, "FR" in an English locale gives "France".
            address.setCountryName(new Locale("", country).getDisplayCountry(locale));
            return Collections.singletonList(address);
        }

        @Implementation
        protected static boolean isPresent() {
            // Says a geocoder backend exists, so the screen can go on to call getFromLocation.
            return true;
        }
    }

    @Before
    public void keepServer() {
        server = new String[]{ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST, ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST,
                ContactsValue.URL_INTERNET_SPEED_PING_TEST, ContactsValue.country};
    }

    @After
    public void restoreServer() {
        ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = server[0];
        ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = server[1];
        ContactsValue.URL_INTERNET_SPEED_PING_TEST = server[2];
        ContactsValue.country = server[3];
    }

    /**
     * Runs the test against the stand-in on this machine, under a country that matches no server.
     */
    private WifiInternetstActivity speedTest(String pingTarget) throws Exception {
        ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST = "http://127.0.0.1:8082/speedtest/random2000x2000.jpg";
        ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST = "http://127.0.0.1:8082/speedtest";
        ContactsValue.URL_INTERNET_SPEED_PING_TEST = pingTarget;
        ContactsValue.country = "This machine";
        WifiInternetstActivity ist = open(WifiInternetstActivity.class, null);
        Button button = ist.findViewById(R.id.btn_ist_test);
        // The button stays disabled while the chain runs. Waiting for it to come back on marks the
        // end of the whole chain.
        button.performClick();
        assertFalse(button.isEnabled());
        waitFor(button::isEnabled);
        return ist;
    }

    private Intent next(Class<?> screen) {
        Intent next = nextScreen();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(WifiInternetstActivity ist, int id) {
        return ((TextView) ist.findViewById(id)).getText().toString();
    }

    @Test
    public void testPingsDownloadsAndUploadsInAChain() throws Exception {
        modem.linkSpeed = 72000;
        // The ping goes to the loopback address, which always answers.
        WifiInternetstActivity ist = speedTest("127.0.0.1");

        // The country set above matches no server, so the screen kept the local URLs.
        assertEquals("http://127.0.0.1:8082/speedtest/random2000x2000.jpg", ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST);
        assertTrue(ShadowToast.showedToast(ist.getString(R.string.toast_start_download)));
        assertTrue(ShadowToast.showedToast(ist.getString(R.string.toast_start_upload)));
        assertEquals(ist.getString(R.string.toast_test_end), ShadowToast.getTextOfLatestToast());
        // The ping is shown as a whole number.
        assertTrue(text(ist, R.id.tv_wifiist_pingV).matches("\\d+"));
        assertAtLinkSpeed(text(ist, R.id.tv_wifiist_downloadV));
        assertAtLinkSpeed(text(ist, R.id.tv_wifiist_uploadV));
    }

    @Test
    public void pingThatFailsShowsItsToastAndStopsTheChain() throws Exception {
        // A ".invalid" host never resolves, so the ping fails.
        WifiInternetstActivity ist = speedTest("nosuchhost.invalid");

        assertEquals(ist.getString(R.string.toast_ping_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(ist.getString(R.string.toast_start_download)));
        // The chain stopped after the ping: the download never started, and its value stays "0".
        assertEquals("0", text(ist, R.id.tv_wifiist_downloadV));
    }

    private void inParis() {
        // Turns on GPS and gives it a last known location in Paris, so the screen has a position
        // to look up.
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location paris = new Location(LocationManager.GPS_PROVIDER);
        paris.setLatitude(48.86);
        paris.setLongitude(2.35);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
        // Makes the geocoder report France for that location.
        CountryGeocoder.country = "FR";
    }

    @Test
    @Config(shadows = CountryGeocoder.class)
    public void serverFollowsTheCountryOfTheLastKnownLocation() {
        inParis();
        // A single space stands for "no server chosen yet", so opening the screen picks one from
        // the location.
        ContactsValue.country = " ";
        open(WifiInternetstActivity.class, null);

        assertEquals("France", ContactsValue.country);
        // Choosing France also sets the ping host and the upload URL for that server.
        assertEquals("speedtest1.proxad.net", ContactsValue.URL_INTERNET_SPEED_PING_TEST);
        assertEquals("http://speedtest1.proxad.net/speedtest", ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST);
        assertEquals("Choose France Server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = CountryGeocoder.class)
    public void aChosenServerStaysWhenTheUserComesBack() {
        inParis();
        // A country already chosen is kept: the location in France does not replace it across a
        // pause, stop, restart and resume.
        ContactsValue.country = "Germany";
        ActivityController<WifiInternetstActivity> ist = Robolectric.buildActivity(WifiInternetstActivity.class).setup();
        ist.pause().stop().restart().start().resume();

        assertEquals("Germany", ContactsValue.country);
        assertEquals("speedtest.emc-corp.net", ContactsValue.URL_INTERNET_SPEED_PING_TEST);
        // Destroys the activity so the controller leaves no running screen behind.
        ist.pause().stop().destroy();
    }

    @Test
    public void locationOffAsksToTurnItOnAndOpensItsSettings() {
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With both the GPS and network providers off, the screen has no location to look up.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ContactsValue.country = " ";
        open(WifiInternetstActivity.class, null);

        assertEquals("Please turn on location services", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextScreen().getAction());
        // The country stays unset because no lookup ran.
        assertEquals(" ", ContactsValue.country);
    }

    @Test
    public void eachServerButtonStoresItsServerAndOpensTheSpeedTestOnIt() {
        ContactsValue.country = "This machine";
        WifiInternetstActivity ist = open(WifiInternetstActivity.class, null);
        // The server button finishes this screen and starts the server list.
        ist.findViewById(R.id.admin_main).performClick();
        assertTrue(ist.isFinishing());
        Select_ConnectionActivity select = open(Select_ConnectionActivity.class, next(Select_ConnectionActivity.class));

        // buttons and countries are parallel arrays: the button at index i must choose the country
        // at index i.
        int[] buttons = {R.id.btn_img1, R.id.btn_img2, R.id.btn_img3, R.id.btn_img4, R.id.btn_img5, R.id.btn_img6,
                R.id.btn_img07, R.id.btn_img08, R.id.btn_img09, R.id.btn_img10, R.id.btn_img11, R.id.btn_img12,
                R.id.btn_img13};
        String[] countries = {"China", "Chile", "Colombia", "Denmark", "France", "Germany", "Mexico", "Netherlands",
                "Peru", "Serbia", "Taiwan", "United States", "Vietnam"};
        for (int i = 0; i < buttons.length; i++) {
            select.findViewById(buttons[i]).performClick();
            assertEquals(countries[i], ContactsValue.country);
            // Every server keeps its download and upload URLs under its own ping host.
            String host = "http://" + ContactsValue.URL_INTERNET_SPEED_PING_TEST + "/";
            String download = ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST;
            String upload = ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST;
            assertTrue(download, download.startsWith(host) && download.endsWith("/random2000x2000.jpg"));
            assertTrue(upload, upload.startsWith(host));
            assertTrue(select.isFinishing());

            // Reopening the speed-test screen must keep the chosen server rather than look one up
            // again.
            open(WifiInternetstActivity.class, next(WifiInternetstActivity.class));
            assertEquals(download, ContactsValue.URL_INTERNET_SPEED_DOWNLOAD_TEST);
            assertEquals(upload, ContactsValue.URL_INTERNET_SPEED_UPLOAD_TEST);
            assertEquals(countries[i], ContactsValue.country);
        }
    }
}
