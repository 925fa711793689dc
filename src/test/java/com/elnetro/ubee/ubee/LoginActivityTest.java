/*
 * Covers the login screen. A successful login stores the name and password in the private ubee
 * preferences and parses the modem's radios into ContactsValue.getWLanRadios. A wrong password, or
 * a GetWLanRadios reply without a result, keeps the user on the screen with a failure toast.
 * Tapping forgot password opens a note dialog.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.elnetro.ubee.ubee.bean.GetWLanRadios;
import com.elnetro.ubee.ubee.bean.RadioInfo;
import com.elnetro.ubee.ubee.util.ContactsValue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends WithModem {

    @Test
    public void loginOpensDashboardSavesLoginAndKeepsRadios() throws Exception {
        logIn("admin", "password");

        SharedPreferences saved = app.getSharedPreferences("ubee", Context.MODE_PRIVATE);
        assertEquals("admin", saved.getString(ContactsValue.USERNAME_KEY, null));
        assertEquals("password", saved.getString(ContactsValue.PASSWORD_KEY, null));
        assertTrue(ContactsValue.getWLanRadios.isCmSupport5G());
        // The radio map is keyed by band: the 2.4 GHz key holds Radio_0 and the 5 GHz key holds
        // Radio_1.
        RadioInfo twoPointFour = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.towPointerFourGKey);
        RadioInfo five = ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey);
        assertEquals("Radio_0", twoPointFour.getRadioId());
        assertEquals(40, twoPointFour.getMaxChannelWidth());
        // Both channel lists begin with 0, which stands for auto channel selection.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11), twoPointFour.getChannels());
        assertEquals(Arrays.asList("802.11bgn", "802.11bg"), twoPointFour.getSupportModes());
        assertEquals("Radio_1", five.getRadioId());
        assertEquals(80, five.getMaxChannelWidth());
        // The 5 GHz radio keeps separate channel lists for the 40 and 80 MHz widths.
        assertEquals(Arrays.asList(0, 36, 44, 149, 157), five.getChannels40());
        assertEquals(Arrays.asList(0, 36, 149), five.getChannels80());
        assertEquals("WPA2-PSK", five.getSecurityInfos().get(1).getSecurityType());
    }

    @Test
    public void wrongPasswordOrAReplyWithoutResultShowsFailureAndEnablesTheButtonAgain() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_uname)).setText("admin");
        // The first pass fails on the password. Before the second pass, GetWLanRadios is set to
        // reply without a result, so the correct password fails as well.
        for (String password : new String[]{"wrong", "password"}) {
            ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
            login.findViewById(R.id.btn_login).performClick();
            // The button is disabled as soon as it is pressed and enabled again only after the
            // reply, which is what waitFor watches for.
            assertFalse(login.findViewById(R.id.btn_login).isEnabled());

            waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
            assertEquals(login.getString(R.string.mess_login_faild), ShadowToast.getTextOfLatestToast());
            // A failed login opens no other screen.
            assertEquals(null, nextScreen());
            modem.withoutResult.add("GetWLanRadios");
        }
    }

    @Test
    public void forgotPasswordShowsItsNote() {
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.tv_fogot_pwd).performClick();

        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(note.isShowing());
        assertEquals(login.getString(R.string.msg_forgotPwd_content), shadowOf(note).getMessage().toString());
    }
}
