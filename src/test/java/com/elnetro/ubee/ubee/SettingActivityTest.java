/*
 * Tests SettingActivity against the modem model that WithModem provides. Each test can first edit
 * modem.radios to shape what the modem reports, then logs in, opens the screen, and clicks rows,
 * tabs and dialog buttons. It then checks two things: the text the screen shows, and what the
 * modem now holds or recorded in modem.requests. Requests are counted by action through sent().
 * logIn must come before the screen opens. Helpers that read views use the settings field, so that
 * field must be set first.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.elnetro.ubee.ubee.dialog.UpdateChannelDialog;
import com.elnetro.ubee.ubee.util.ContactsValue;

import kankan.wheel.widget.WheelView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends WithModem {

    /**
     * Set by openSettings() or by a test that opens the screen itself; shown() and openDialog()
     * read it and fail with a NullPointerException if it is unset.
     */
    private SettingActivity settings;

    /**
     * Casts the found view to TextView, so the id must name a TextView in the open screen.
     */
    private String shown(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /**
     * Logs in with the credentials the other tests also use, opens the screen with no intent and
     * blocks until loading has reached the capacity row.
     */
    private SettingActivity openSettings() throws Exception {
        logIn("admin", "password");
        settings = open(SettingActivity.class, null);
        // A value ending in "%" is taken as the sign that the screen has its data; the asserts
        // that follow in each test rely on this wait.
        waitFor(() -> shown(R.id.tv_setting_capacity_value).endsWith("%"));
        return settings;
    }

    /**
     * Matches the action name plus a colon, so one action never counts requests for another action
     * that merely starts with the same letters.
     */
    private long sent(String action) {
        return modem.requests.stream().filter(r -> r.startsWith(action + ":")).count();
    }

    /**
     * Returns the most recent dialog Robolectric saw; if the click opens none, this is an earlier
     * dialog or null.
     */
    private Dialog openDialog(int row) {
        settings.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void settingsShowTheLinkedRadioAndTheOtherTabLoadsOnSwitch() throws Exception {
        openSettings();
        // The first tab is the 2.4 GHz radio, Radio_0; every value below comes from that entry in
        // modem.radios.
        assertEquals("Radio_0", settings.getTabHost().getCurrentTabTag());
        assertEquals("HomeWiFi", shown(R.id.tv_setting_ssid));
        // The configured channel and the current channel share the value 6 here; the 5 GHz tab
        // below shows them apart as "auto" and "36".
        assertEquals("6", shown(R.id.tv_setting_wifichannel));
        assertEquals("6", shown(R.id.wifichannel));
        assertEquals("WPA2-PSK", shown(R.id.tv_setting_wifisecurity));
        assertEquals("homekey2024", shown(R.id.tv_setting_wifipwd));
        assertEquals("30%", shown(R.id.tv_setting_capacity_value));
        assertEquals("70%", shown(R.id.tv_setting_interference_value));

        // An empty key on Radio_1, set before the switch, makes the tab show the no-password text
        // checked at the end.
        modem.radios.get("Radio_1").key = "";
        // Clicking the second tab view works only because RealTabHost lets the real TabWidget hold
        // the tab views.
        settings.getTabWidget().getChildTabViewAt(1).performClick();
        // Waits for both the SSID and the capacity so the asserts below never see a tab that has
        // loaded only in part.
        waitFor(() -> "HomeWiFi-5G".equals(shown(R.id.tv_setting_ssid)) && shown(R.id.tv_setting_capacity_value).equals("80%"));
        assertEquals("auto", shown(R.id.tv_setting_wifichannel));
        assertEquals("36", shown(R.id.wifichannel));
        assertEquals("18%", shown(R.id.tv_setting_interference_value));
        CharSequence none = ((TextView) settings.findViewById(R.id.tv_setting_wifipwd)).getText();
        assertEquals(settings.getString(R.string.setting_pwd_none), none.toString());
        // The no-password text carries exactly one StyleSpan, so it is styled and not plain text.
        assertEquals(1, ((Spanned) none).getSpans(0, none.length(), StyleSpan.class).length);
    }

    @Test
    public void withoutTheRadioMapSettingsCloseAndAskNothing() throws Exception {
        logIn("admin", "password");
        // Clearing the radio map after login leaves the screen nothing to show.
        ContactsValue.getWLanRadios = null;
        settings = open(SettingActivity.class, null);
        // Lets queued requests run before the count, so zero means "never sent" and not "not sent
        // yet".
        waitForQueuedRequests();
        assertTrue(settings.isFinishing());
        assertEquals(0, sent("GetDeviceLinkSpeed"));
    }

    @Test
    public void aDisabledRadioShowsItsToastAndGoesBack() throws Exception {
        // Set before the screen opens, so the radio is already reported as disabled when the tab
        // is clicked.
        modem.radios.get("Radio_1").enabled = false;
        openSettings();
        settings.getTabWidget().getChildTabViewAt(1).performClick();
        waitFor(() -> "5G interface is disable".equals(ShadowToast.getTextOfLatestToast()));
        // The tab switch is refused: the first tab stays current and the activity keeps running.
        assertEquals("Radio_0", settings.getTabHost().getCurrentTabTag());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void ssidChangeIsSentThenTheDriverRestartsAndTheScreenShowsIt() throws Exception {
        openSettings();
        Dialog dialog = openDialog(R.id.rl_setting_ssid);
        // The dialog opens filled with the current SSID.
        assertEquals("HomeWiFi", ((EditText) dialog.findViewById(R.id.et_upsp_content)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_upsp_content)).setText("Home&Garden");
        dialog.findViewById(R.id.uppwd_ssid).performClick();

        // Waits for exactly one driver restart.
        waitFor(() -> sent("RestartDriver") == 1);
        waitFor(() -> "Home&Garden".equals(shown(R.id.tv_setting_ssid)));
        assertEquals("Home&Garden", modem.radios.get("Radio_0").ssid);
        // The settings request is second to last, so the only request after it is the restart
        // counted above.
        assertTrue(modem.requests.get(modem.requests.size() - 2).startsWith("SetWLanRadioSettings:"));
    }

    @Test
    public void anEmptySsidOrOneWithASpaceIsRefusedAndNothingSent() throws Exception {
        openSettings();
        Dialog dialog = openDialog(R.id.rl_setting_ssid);
        // The same dialog is reused. Each refusal shows the input toast and keeps the dialog open
        // for the next try.
        for (String ssid : new String[]{"", "my home"}) {
            ((EditText) dialog.findViewById(R.id.et_upsp_content)).setText(ssid);
            dialog.findViewById(R.id.uppwd_ssid).performClick();
            assertEquals(settings.getString(R.string.toast_setting_input), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, sent("SetWLanRadioSettings"));
        // Nothing was sent, so the modem keeps its SSID.
        assertEquals("HomeWiFi", modem.radios.get("Radio_0").ssid);
    }

    @Test
    public void theChosenChannelIsSentStoredAndShown() throws Exception {
        openSettings();
        Dialog dialog = openDialog(R.id.rl_setting_wifichannel);
        WheelView wheel = dialog.findViewById(R.id.wheelView_channel);
        // Twelve wheel entries: "auto" at index 0, then channels 1 to 11 at the matching index.
        assertEquals(12, wheel.getChildCount());
        assertEquals("auto", ((TextView) wheel.getChildAt(0)).getText().toString());
        // The wheel starts on the radio's current channel, 6.
        assertEquals(6, wheel.getCurrentItem());

        // Clicking child 11 picks channel 11, whose index equals its number.
        wheel.getChildAt(11).performClick();
        dialog.findViewById(R.id.updat_channel).performClick();
        waitFor(() -> "11".equals(shown(R.id.tv_setting_wifichannel)));
        assertEquals(11, modem.radios.get("Radio_0").channel);
        // The modem stores both the configured and the current channel as 11.
        assertEquals(11, modem.radios.get("Radio_0").currentChannel);
    }

    @Test
    public void aChannelTheModemRefusesShowsBadChannel() throws Exception {
        // With width 40 set on Radio_0, the modem refuses channel 11.
        modem.radios.get("Radio_0").channelWidth = 40;
        openSettings();
        Dialog dialog = openDialog(R.id.rl_setting_wifichannel);
        WheelView wheel = dialog.findViewById(R.id.wheelView_channel);
        wheel.getChildAt(11).performClick();
        dialog.findViewById(R.id.updat_channel).performClick();
        waitFor(() -> settings.getString(R.string.error_bad_channel).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal both the modem and the screen keep channel 6.
        assertEquals(6, modem.radios.get("Radio_0").channel);
        assertEquals("6", shown(R.id.tv_setting_wifichannel));
    }

    @Test
    public void fiveGigahertzChannelListFollowsTheWidth() throws Exception {
        logIn("admin", "password");
        // Each row is {channel width, number of wheel entries, starting channel}. For example,
        // width 40 expects 5 entries with 44 as the chosen value.
        int[][] widths = {{20, 9, 36}, {40, 5, 44}, {80, 3, 149}};
        for (int[] width : widths) {
            // Builds the dialog directly, without opening settings. The boolean is true for every
            // row.
            UpdateChannelDialog dialog = new UpdateChannelDialog(app, null, width[2], true, width[0]);
            dialog.show();
            WheelView wheel = dialog.findViewById(R.id.wheelView_channel);
            assertEquals(width[1], wheel.getChildCount());
            assertEquals(width[2], dialog.currentChannelValue());
            // Dismissed so that only one channel dialog is showing at a time.
            dialog.dismiss();
        }
    }

    @Test
    public void securityChangeIsSentAndShown() throws Exception {
        openSettings();
        Dialog dialog = openDialog(R.id.ll_security_container);
        // The tags "y" and "n" mark the selected security row; WPA2 is selected at first.
        assertEquals("y", dialog.findViewById(R.id.ll_wap2).getTag());
        assertEquals("n", dialog.findViewById(R.id.ll_wap1).getTag());

        // Selecting the WPA row and typing a key before confirming sends both the type and the key
        // together.
        dialog.findViewById(R.id.ll_wap1).performClick();
        ((EditText) dialog.findViewById(R.id.et_upsp_content)).setText("newkey123");
        dialog.findViewById(R.id.tv_yes1).performClick();
        waitFor(() -> "WPA-PSK".equals(shown(R.id.tv_setting_wifisecurity)));
        assertEquals("newkey123", shown(R.id.tv_setting_wifipwd));
        assertEquals("WPA-PSK", modem.radios.get("Radio_0").securityType);
        assertEquals("newkey123", modem.radios.get("Radio_0").key);
    }

    @Test
    public void aKeyOutside8To63CharactersIsRefusedAndNothingSent() throws Exception {
        openSettings();
        Dialog dialog = openDialog(R.id.ll_security_container);
        // "short12" has 7 characters, one under the minimum of 8; sixty-four "k"s is one over the
        // maximum of 63. Both are refused with the same toast.
        for (String key : new String[]{"short12", "k".repeat(64)}) {
            ((EditText) dialog.findViewById(R.id.et_upsp_content)).setText(key);
            dialog.findViewById(R.id.tv_yes1).performClick();
            assertEquals(settings.getString(R.string.toast_update_security), ShadowToast.getTextOfLatestToast());
        }
        // No security request reaches the modem for either key.
        assertEquals(0, sent("SetWLanRadioSecurity"));
    }

    @Test
    public void rebootAsksTheModemAndItsButtonClosesSettingsAndDashboard() throws Exception {
        logIn("admin", "password");
        // The dashboard is opened first so the test can check that the reboot button closes it
        // too.
        MainActivity main = open(MainActivity.class, null);
        openSettings();
        settings.rebootModem(null);
        // With no Wi-Fi connection the screen shows the no-Wi-Fi toast and sends no Reboot
        // request.
        assertEquals(settings.getString(R.string.no_wifi), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent("Reboot"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports Wi-Fi as connected through the shadow ConnectivityManager, so the second call
        // gets past the connection check.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        settings.rebootModem(null);
        // The reboot dialog does not appear at once, so this waits until the latest dialog holds
        // the reboot button.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reboot) != null);
        Dialog reboot = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.dialog_reboot_mess), ((TextView) reboot.findViewById(R.id.contentView)).getText());
        reboot.findViewById(R.id.reboot).performClick();
        // Both activities must finish, the settings screen and the dashboard opened earlier.
        waitFor(() -> settings.isFinishing() && main.isFinishing());
    }

    @Test
    public void theRowsOpenTheirScreens() throws Exception {
        openSettings();
        // rows and screens are parallel arrays: the row at index i must start the screen at index
        // i.
        int[] rows = {R.id.rl_mam, R.id.rl_setting_ws, R.id.rl_setting_wn, R.id.rl_setting_ist,
                R.id.rl_setting_capacity, R.id.rl_setting_interference};
        Class<?>[] screens = {ModemLoginManagmentActivity.class, WifiSignalActivity.class, WifiNearbyActivity.class,
                WifiInternetstActivity.class, CapacityActivity.class, WifiInterferenceActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // nextScreen() gives the next intent started, so each click is checked against its own
            // screen.
            assertEquals(screens[i].getName(), nextScreen().getComponent().getClassName());
        }
    }
}
