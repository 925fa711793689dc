/*
 * Login screen that checks the entered name and password by sending the wireless radio query. A
 * successful reply both confirms the login and supplies the radio settings. The callback's
 * doReadXml turns the reply into a GetWLanRadios with one RadioInfo per frequency. onPostExecute
 * keeps that object in ContactsValue, saves the credentials and opens MainActivity, or restores
 * the login button on failure. The button stays disabled while a request runs.
 */
package com.elnetro.ubee.ubee;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.bean.GetWLanRadios;
import com.elnetro.ubee.ubee.bean.RadioInfo;
import com.elnetro.ubee.ubee.bean.SecurityInfo;
import com.elnetro.ubee.ubee.config.AppUtils;
import com.elnetro.ubee.ubee.config.UserInfo;
import com.elnetro.ubee.ubee.http.ExecuteDevicesRequestAsyncTask;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.DirectoryConfiguration;
import com.elnetro.ubee.ubee.util.RequestMethodUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;

public class LoginActivity extends BaseActivity {

	Button btn_login;
	EditText et_uname;
	EditText et_pwd;
	ImageView iv_logo;
	TextView tv_fogot_pwd;

	/**
	 * Kept in a field so the waiting dialog's cancel listener can cancel the running request.
	 */
	private ExecuteDevicesRequestAsyncTask edra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		btn_login = findViewById(R.id.btn_login);
		et_uname = findViewById(R.id.et_uname);
		et_pwd = findViewById(R.id.et_pwd);
		iv_logo = findViewById(R.id.iv_logo);
		iv_logo.setImageBitmap(readBitMap(this, R.drawable.logo));
		tv_fogot_pwd = findViewById(R.id.tv_fogot_pwd);
		tv_fogot_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_fogot_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog d = new AlertDialog.Builder(LoginActivity.this).setMessage(R.string.msg_forgotPwd_content)
						.setNegativeButton(R.string.btn_forgotPwd_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						}).create();
				d.setCanceledOnTouchOutside(false);// 设置点击dialog以外的view不起作用
				d.show();
			}
		});
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String userName = et_uname.getText().toString().trim();
				final String password = et_pwd.getText().toString().trim();

				// Stays disabled until onPostExecute or a dialog cancel enables it again, so a
				// second request cannot start while one runs.
				btn_login.setEnabled(false);
				btn_login.setBackgroundResource(R.drawable.btx);
				
				AppUtils.getInstance().setHost(LoginActivity.this);
				sendRequest(userName, password);
				

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void sendRequest(final String userName, final String password) {
		// Stored before the request is built; only after an "OK" reply are they passed to
		// saveUserInfo.
		UserInfo.getInstance().setName(userName);
		UserInfo.getInstance().setPassword(password);

		edra = new ExecuteDevicesRequestAsyncTask(this, RequestMethodUtil.getGetWLanRadiosContent(), new ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback() {
			private ProgressDialog pd;

			@Override
			public Object doReadXml(int event, XmlPullParser xpp) {

				// Parse state is local, so each call starts fresh. is2_4G follows the latest
				// Frequency tag. isDataTag marks being inside Channels, SupportedModes or
				// Encryptions. valueBlongTagName says which list a "string" element belongs to.
				// isChannelTag_20 and isChannelString mark being inside WideChannels_80.
				GetWLanRadios getWLanRadios = new GetWLanRadios();
				List<Integer> channelsOf2_4G = null;// 存储默认频道
				List<Integer> channelsOf5G = null; // 存储5G WideChannels下的频道
				List<Integer> channelsOf80MHz = null; // 存储80MHz频带
				boolean is2_4G = true; // true表是2.4G , false表示5G
				boolean isChannelTag_20 = true; // true表示20频宽对应的channel标签，
				// false表示80频宽对应的channel标签
				boolean isChannelString = false; // 是否解析到了80MHz频带的Channels的值
				List<String> supportedModes = null; // 无线支持的协议模式
				List<SecurityInfo> securityInfos = null;
				SecurityInfo securityInfo = null;
				List<String> secirityInfoEncryptions = null;
				boolean isDataTag = false;
				String valueBlongTagName = null;
				// Keyed by frequency key, so radios stay sorted by that key and a later radio with
				// the same frequency replaces an earlier one.
				Map<Integer, RadioInfo> radioInfos = new TreeMap<Integer, RadioInfo>();
				RadioInfo radioInfo = null;
				// Reset to 40 at each RadioInfo and raised to 80 when WideChannels_80 appears in
				// that radio.
				int maxChannelWidth = 40;
				boolean CMSupoort5G = false; // CM默认不支持5G

				while (event != XmlPullParser.END_DOCUMENT) {
					try {
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String tagName = xpp.getName();

							if (tagName.equals("GetWLanRadiosResult")) {
								String responseResult = xpp.nextText();
								getWLanRadios.setResponseResult(responseResult);
								// This break only leaves the switch, so parsing goes on even when
								// the result is not "OK"; onPostExecute checks the result.
								if (!"OK".equals(getWLanRadios.getResponseResult())) {
									break;
								}
							} else if ("RadioInfo".equals(tagName)) {
								// Fresh lists for each radio, so no RadioInfo shares a list with
								// another.
								radioInfo = new RadioInfo();
								channelsOf2_4G = new ArrayList<Integer>();
								channelsOf5G = new ArrayList<Integer>();
								channelsOf80MHz = new ArrayList<Integer>();
								supportedModes = new ArrayList<String>();
								maxChannelWidth = 40;
							} else if ("RadioID".equals(tagName)) {
								String radioID = xpp.nextText();
								radioInfo.setRadioId(radioID);
							} else if ("Frequency".equals(tagName)) {
								String data = xpp.nextText();
								// Only "2" means 2.4 GHz; any other value is taken as 5 GHz and
								// marks 5G support.
								if ("2".equals(data)) {
									is2_4G = true;
									radioInfo.setFrequency(GetWLanRadios.towPointerFourGKey);
								} else {
									is2_4G = false;
									CMSupoort5G = true;
									radioInfo.setFrequency(GetWLanRadios.fiveGKey);
									getWLanRadios.setCmSupport5G(true);
								}
							} else if ("SupportedModes".equals(tagName)) {
								valueBlongTagName = "SupportedModes";
								isDataTag = true;
							} else if ("string".equalsIgnoreCase(tagName)) {
								if (isDataTag) {
									if ("SupportedModes".equals(valueBlongTagName)) {
										String supportedMode = xpp.nextText();
										supportedModes.add(supportedMode);
									} else if ("Encryptions".equals(valueBlongTagName)) {
										String Encryption = xpp.nextText();
										secirityInfoEncryptions.add(Encryption);
									}
								} else if (!isChannelTag_20 && isChannelString) {
									String Channel = xpp.nextText();
									int channel = 0;
									// Only the part before a slash is kept, e.g. "36/80" gives 36;
									// "0" gives 0.
									if ("0".equals(Channel)) {
										channel = 0;
									} else {
										channel = Integer.parseInt(Channel.split("/")[0]);
									}

									channelsOf80MHz.add(channel);
								}
							} else if ("Channels".equals(tagName)) {
								isDataTag = true;
							} else if ("int".equals(tagName)) {
								// Each int inside Channels is added to channelsOf2_4G for either
								// frequency; that list becomes the radio's setChannels value.
								if (isDataTag && is2_4G) {
									int channelValue = Integer.parseInt(xpp.nextText());
									channelsOf2_4G.add(channelValue);
								} else if (isDataTag && !is2_4G) {
									int channelValue = Integer.parseInt(xpp.nextText());
									channelsOf2_4G.add(channelValue);
								}
							} else if ("WideChannels".equals(tagName)) {
								isChannelTag_20 = true;
							} else if ("WideChannels_80".equals(tagName)) {
								maxChannelWidth = 80;
								isChannelTag_20 = false;
								isChannelString = true;
							} else if ("Channel".equals(tagName)) {
								// Channel tags outside WideChannels_80 on a 5 GHz radio fill
								// channelsOf5G, which becomes setChannels40.
								if (!is2_4G && isChannelTag_20) {

									int channel = Integer.parseInt(xpp.nextText());
									channelsOf5G.add(channel);
								}
							} else if ("SupportedSecurity".equals(tagName)) {
								securityInfos = new ArrayList<SecurityInfo>();
							} else if ("SecurityInfo".equals(tagName)) {
								securityInfo = new SecurityInfo();

							} else if ("SecurityType".equals(tagName)) {
								String SecurityType = xpp.nextText();
								securityInfo.setSecurityType(SecurityType);
							} else if ("Encryptions".equals(tagName)) {
								valueBlongTagName = "Encryptions";
								isDataTag = true;
								secirityInfoEncryptions = new ArrayList<String>();
							}

							break;
						case XmlPullParser.END_TAG:
							tagName = xpp.getName();
							if ("Channels".equals(tagName)) {
								isDataTag = false;
							} else if ("SupportedModes".equals(tagName)) {
								isDataTag = false;
							} else if ("WideChannels_80".equals(tagName)) {
								// Leaving WideChannels_80 restores the 20 MHz mode, so later
								// Channel tags go to the 5 GHz list again.
								isChannelString = false;
								isChannelTag_20 = true;
							} else if ("Encryptions".equals(tagName)) {
								isDataTag = false;
								// Attaches the collected encryptions to the current SecurityInfo,
								// which is added to securityInfos at its own end tag.
								securityInfo.setEncryptions(secirityInfoEncryptions);
							} else if ("SecurityInfo".equals(tagName)) {
								securityInfos.add(securityInfo);
							} else if ("SupportedSecurity".equals(tagName)) {
								radioInfo.setSecurityInfos(securityInfos);
							} else if ("RadioInfo".equals(tagName)) {
								// At the end of a radio, all its lists and its width are copied
								// into the bean and stored under its frequency.
								radioInfo.setChannels(channelsOf2_4G);
								radioInfo.setChannels40(channelsOf5G);
								radioInfo.setChannels80(channelsOf80MHz);
								radioInfo.setSupportModes(supportedModes);
								radioInfo.setMaxChannelWidth(maxChannelWidth);
								radioInfos.put(radioInfo.getFrequency(), radioInfo);
							}
							break;
						}
						// Any exception, such as an int that does not parse, breaks out of the
						// loop; radios finished so far are still returned.
						event = xpp.next();
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
				}
				getWLanRadios.setRadioInfos(radioInfos);
				// Overwrites the value set during parsing with the final flag, true if any radio
				// was 5 GHz.
				getWLanRadios.setCmSupport5G(CMSupoort5G);
				Log.e("", "GetWLanRadiosResult:" + getWLanRadios.toString());
				return getWLanRadios;
			}

			@Override
			public void onPostExecute(Object resultObj, String errorMessage) {
				// pd is the dialog created in onPreExecute.
				pd.dismiss();
				// A null result counts as a failed login and gives the button back; errorMessage
				// is not shown.
				if (resultObj == null) {
					Toast.makeText(LoginActivity.this, R.string.mess_login_faild, Toast.LENGTH_SHORT).show();
					btn_login.setEnabled(true);
					btn_login.setBackgroundResource(R.drawable.bt);
				} else {
					GetWLanRadios getWLanRadios = (GetWLanRadios) resultObj;
					if ("OK".equals(getWLanRadios.getResponseResult())) {
						Toast.makeText(LoginActivity.this, R.string.mess_login_success, Toast.LENGTH_SHORT).show();
						// Kept in the static ContactsValue.getWLanRadios; this activity then
						// finishes so Back does not return to it.
						ContactsValue.getWLanRadios = getWLanRadios;
						DirectoryConfiguration.getInstance().saveUserInfo(LoginActivity.this, userName, password);
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						
						LoginActivity.this.finish();
					} else {
						Toast.makeText(LoginActivity.this, R.string.mess_login_faild, Toast.LENGTH_SHORT).show();
						btn_login.setEnabled(true);
						btn_login.setBackgroundResource(R.drawable.bt);
					}
				}
			}

			@Override
			public void onPreExecute() {
				pd = new ProgressDialog(LoginActivity.this);
				pd.setMessage(getString(R.string.toast_watting));
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the task with interruption and gives the
						// button back.
						edra.cancel(true);
						btn_login.setEnabled(true);
						btn_login.setBackgroundResource(R.drawable.bt);
						pd.dismiss();

					}
				});
			}

			@Override
			public void onProgressUpdate(Object... params) {

			}

		}, RequestMethodUtil.getWlanRadiosAction);

		edra.executePost(false);
	}

}
