/*
 * Runs WifiOptimizeActivity end to end against the Modem server. Each test logs in, opens the
 * screen with the "optimizeCount" extra and lets it run until its button offers a return. It then
 * checks the summary text, the last toast, and Radio_0's state or the SetWiFiOptimization requests
 * the modem recorded. Some tests edit Radio_0 before the screen opens so that the run takes
 * another path: nothing to change, or a missing key that a dialog asks the user for.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import com.elnetro.ubee.ubee.dialog.OptimizationGetKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Modem;

public class WifiOptimizeActivityTest extends WithModem {

    /**
     * Logs in through the login screen first, because WithModem clears the stored user name and
     * password before every test.
     */
    private WifiOptimizeActivity optimize() throws Exception {
        logIn("admin", "password");
        return open(WifiOptimizeActivity.class, new Intent(app, WifiOptimizeActivity.class).putExtra("optimizeCount", "yes"));
    }

    /**
     * Lets the ball run (it steps on delayed posts) until the screen offers its return button.
     */
    private static String waitForEnd(WifiOptimizeActivity optimize) throws Exception {
        Button button = optimize.findViewById(R.id.btn_optimizeWifi);
        waitFor(() -> {
            // idleFor moves the looper clock forward 100 ms, so delayed posts come due. The plain
            // idle in waitFor only runs what is already due, so without this the run would stall
            // and time out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return button.isEnabled();
        });
        assertEquals(optimize.getString(R.string.btn_txt_return), button.getText());
        button.performClick();
        assertTrue(optimize.isFinishing());
        // Read after the click that finishes the screen. It is empty when the run changed nothing.
        return ((TextView) optimize.findViewById(R.id.tv_mess_optmizeOptions)).getText().toString();
    }

    private long optimizations() {
        // The Modem records each request as "action:body", so counting the action prefix counts
        // optimization requests of any content.
        return modem.requests.stream().filter(r -> r.startsWith("SetWiFiOptimization:")).count();
    }

    private Dialog keyDialog(String key) {
        // Only the latest dialog is reached, so the key dialog must be the last one shown. The
        // caller clicks yes or no on the returned dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_upsp_content)).setText(key);
        return dialog;
    }

    @Test
    public void aKnownKeyIsKeptAndTheModemPicksTheChannel() throws Exception {
        WifiOptimizeActivity optimize = optimize();
        assertFalse(optimize.findViewById(R.id.btn_optimizeWifi).isEnabled());

        // With channel 0 the Modem picks the channel of that width with the least Wi-Fi
        // interference in its data file, and that pick gives the 7 seen here.
        assertEquals("1. Run Auto-Channel-Selection\n2. Current Channel 6 Change To 7\n3. Change Security to WPA2-PSK\n",
                waitForEnd(optimize));
        Modem.Radio radio = modem.radios.get("Radio_0");
        assertEquals(7, radio.currentChannel);
        assertEquals(40, radio.channelWidth);
        assertEquals("802.11bgn", radio.mode);
        assertEquals("WPA2-PSK", radio.securityType);
        assertEquals("AES", radio.encryption);
        assertEquals("homekey2024", radio.key);
        assertEquals("Please wait for 15 seconds ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autoChannelAtFullWidthWithAesNeedsNothing() throws Exception {
        Modem.Radio radio = modem.radios.get("Radio_0");
        // Auto channel (0) at 40 MHz, with the data file's other settings, leaves nothing to
        // change: the summary is empty and no SetWiFiOptimization request is sent.
        radio.currentChannel = 0;
        radio.currentChannelWidth = 40;
        WifiOptimizeActivity optimize = optimize();

        assertEquals("", waitForEnd(optimize));
        assertEquals("Parameters is all good", ShadowToast.getTextOfLatestToast());
        assertEquals(0, optimizations());
    }

    @Test
    public void withoutAKeyTheUserGivesOneOfEightCharactersOrMore() throws Exception {
        // An empty key makes the screen ask for one through OptimizationGetKey. TKIP must become
        // TKIPORAES, as asserted at the end.
        modem.radios.get("Radio_0").key = "";
        modem.radios.get("Radio_0").encryption = "TKIP";
        WifiOptimizeActivity optimize = optimize();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OptimizationGetKey);

        // The key is eight characters only with its two spaces and six without. It must be
        // rejected with the key toast while the dialog stays open.
        Dialog dialog = keyDialog(" short7 ");
        dialog.findViewById(R.id.tv_yes).performClick();
        assertEquals(optimize.getString(R.string.toast_key_input), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // keyDialog fetches the latest dialog again, which is the same one, since it stayed open.
        keyDialog("newkey12").findViewById(R.id.tv_yes).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(waitForEnd(optimize).contains("Change To 7"));
        assertEquals("newkey12", modem.radios.get("Radio_0").key);
        assertEquals("TKIPORAES", modem.radios.get("Radio_0").encryption);
    }

    @Test
    public void cancellingTheKeyEndsTheOptimization() throws Exception {
        modem.radios.get("Radio_0").key = "";
        WifiOptimizeActivity optimize = optimize();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OptimizationGetKey);

        // The no button ends the run with an empty summary and no optimization request, and the
        // channel keeps its data-file value 6.
        keyDialog("newkey12").findViewById(R.id.tv_no).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", waitForEnd(optimize));
        assertEquals(0, optimizations());
        assertEquals(6, modem.radios.get("Radio_0").currentChannel);
    }
}
