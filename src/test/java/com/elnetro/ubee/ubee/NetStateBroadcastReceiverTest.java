/*
 * Checks how connectivity broadcasts probe the modem with a GetDeviceLinkSpeed request. When the
 * modem answers, nothing changes. Each broadcast to the same receiver probes again. When the modem
 * is unreachable, the app opens ExitActivity once, and its dialog closes every screen.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elnetro.ubee.ubee.broadcast.NetStateBroadcastReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NetStateBroadcastReceiverTest extends WithModem {

    @Test
    public void aModemThatAnswersChangesNothing() throws Exception {
        logIn("admin", "password");
        MainActivity main = open(MainActivity.class, null);
        int before = modem.requests.size();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only requests made after this broadcast count, found from the size recorded before it.
        waitFor(() -> modem.requests.subList(before, modem.requests.size()).stream().anyMatch(r -> r.startsWith("GetDeviceLinkSpeed:")));
        // The pause and the always-true waitFor leave time for any reaction to the reply before
        // checking that no screen opened.
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(nextScreen());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void aRegisteredReceiverProbesOnEachBroadcast() throws Exception {
        logIn("admin", "password");
        NetStateBroadcastReceiver receiver = new NetStateBroadcastReceiver();
        // Two rounds on one receiver instance show that each call probes again.
        for (int i = 0; i < 2; i++) {
            int before = modem.requests.size();
            receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor(() -> modem.requests.subList(before, modem.requests.size()).stream().anyMatch(r -> r.startsWith("GetDeviceLinkSpeed:")));
        }
    }

    @Test
    public void anUnreachableModemEndsTheAppOnce() throws Exception {
        logIn("admin", "password");
        MainActivity main = open(MainActivity.class, null);
        SettingActivity settings = open(SettingActivity.class, null);
        // Stopping the modem makes the next probe fail.
        modem.stop();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent[] exit = new Intent[1];
        waitFor(() -> (exit[0] = nextScreen()) != null);
        assertEquals(ExitActivity.class.getName(), exit[0].getComponent().getClassName());

        ExitActivity screen = open(ExitActivity.class, exit[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the app name, the please_check_wifi message and a single OK button, in
        // that order.
        assertEquals(BaseActivityTest.texts(dialog).toString(), "[" + screen.getString(R.string.app_name) + ", "
                + screen.getString(R.string.please_check_wifi) + ", " + screen.getString(R.string.btn_forgotPwd_ok) + "]");
        BaseActivityTest.click(dialog, screen.getString(R.string.btn_forgotPwd_ok));
        // The OK button finishes the exit screen together with the dashboard and settings.
        waitFor(() -> screen.isFinishing() && main.isFinishing() && settings.isFinishing());
        assertTrue(!dialog.isShowing());

        // A broadcast after the exit must open nothing more, so the app is ended only once.
        new NetStateBroadcastReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(nextScreen());
        // The modem is restarted so it is running again after this test.
        modem.start();
    }
}
