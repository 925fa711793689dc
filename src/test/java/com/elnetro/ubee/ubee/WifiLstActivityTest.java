/*
 * Tests WifiLstActivity, which measures the link to the modem in three phases: a ping, then a
 * download, then an upload through the modem. runTest() opens the screen, starts the test, checks
 * that the button is disabled and that the ping toast shows, then waits for the button to come
 * back on. The first test checks the values and the LocalSpeedTest requests the modem recorded.
 * The second changes the modem password after login so each phase is refused.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WifiLstActivityTest extends WithModem {

    private WifiLstActivity runTest() throws Exception {
        WifiLstActivity lst = open(WifiLstActivity.class, new Intent(app, WifiLstActivity.class));
        Button button = lst.findViewById(R.id.testBtn);
        button.performClick();
        // The ping toast shows at once, but the button stays off until every phase is done.
        assertFalse(button.isEnabled());
        assertEquals(lst.getString(R.string.toast_start_ping), ShadowToast.getTextOfLatestToast());
        waitFor(button::isEnabled);
        assertEquals(lst.getString(R.string.toast_test_end), ShadowToast.getTextOfLatestToast());
        return lst;
    }

    private static String text(WifiLstActivity lst, int id) {
        return ((TextView) lst.findViewById(id)).getText().toString();
    }

    @Test
    public void testPingsTheModemThenDownloadsAndUploadsThroughItsTestPort() throws Exception {
        logIn("admin", "password");
        WifiLstActivity lst = runTest();

        // The ping is shown with a decimal part, unlike the whole-number ping of the Internet
        // test.
        assertTrue(text(lst, R.id.tv_lst_pingV).matches("\\d+\\.\\d+"));
        assertAtLinkSpeed(text(lst, R.id.tv_lst_dlv));
        assertAtLinkSpeed(text(lst, R.id.tv_lst_upv));
        assertTrue(((ProgressBar) lst.findViewById(R.id.progressBar)).getProgress() > 0);
        assertTrue(ShadowToast.showedToast(lst.getString(R.string.toast_start_download)));
        assertTrue(ShadowToast.showedToast(lst.getString(R.string.toast_start_upload)));
        List<String> statuses = new ArrayList<>();
        for (String request : modem.requests) {
            if (request.startsWith("LocalSpeedTest:")) {
                // (?s) lets ".*" cross line breaks, so the whole request is replaced by its Status
                // text. A request without a Status tag would stay whole.
                statuses.add(request.replaceAll("(?s).*<Status>(.*)</Status>.*", "$1"));
            }
        }
        // Only the first four statuses are compared: start and stop for the download, then start
        // and stop for the upload.
        assertEquals("start stop start stop", String.join(" ", statuses.subList(0, 4)));
    }

    @Test
    public void phasesTheModemRefusesShowTheirFailureAndTheNextPhaseStillRuns() throws Exception {
        logIn("admin", "password");
        // Changing the password after login makes the modem refuse the phases that follow.
        modem.password = "changed";
        WifiLstActivity lst = runTest();

        assertTrue(ShadowToast.showedToast(lst.getString(R.string.toast_download_failure)));
        assertTrue(ShadowToast.showedToast(lst.getString(R.string.toast_upload_failure)));
        // The upload failure toast still shows but its start toast does not, so the failed
        // download did not stop the chain.
        assertFalse(ShadowToast.showedToast(lst.getString(R.string.toast_start_upload)));
        assertEquals("0", text(lst, R.id.tv_lst_dlv));
        assertEquals("0", text(lst, R.id.tv_lst_upv));
    }
}
