/*
 * Drives the Wi-Fi check screen against the modem from WithModem and asserts which verdict text
 * and button label it ends on. The helpers open the check, wait until the hand animation has been
 * cleared as the sign that it finished, and then read the verdict. channelSix edits the modem's
 * channel table before a check, so interference and capacity fall on either side of the boundary
 * between two optimize verdicts. Every test logs in before opening the check.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;

public class CheckWifiActivityTest extends WithModem {

    /**
     * Blocks until handView has no animation. The verdict and button are read only after this, so
     * reading them earlier would see the screen while it is still loading.
     */
    private CheckWifiActivity check(Intent intent) throws Exception {
        CheckWifiActivity check = open(CheckWifiActivity.class, intent);
        waitFor(() -> check.findViewById(R.id.handView).getAnimation() == null);
        return check;
    }

    /**
     * The verdict the check shows, and checks that its button reads the given text.
     */
    private String verdict(int button) throws Exception {
        // A null intent opens the check with no extras.
        CheckWifiActivity check = check(null);
        assertEquals(check.getString(button), ((Button) check.findViewById(R.id.btn_ckwifi)).getText().toString());
        return ((TextView) check.findViewById(R.id.tv_mess_problem)).getText().toString();
    }

    /**
     * The Wi-Fi interference and capacity the modem reports for channel 6 at 20 MHz on Radio_0.
     */
    private void channelSix(int interference, int capacity) {
        // Every matching row on Radio_0 is overwritten, so each call replaces the values of the
        // call before it rather than adding to them.
        for (int[] state : modem.radios.get("Radio_0").channelStates) {
            if (state[0] == 6 && state[1] == 20) {
                state[2] = interference;
                state[4] = capacity;
            }
        }
    }

    @Test
    public void checkShowsTheVerdictAndItsButtonOpensTheOptimizer() throws Exception {
        logIn("admin", "password");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.btn_checkwifi).performClick();
        CheckWifiActivity check;
        synchronized (modem) {
            // the modem answers nothing while its lock is held
            check = open(CheckWifiActivity.class, nextScreen());
            // Both animations run while the reply is held back, which shows the check is caught in
            // the middle of its work.
            assertNotNull(check.findViewById(R.id.handView).getAnimation());
            assertNotNull(check.findViewById(R.id.pointView).getAnimation());
        }

        // The lock has been released by this point, so the check can finish and stop its
        // animation.
        waitFor(() -> check.findViewById(R.id.handView).getAnimation() == null);
        assertEquals(check.getString(R.string.message_result_R0I0A0), ((TextView) check.findViewById(R.id.tv_mess_problem)).getText());
        Button button = check.findViewById(R.id.btn_ckwifi);
        assertEquals(check.getString(R.string.btn_text_optimize), button.getText());
        button.performClick();
        Intent optimize = nextScreen();
        assertEquals(WifiOptimizeActivity.class.getName(), optimize.getComponent().getClassName());
        // The optimizer receives its count extra as the string "yes".
        assertEquals("yes", optimize.getStringExtra("optimizeCount"));
        // Handing over to the optimizer also finishes the check, so it does not stay on the back
        // stack.
        assertTrue(check.isFinishing());
    }

    @Test
    public void fastLinksAndWeakSignalsNeedNoOptimizing() throws Exception {
        logIn("admin", "password");
        // 108001 and 108000 sit on either side of a link-speed boundary. One above it gives S3 and
        // exactly 108000 gives S2, and both offer only a return button.
        modem.linkSpeed = 108001;
        assertEquals(app.getString(R.string.message_result_S3), verdict(R.string.btn_txt_return));
        modem.linkSpeed = 108000;
        assertEquals(app.getString(R.string.message_result_S2), verdict(R.string.btn_txt_return));
        modem.linkSpeed = 60000;
        // At 60000 the verdict depends on signal strength. -81 dBm gives R0 with no optimizer,
        // while -80 in the next test leads to the optimize verdicts.
        phoneOnWifi(app, -81);
        assertEquals(app.getString(R.string.message_result_R0), verdict(R.string.btn_txt_return));
    }

    @Test
    public void interferenceAndCapacityOfTheCurrentChannelGiveTheOptimizeVerdicts() throws Exception {
        logIn("admin", "password");
        phoneOnWifi(app, -80);
        // The pair 51/51 gives R0I0_A0 and 50/50 gives R0_I0A0, which marks the edge for the
        // channel-6 values.
        channelSix(51, 51);
        assertEquals(app.getString(R.string.message_result_R0I0_A0), verdict(R.string.btn_text_optimize));
        channelSix(50, 50);
        assertEquals(app.getString(R.string.message_result_R0_I0A0), verdict(R.string.btn_text_optimize));
        // Radio_1 is set to auto (channel 0) and runs on 36 at 80 MHz: Wi-Fi interference 18, capacity 80
        modem.linkedRadio = "Radio_1";
        // Switching the linked radio makes the check read Radio_1's table, so the earlier
        // channelSix edits on Radio_0 no longer apply.
        assertEquals(app.getString(R.string.message_result_R0_I0_A0), verdict(R.string.btn_text_optimize));
    }

    @Test
    public void wifiOffOrAModemErrorFailsTheCheck() throws Exception {
        logIn("admin", "password");
        // A radio id that the modem has no table for ends in the failed verdict with a return
        // button.
        modem.linkedRadio = "Radio_9";
        assertEquals(app.getString(R.string.message_failed), verdict(R.string.btn_txt_return));

        // The request count is taken before Wi-Fi is turned off, so the final assertion can show
        // that this failure path sends nothing to the modem.
        int requests = modem.requests.size();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        CheckWifiActivity check = check(null);
        assertEquals(check.getString(R.string.message_failed), ((TextView) check.findViewById(R.id.tv_mess_problem)).getText());
        // On the failed verdict the button only finishes the screen.
        check.findViewById(R.id.btn_ckwifi).performClick();
        assertTrue(check.isFinishing());
        assertEquals(requests, modem.requests.size());
    }
}
