/*
 * Opens the login screen only as a host activity, shows dialogs through BaseActivity's helpers,
 * and checks them by walking the dialog's view tree. texts reads what is shown, and click presses
 * the view that carries a given text.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BaseActivityTest extends WithModem {

    /**
     * Walks depth-first in child order, so the texts come out in layout order. Button extends
     * TextView, so buttons are collected as text views and not searched further.
     */
    private static void collect(View view, List<TextView> into) {
        if (view instanceof TextView) {
            into.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * The texts a dialog shows, title and message first, then its buttons.
     */
    static List<String> texts(Dialog dialog) {
        List<TextView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the first view in tree order whose text matches exactly, so a title equal to a button
     * label would be hit instead. No match fails the test.
     */
    static void click(Dialog dialog, String text) {
        List<TextView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (view.getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void dialogsShowTheGivenPartsSkipTheNullOnesAndCallTheButtons() {
        LoginActivity screen = open(LoginActivity.class, null);
        // A one-element array, because the lambda can only capture an effectively final local yet
        // must record which button was pressed.
        int[] clicked = new int[1];
        DialogInterface.OnClickListener listener = (dialog, which) -> clicked[0] = which;

        screen.showCustomDialog(screen, R.string.app_name, R.string.no_wifi, R.string.btn_forgotPwd_ok, listener, null, null);
        Dialog byIds = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(screen.getString(R.string.app_name), screen.getString(R.string.no_wifi),
                screen.getString(R.string.btn_forgotPwd_ok)), texts(byIds));
        click(byIds, screen.getString(R.string.btn_forgotPwd_ok));
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked[0]);
        // The listener only records the button, so the dialog stays open; a listener that is given
        // takes over from the default close.
        assertTrue(byIds.isShowing());

        // Null title and a null positive listener: the title view is left out, and a press on Yes
        // would just close the dialog.
        screen.showCustomDialog(screen, null, "Restart?", "Yes", null, "No", listener);
        Dialog byStrings = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Restart?", "Yes", "No"), texts(byStrings));
        click(byStrings, "No");
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
    }

    @Test
    public void theCommonDialogsCloseButtonDismissesIt() {
        LoginActivity screen = open(LoginActivity.class, null);
        screen.showCommonCustomDialog(screen, null, R.string.no_wifi, R.string.btn_txt_return);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(screen.getString(R.string.no_wifi), screen.getString(R.string.btn_txt_return)), texts(dialog));
        click(dialog, screen.getString(R.string.btn_txt_return));
        assertFalse(dialog.isShowing());
    }
}
