/*
 * Lets the user change the modem's login username, password, or both, by posting SOAP actions over
 * HTTP and reading a result element from each reply. submit checks the three input fields and
 * picks a path. A password-only change goes through singleUpdate, which hands the request to
 * ExecuteHttpRequestAsyncTask and reacts in its callback. A full change goes through
 * ExecuteMultiUpdateAsyncTask, which calls sendHttpRequest twice on a background thread, username
 * first. A success on either path ends in relogin, and the progress dialog field pd is shared
 * between the background task and onDestroy.
 */
package com.elnetro.ubee.ubee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elnetro.ubee.ubee.config.UserInfo;
import com.elnetro.ubee.ubee.http.ExecuteHttpRequestAsyncTask;
import com.elnetro.ubee.ubee.http.HttpPoster;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.LogWriteInDiscUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class ModemLoginManagmentActivity extends Activity {

	/**
	 * Each action name is passed to doPost and matches the element wrapped in the envelope, and
	 * each result tag is the element name that sendHttpRequest looks for in the reply.
	 */
	private String setNewLoginUserNameAction = "SetNewLoginUsername";
	private String setNewLoginPasswordAction = "SetNewLoginPassword";
	private String setNewLoginUserNameResultTag = "SetNewLoginUsernameResult";
	private String setNewLoginPasswordResultTag = "SetNewLoginPasswordResult";

	private EditText et_mlm_usrname, et_mlm_pwd, et_mlm_crpwd;

	/**
	 * Created by the multi-update task and dismissed either when that task finishes or in
	 * onDestroy.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modem_login_managment);

		et_mlm_usrname = findViewById(R.id.et_mlm_usrname);
		et_mlm_pwd = findViewById(R.id.et_mlm_pwd);
		et_mlm_crpwd = findViewById(R.id.et_mlm_crpwd);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the full envelope with the username as the only Username child, so "a&b" is sent as
	 * "a&amp;b".
	 */
	private String setNewLoginUserNameContent(String userName) {
		// user input is escaped so it cannot break the SOAP envelope
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n"
				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
				+ "<soap:Body>\n"
				+ "<SetNewLoginUsername xmlns=\"http://purenetworks.com/HNAP1\">\n"
				+ "<Username>"
				+ TextUtils.htmlEncode(userName)
				+ "</Username>\n"
				+ "</SetNewLoginUsername>\n"
				+ "</soap:Body>\n" + "</soap:Envelope>";
	}

	/**
	 * The log masking in sendHttpRequest matches the exact Password open and close tags written
	 * here, so renaming them would put the password in the log.
	 */
	private String setNewLoginUserPasswordContent(String password) {
		// user input is escaped so it cannot break the SOAP envelope
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n"
				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
				+ "<soap:Body>\n"
				+ "<SetNewLoginPassword xmlns=\"http://purenetworks.com/HNAP1\">\n"
				+ "<Password>"
				+ TextUtils.htmlEncode(password)
				+ "</Password>\n"
				+ "</SetNewLoginPassword>\n"
				+ "</soap:Body>\n" + "</soap:Envelope>";
	}

	/**
	 * Success is only a result equal to "OK" in any letter case, and anything else shows the
	 * failure toast. This differs from the multi-update path, which compares against the
	 * resultCode_success string resource.
	 */
	private void singleUpdate(String action, String content, String resultTag) {
		new ExecuteHttpRequestAsyncTask(this, content,
				new ExecuteHttpRequestAsyncTask.ExecuteHttpRequestCallback() {
					@Override
					public void onPostExecute(Object result, String error) {
						if (((String) result).equalsIgnoreCase("OK")) {
							Toast.makeText(ModemLoginManagmentActivity.this,
									R.string.mess_mlm_success,
									Toast.LENGTH_SHORT).show();
							relogin();
						} else {
							Toast.makeText(ModemLoginManagmentActivity.this,
									R.string.mess_mlm_faild, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void onProgressUpdate(Object... arg0) {

					}
				}, action, resultTag).executePost();
	}

	public void goBack(View view) {
		finish();
	}

	/**
	 * All three values are trimmed, so input made only of spaces counts as empty. If every field
	 * is empty, a prompt is shown. If some but not all are empty, only the case of no username
	 * with a matching password is sent: for example "", "abc", "abc" updates the password, while
	 * "admin", "", "" shows toast_check. If every field is filled and the passwords match, both
	 * updates run in the background.
	 */
	public void submit(View v) {
		String username = et_mlm_usrname.getText().toString().trim();
		String pwd = et_mlm_pwd.getText().toString().trim();
		String confirmPwd = et_mlm_crpwd.getText().toString().trim();
		if (TextUtils.isEmpty(username) && TextUtils.isEmpty(pwd)
				&& TextUtils.isEmpty(confirmPwd)) {
			Toast.makeText(this, R.string.toast_update, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd)
				|| TextUtils.isEmpty(confirmPwd)) {
			if (!TextUtils.isEmpty(pwd) && pwd.equals(confirmPwd)
					&& TextUtils.isEmpty(username)) {
				singleUpdate(setNewLoginPasswordAction,
						setNewLoginUserPasswordContent(pwd),
						setNewLoginPasswordResultTag);
			} else {
				Toast.makeText(this, R.string.toast_check, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (pwd.equals(confirmPwd)) {
				new ExecuteMultiUpdateAsyncTask().execute(username, pwd);
			} else {
				Toast.makeText(this, R.string.toast_check, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Raw AsyncTask whose parameters are username then password, and whose result is the Integer
	 * resource id of the toast to show.
	 */
	private class ExecuteMultiUpdateAsyncTask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stored in the activity field rather than locally, so that onDestroy can dismiss it.
			pd = new ProgressDialog(ModemLoginManagmentActivity.this);
			pd.setMessage(getString(R.string.toast_watting));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			String username = objects[0].toString();
			String password = objects[1].toString();
			String result = sendHttpRequest(setNewLoginUserNameAction,
					setNewLoginUserNameContent(username),
					setNewLoginUserNameResultTag);
			// Stays as the failure id when the username step fails, and in that case the password
			// request is never sent.
			int toastId = R.string.mess_mlm_faild;
			if (null != result
					&& result.equals(getString(R.string.resultCode_success))) {
				// The name is recorded only after the modem accepts it, before the password step.
				// If the password then fails, the new name is kept and update_pwd_faild is shown.
				UserInfo.getInstance().setName(username);
				String result2 = sendHttpRequest(setNewLoginPasswordAction,
						setNewLoginUserPasswordContent(password),
						setNewLoginPasswordResultTag);
				if (null != result2
						&& result2.equals(getString(R.string.resultCode_success))) {
					toastId = R.string.mess_mlm_success;
				} else {
					toastId = R.string.update_pwd_faild;
				}
			}
			return toastId;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			int toastId = (Integer) o;
			Toast.makeText(ModemLoginManagmentActivity.this, toastId,
					Toast.LENGTH_SHORT).show();
			// the dialog is cleared in onDestroy if the activity went away
			if (null != pd) {
				pd.dismiss();
			}
			// Only the success id leads to relogin, and both failure ids just leave the screen
			// open.
			switch (toastId) {
			case R.string.mess_mlm_success:
				relogin();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses only a dialog that is still showing and clears the field, so onPostExecute's
		// null check skips it afterwards.
		if (null != pd && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * Runs synchronously on the calling thread, so it is only called from doInBackground. It
	 * returns the text of the last element named resultTag in the reply, or null if the status is
	 * not success, the tag is absent, or any exception occurs.
	 */
	private String sendHttpRequest(String action, String content,
			String resultTag) {
		String result = null;
		try {
			// keep the new password out of the on-disk log
			String logContent = content.replaceAll(
					"<Password>[\\s\\S]*?</Password>",
					"<Password>***</Password>");
			// The value returned here is passed as the last argument of the response call below,
			// linking the two log entries.
			String requestLogFileName = LogWriteInDiscUtil.e(null,
					LogWriteInDiscUtil.ActionType.request, logContent, action,
					null);
			HttpResponse httpResp = HttpPoster.getInstance().doPost(content,
					action);
			// A non-success status skips parsing entirely, leaving result null.
			if (httpResp.getStatusLine().getStatusCode() == ContactsValue.HTTP_RESPONSE_CODE_SUCCESS) {
				String contentReponse = EntityUtils.toString(httpResp
						.getEntity());
				LogWriteInDiscUtil.e(null,
						LogWriteInDiscUtil.ActionType.response, contentReponse,
						action, requestLogFileName);
				// getBytes and InputStreamReader both use the platform default charset.
				InputStream xmlIS = new ByteArrayInputStream(
						contentReponse.getBytes());

				XmlPullParser xmlPP = Xml.newPullParser();
				xmlPP.setInput(new InputStreamReader(xmlIS));
				int event = xmlPP.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String tagName = xmlPP.getName();

						// If the tag appears more than once, the later text overwrites the earlier
						// one.
						if (tagName.equals(resultTag)) {
							result = xmlPP.nextText();
						}
						break;
					}
					event = xmlPP.next();
				}
			}

		} catch (Exception e) {
			// Exceptions are swallowed, so a value matched before the failure is still returned.
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Broadcasts two close intents for other screens, finishes this one, and then opens
	 * LoginActivity.
	 */
	private void relogin() {
		this.sendBroadcast(new Intent("com.yipinapp.ubee.closeSettingActivity"));
		this.sendBroadcast(new Intent("com.yipinapp.ubee.closeMainAct"));
		finish();
		startActivity(new Intent(ModemLoginManagmentActivity.this,
				LoginActivity.class));
	}
}
