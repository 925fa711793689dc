/*
 * Exercises the screen that changes the modem login. submit fills in the name, password and
 * confirmation, then calls submit directly. A valid change is sent to the modem, shows a success
 * toast, finishes this screen and the screens beneath it, and returns to login, after which only
 * the new credentials work. Mismatched or empty passwords are refused locally with a toast and
 * nothing is sent.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModemLoginManagmentActivityTest extends WithModem {

    private ModemLoginManagmentActivity submit(String name, String password, String confirm) {
        ModemLoginManagmentActivity screen = open(ModemLoginManagmentActivity.class, null);
        ((EditText) screen.findViewById(R.id.et_mlm_usrname)).setText(name);
        ((EditText) screen.findViewById(R.id.et_mlm_pwd)).setText(password);
        ((EditText) screen.findViewById(R.id.et_mlm_crpwd)).setText(confirm);
        // submit is called with a null View in place of a click.
        screen.submit(null);
        return screen;
    }

    @Test
    public void nameAndPasswordChangeTogetherAndOnlyTheNewLoginWorks() throws Exception {
        logIn("admin", "password");
        MainActivity main = open(MainActivity.class, null);
        // The dashboard and settings are opened so the test can check that they finish along with
        // this screen.
        SettingActivity settings = open(SettingActivity.class, null);
        ModemLoginManagmentActivity screen = submit("root", "secret99", "secret99");

        waitForScreen(LoginActivity.class);
        assertEquals(screen.getString(R.string.mess_mlm_success), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing() && settings.isFinishing() && main.isFinishing());
        assertEquals("root", modem.user);
        assertEquals("secret99", modem.password);
        // The username change is the second-to-last request the modem received, so one more
        // request follows it.
        assertTrue(modem.requests.get(modem.requests.size() - 2).startsWith("SetNewLoginUsername:"));

        // Logging in with the new pair succeeds. The old pair typed on the login screen then fails
        // with the failure toast.
        logIn("root", "secret99");
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_uname)).setText("admin");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("password");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertEquals(login.getString(R.string.mess_login_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordAloneChanges() throws Exception {
        logIn("admin", "password");
        // An empty name leaves the user as admin and changes only the password.
        submit("", "secret99", "secret99");
        waitForScreen(LoginActivity.class);
        assertEquals("admin", modem.user);
        assertEquals("secret99", modem.password);
    }

    @Test
    public void mismatchedOrEmptyFieldsAreRefusedAndNothingSent() throws Exception {
        logIn("admin", "password");
        int before = modem.requests.size();
        // A mismatched confirmation, and a name with an empty password, both give toast_check. All
        // fields empty gives toast_update instead.
        ModemLoginManagmentActivity screen = submit("root", "secret99", "secret98");
        assertEquals(screen.getString(R.string.toast_check), ShadowToast.getTextOfLatestToast());
        submit("root", "", "");
        assertEquals(screen.getString(R.string.toast_check), ShadowToast.getTextOfLatestToast());
        submit("", "", "");
        assertEquals(screen.getString(R.string.toast_update), ShadowToast.getTextOfLatestToast());
        // The pause gives any stray request time to reach the modem before the count is compared.
        Thread.sleep(200);
        assertEquals(before, modem.requests.size());
    }
}
