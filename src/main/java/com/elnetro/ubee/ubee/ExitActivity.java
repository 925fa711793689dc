/*
 * On creation it shows a single-button dialog. Pressing that button is the only way out of this
 * screen: it dismisses the dialog, sends the two close actions and finishes this activity.
 */
package com.elnetro.ubee.ubee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnetro.ubee.ubee.util.ContactsValue;

/**
 * Opened by MainActivity when the modem can no longer be read. It tells the user, and its button
 * closes the open screens and ends the app.
 */
public class ExitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing null for the negative text and listener leaves the dialog with only the OK
		// button.
		showCustomDialog(this, R.string.app_name, R.string.please_check_wifi, R.string.btn_forgotPwd_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendBroadcast(new Intent(ContactsValue.ACTION_CLOSE_SETTINGACTIVITY));
						sendBroadcast(new Intent(ContactsValue.ACTION_CLOSE_MAINACT));
						finish();
					}
				}, null, null);
	}
}
