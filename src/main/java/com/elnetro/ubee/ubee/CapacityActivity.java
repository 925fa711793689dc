/*
 * Shows the available capacity of each Wi-Fi channel as a column chart, with one tab per radio
 * (2.4G and 5G) and a radio group that picks the 20, 40 or 80 bandwidth list. On creation it
 * builds the tabs from the shared radio map in ContactsValue and draws a flat placeholder chart.
 * It then asks the device for its link speed to learn the current radio ID and selects that tab.
 * Each load first requests the radio's settings, and only for an enabled radio chains a
 * channel-capacity request whose parsed lists fill the chart. The fields radioId, preTabId,
 * isShouldLoadDate and the two progress dialogs link these asynchronous callbacks, and a dismissal
 * without a usable result closes the screen.
 */
package com.elnetro.ubee.ubee;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.bean.ChannelCapacityInfo;
import com.elnetro.ubee.ubee.bean.GetWLanRadioSettingsResult;
import com.elnetro.ubee.ubee.bean.GetWLanRadios;
import com.elnetro.ubee.ubee.bean.GetWiFiChannelCapacityResult;
import com.elnetro.ubee.ubee.bean.RadioInfo;
import com.elnetro.ubee.ubee.bean.WLanRadioSettings;
import com.elnetro.ubee.ubee.http.ExecuteDevicesRequestAsyncTask;
import com.elnetro.ubee.ubee.http.ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.RequestMethodUtil;
import com.elnetro.ubee.ubee.view.ColumnView;
import com.elnetro.ubee.ubee.view.ColumnViewDrawConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class CapacityActivity extends TabActivity {

	/**
	 * Latest parsed capacity response, assigned only in capacityResultCallback; the bandwidth
	 * listener and progressDialogDissmiss both read it.
	 */
	private GetWiFiChannelCapacityResult result;

	private ColumnView columnView;
	private RadioGroup rl_check_buttons;
	private RadioButton radioButton80;
	/**
	 * ID of the radio being loaded, which is also the tag of its tab because tabs are created with
	 * the radio ID as tag.
	 */
	private String radioId;
	/**
	 * Progress dialog for the link-speed request; its dismiss listener checks whether a radio ID
	 * was found.
	 */
	private ProgressDialog pd;
	/**
	 * Tag of the last tab whose radio was found enabled, used to switch back when a disabled radio
	 * is chosen; null until the first enabled radio.
	 */
	private String preTabId;
	/**
	 * When false, the next tab change is a programmatic switch back that must not send a request;
	 * the tab listener resets it to true.
	 */
	private boolean isShouldLoadDate = true;
	/**
	 * Dialog shown across the settings request and the chained capacity request, dismissed by
	 * whichever callback ends the chain.
	 */
	private ProgressDialog progressDialog;
	private TabHost tab_Capacity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capacity);
		rl_check_buttons = findViewById(R.id.rl_check_buttons);
		radioButton80 = findViewById(R.id.capacity_80);
		columnView = findViewById(R.id.capacityView);
		tab_Capacity = getTabHost();
		// Tabs must exist before the link-speed reply selects one by tag.
		getRadiosAndFrequency();
		// A screen closed for a missing radio map asks nothing.
		if (!isFinishing()) {
			getCurrentRadio_id();
		}
		// Draws twelve zero-capacity columns so the chart is visible before any data arrives.
		setSimulationViewData();

		// Registered after the tabs are added, so adding them sends no request; later switches, by
		// the user or by setCurrentTabByTag, load the new radio.
		tab_Capacity.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				radioId = tabId;
				if (isShouldLoadDate) {
					sendRequest();
				} else {
					isShouldLoadDate = true;
				}
			}
		});
		rl_check_buttons
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case shows that bandwidth's list, or a "no data" toast when the
						// list is null or empty, in which case the chart keeps its previous data.
						switch (checkedId) {
						case R.id.capacity_20:
							if (result.getResultList20() != null
									&& result.getResultList20().size() > 0) {
								setViewData(result.getResultList20());
							} else {

								Toast.makeText(CapacityActivity.this,
										"no data", Toast.LENGTH_SHORT).show();
							}
							break;
						case R.id.capacity_40:
							if (result.getResultList40() != null
									&& result.getResultList40().size() > 0) {
								setViewData(result.getResultList40());
							} else {

								Toast.makeText(CapacityActivity.this,
										"no data", Toast.LENGTH_SHORT).show();
							}
							break;
						case R.id.capacity_80:
							if (result.getResultList80() != null
									&& result.getResultList80().size() > 0) {
								setViewData(result.getResultList80());
							} else {
								Toast.makeText(CapacityActivity.this,
										"no data", Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back finishes the activity, and the event is still passed to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Adds a tab for each key of the shared frequency map that equals the 2.4G or 5G key; other
	 * keys are ignored, and tab order follows the map's iteration order.
	 */
	private void getRadiosAndFrequency() {
		if (ContactsValue.getWLanRadios == null
				|| ContactsValue.getWLanRadios.getRadioInfos() == null) {
			// onBackPressed finishes this activity; the return skips the tab setup.
			onBackPressed();
			Toast.makeText(CapacityActivity.this,
					"get data error,please restart application",
					Toast.LENGTH_SHORT).show();
			return;
		}
		Map<Integer, RadioInfo> frequencyRadioId = ContactsValue.getWLanRadios
				.getRadioInfos();
		Set<Integer> frequencySet = frequencyRadioId.keySet();

		for (Iterator<Integer> iterator = frequencySet.iterator(); iterator
				.hasNext();) {
			Integer frequency = iterator.next();
			if (frequency.intValue() == GetWLanRadios.towPointerFourGKey) {
				insertTwoPointFourGTab(frequencyRadioId.get(frequency)
						.getRadioId());
			} else if (frequency.intValue() == GetWLanRadios.fiveGKey) {
				insertFiveGTab(frequencyRadioId.get(frequency).getRadioId());
			}
		}

	}

	/**
	 * Tagging the tab with the radio ID makes the tab listener's tabId a radio ID and lets
	 * setCurrentTabByTag(radioId) find it; the content is an empty TextView because the chart sits
	 * outside the tab content.
	 */
	private void insertTwoPointFourGTab(String radioId) {
		LayoutInflater inflater = LayoutInflater.from(CapacityActivity.this);
		String tpf_title = getString(R.string.title_tabhost_tpf);
		TabSpec tpf = tab_Capacity.newTabSpec(radioId);
		View tabLeft = inflater.inflate(R.layout.layout_cap_tab_leftind, null);
		TextView title = tabLeft
				.findViewById(R.id.tv_tab_cap_itemtitle);
		title.setText(tpf_title);
		tabLeft.setBackgroundResource(R.drawable.selector_tab_left);
		tpf.setIndicator(tabLeft);
		tpf.setContent(new TabContentFactory() {

			@Override
			public View createTabContent(String tag) {

				return new TextView(CapacityActivity.this);
			}
		});
		tab_Capacity.addTab(tpf);
	}

	/**
	 * Same as the 2.4G tab but with the 5G title and the right-edge background, using the same
	 * indicator layout.
	 */
	private void insertFiveGTab(String radioId) {
		String five_title = getString(R.string.title_tabhost_five);

		LayoutInflater inflater = LayoutInflater.from(CapacityActivity.this);
		TabSpec five = tab_Capacity.newTabSpec(radioId);
		View tabRight = inflater.inflate(R.layout.layout_cap_tab_leftind, null);
		TextView title_right = tabRight
				.findViewById(R.id.tv_tab_cap_itemtitle);
		title_right.setText(five_title);
		tabRight.setBackgroundResource(R.drawable.selector_tab_right);
		five.setIndicator(tabRight);
		five.setContent(new TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				return new TextView(CapacityActivity.this);
			}
		});
		tab_Capacity.addTab(five);
	}

	/**
	 * The loop runs with i = 0, 20, 40, 60, 80, 100, filling indexes 0 to 5, so the six-slot array
	 * is exactly full; the y values stay empty.
	 */
	private void setSimulationViewData() {
		ColumnViewDrawConfig config = new ColumnViewDrawConfig();
		int[] xValues = new int[6];
		int index = 0;
		for (int i = 0; i <= 100; i += 20) {
			xValues[index] = i;

			index++;
		}

		config.xValues = xValues;
		List<Integer> yValues = new ArrayList<Integer>();
		config.yValues = yValues;
		ArrayList<ChannelCapacityInfo> datas = new ArrayList<ChannelCapacityInfo>();
		int channel = 0;
		// Channels 10, 20, ..., 120, each with zero capacity.
		for (int i = 0; i < 12; i++) {
			channel += 10;
			datas.add(new ChannelCapacityInfo(channel, 0));
		}

		columnView.setData(datas);
		columnView.setConfig(config);
		columnView.invalidate();
	}

	public void backHome(View v) {
		finish();
	}

	/**
	 * Uses the same 0–100 x axis; the y values are the entries' channel numbers in list order, so
	 * entries for channels 1, 6 and 11 give [1, 6, 11].
	 */
	private void setViewData(List<ChannelCapacityInfo> resultList) {
		ColumnViewDrawConfig config = new ColumnViewDrawConfig();
		int[] xValues = new int[6];
		int index = 0;
		for (int i = 0; i <= 100; i += 20) {
			xValues[index] = i;

			index++;
		}

		config.xValues = xValues;
		List<Integer> yValues = new ArrayList<Integer>();
		if (resultList != null && resultList.size() > 0) {
			for (ChannelCapacityInfo item : resultList) {
				yValues.add(item.getChannel());
			}
		}
		config.yValues = yValues;
		Log.e("CapacityActivity", "config.yValues" + config.yValues.toString());
		columnView.setData(resultList);
		columnView.setConfig(config);
		columnView.requestLayout();
		columnView.invalidate();
	}

	/**
	 * First stage of a load: shows the dialog and posts the settings request for the current
	 * radioId; the reply arrives in settingsResultCallback.
	 */
	private void sendRequest() {
		progressDialog = new ProgressDialog(CapacityActivity.this);
		progressDialog.setOnCancelListener(progressDialogCancel);
		progressDialog.setMessage(getString(R.string.toast_watting));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(progressDialogDissmiss);
		progressDialog.show();
		new ExecuteDevicesRequestAsyncTask(CapacityActivity.this,
				RequestMethodUtil.getWLanRadioSettingsContent(radioId),
				settingsResultCallback,
				RequestMethodUtil.getWLanRadioSettingsAction).executePost(false);
	}

	/**
	 * Touch-outside cancel is disabled, so this runs on back while the dialog shows, and the
	 * screen is closed.
	 */
	DialogInterface.OnCancelListener progressDialogCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			onBackPressed();
		};
	};

	/**
	 * Any dismissal without an OK capacity result closes the screen; this includes the switch back
	 * from a disabled radio when no capacity has loaded yet.
	 */
	DialogInterface.OnDismissListener progressDialogDissmiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (result == null
					|| !"OK".equals(result.getResultCode())) {
				onBackPressed();
			}
		};
	};

	/**
	 * Reused for every settings request; doReadXml overwrites its code and info each time.
	 */
	private GetWLanRadioSettingsResult settingsResult = new GetWLanRadioSettingsResult();
	ExecuteHttpRequestCallback settingsResultCallback = new ExecuteHttpRequestCallback() {

		@Override
		public void onProgressUpdate(Object... values) {
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(Object resultObj, String errorMessage) {
			// A null result means the request or parse failed; dismissing triggers
			// progressDialogDissmiss.
			GetWLanRadioSettingsResult ssidResult = (GetWLanRadioSettingsResult) resultObj;
			if (null == ssidResult) {
				progressDialog.dismiss();
				return;
			}
			if ("OK".equals(ssidResult.getResultCode())) {
				WLanRadioSettings setetings = ssidResult.getResultInfo();
				// The band is named by comparing with the 2.4G radio ID; any other radio is
				// reported as 5G.
				if (!setetings.isEnabled()) {
					if (radioId
							.equals(ContactsValue.getWLanRadios.getRadioInfos()
									.get(GetWLanRadios.towPointerFourGKey)
									.getRadioId())) {
						Toast.makeText(CapacityActivity.this,
								"2.4G interface is disable",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CapacityActivity.this,
								"5G interface is disable", Toast.LENGTH_SHORT)
								.show();
					}
					// switch back to the previous tab without reloading
					isShouldLoadDate = false;
					tab_Capacity.setCurrentTabByTag(preTabId);
					progressDialog.dismiss();

				} else {
					// Enabled radio: remember it as the fallback tab and chain the capacity
					// request, leaving the dialog up until capacityResultCallback.
					preTabId = radioId;
					isShouldLoadDate = true;
					new ExecuteDevicesRequestAsyncTask(CapacityActivity.this,
							RequestMethodUtil
									.getWiFiChannelCapacityContent(radioId),
							capacityResultCallback,
							RequestMethodUtil.getWiFiChannelCapacityAction)
							.executePost(false);

				}
			} else {
				progressDialog.dismiss();
			}

		}

		@Override
		public Object doReadXml(int eventType, XmlPullParser parser) {
			WLanRadioSettings setetings = new WLanRadioSettings();
			setetings.setRadioId(radioId);
			try {
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String startTag = parser.getName();
						if (startTag.equals("GetWLanRadioSettingsResult")) {
							settingsResult.setResultCode(parser.nextText());
						} else if (startTag.equals("Enabled")) {
							setetings.setEnabled(Boolean.parseBoolean(parser
									.nextText()));
						} else if (startTag.equals("Mode")) {
							setetings.setMode(parser.nextText());
						} else if (startTag.equals("MacAddress")) {
							setetings.setMacAddress(parser.nextText());
						} else if (startTag.equals("SSID")) {
							setetings.setSsid(parser.nextText());
						} else if (startTag.equals("SSIDBroadcast")) {
							setetings.setSsidBroadcast(Boolean
									.parseBoolean(parser.nextText()));
						} else if (startTag.equals("ChannelWidth")) {
							setetings.setChannelWidth(Integer.parseInt(parser
									.nextText()));
						} else if (startTag.equals("Channel")) {
							setetings.setChannel(Integer.parseInt(parser
									.nextText()));
						} else if (startTag.equalsIgnoreCase("CurrentChannel")) {
							setetings.setCurrentChannel(Integer
									.parseInt(parser.nextText()));
						}
						break;
					default:

						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			settingsResult.setResultInfo(setetings);
			return settingsResult;
		}
	};
	ExecuteHttpRequestCallback capacityResultCallback = new ExecuteHttpRequestCallback() {

		@Override
		public void onProgressUpdate(Object... values) {

		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(Object obj, String errorMessage) {
			// Dialog dismiss listeners are delivered through a posted message, so
			// progressDialogDissmiss runs after this method has stored result below.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// A missing result or any error message shows a Wi-Fi hint and closes the screen.
			if (obj == null || errorMessage != null) {
				Toast.makeText(CapacityActivity.this, R.string.please_check_wifi,
						Toast.LENGTH_SHORT).show();
				onBackPressed();
			} else {
				Log.e("CapacityActivity", "errorMessage:" + errorMessage);
				result = (GetWiFiChannelCapacityResult) obj;
				// The 80 MHz button is hidden when the response had no 80 MHz entries, since
				// doReadXml leaves such a list null.
				if (result.getResultList80() == null) {
					radioButton80.setVisibility(View.INVISIBLE);
				} else {
					radioButton80.setVisibility(View.VISIBLE);
				}
				// check fires the bandwidth listener only when the checked id changes, so the
				// success branch below also sets the 20 MHz data directly for the case where
				// capacity_20 was already checked.
				rl_check_buttons.check(R.id.capacity_20);
				Log.e("CapacityActivity", "result.code:"
						+ result.getResultCode());
				if (getString(R.string.resultCode_success).equalsIgnoreCase(result.getResultCode())) {
					setViewData(result.getResultList20());
				}
			}

		}

		@Override
		public Object doReadXml(int eventType, XmlPullParser parser) {
			GetWiFiChannelCapacityResult channelCapacityResult = new GetWiFiChannelCapacityResult();

			ChannelCapacityInfo info = null;

			try {
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {

					case XmlPullParser.START_TAG:
						String startTag = parser.getName();
						if (startTag.equals("GetWiFiChannelCapacityResult")) {
							channelCapacityResult.setResultCode(parser
									.nextText());
						} else if (startTag.equals("ChannelCapacityInfo")) {
							info = new ChannelCapacityInfo();
						} else if (startTag.equals("Channel")) {
							info.setChannel(Integer.parseInt(parser
									.nextText()));
						} else if (startTag.equals("Bandwidth")) {
							// Only the first two characters are parsed, so text such as "40MHz"
							// gives 40; a value other than 20, 40 or 80 makes the entry be dropped
							// at its end tag.
							String bandWidth = parser.nextText();
							Log.e("", "bandWidth" + bandWidth);
							info.setBandWidth(Integer.parseInt(bandWidth
									.substring(0, 2)));
						} else if (startTag.equals("AvailableCapacity")) {
							int capacityValue = Integer
									.parseInt(parser.nextText());
							// Capped at 100 to match the chart's 0–100 x axis; for example, 130
							// becomes 100.
							if (capacityValue > 100) {
								capacityValue = 100;
							}
							info.setAvailableCapacity(capacityValue);
						}
						break;
					case XmlPullParser.END_TAG:
						String endTag = parser.getName();
						if (endTag.equals("ChannelCapacityInfo")) {
							Log.e("", "info" + info.toString());
							// group the entry by its bandwidth (20/40/80)
							if (info.getBandWidth() == 20) {
								if (channelCapacityResult.getResultList20() == null) {
									channelCapacityResult
											.setResultList20(new ArrayList<ChannelCapacityInfo>());
								}
								channelCapacityResult.getResultList20().add(
										info);
							} else if (info.getBandWidth() == 40) {
								if (channelCapacityResult.getResultList40() == null) {
									channelCapacityResult
											.setResultList40(new ArrayList<ChannelCapacityInfo>());
								}
								channelCapacityResult.getResultList40().add(
										info);
							} else if (info.getBandWidth() == 80) {
								if (channelCapacityResult.getResultList80() == null) {
									channelCapacityResult
											.setResultList80(new ArrayList<ChannelCapacityInfo>());
								}
								channelCapacityResult.getResultList80().add(
										info);
							}

						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return channelCapacityResult;
		}
	};

	/**
	 * Requests the link speed to learn which radio the device is on, then selects that radio's
	 * tab.
	 */
	private void getCurrentRadio_id() {
		new ExecuteDevicesRequestAsyncTask(CapacityActivity.this,
				RequestMethodUtil.getLinkSpeedContent(),
				new ExecuteHttpRequestCallback() {

					@Override
					public void onProgressUpdate(Object... values) {

					}

					@Override
					public void onPreExecute() {
						pd = new ProgressDialog(CapacityActivity.this);
						pd.setOnCancelListener(progressDialogCancel);

						pd.setMessage(getString(R.string.toast_watting));
						pd.setCanceledOnTouchOutside(false);
						pd.setOnDismissListener(pdDissmiss);
						// This cancel listener replaces progressDialogCancel set above; both close
						// the screen.
						pd.setOnCancelListener(new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								if (pd != null && pd.isShowing()) {
									pd.dismiss();
								}
								onBackPressed();

							}
						});
						pd.show();
					}

					@Override
					public void onPostExecute(Object obj, String errorMeesage) {

						// With no radio ID the field is still unset, so pdDissmiss closes the
						// screen.
						if (obj == null) {
							pd.dismiss();
						} else {
							radioId = (String) obj;
							// Selecting a different tab fires the tab listener, which loads that
							// radio.
							tab_Capacity.setCurrentTabByTag(radioId);
							// The 2.4G radio is loaded explicitly, because TabHost notifies the
							// listener only when the current tab actually changes.
							if (radioId
									.equals(ContactsValue.getWLanRadios
											.getRadioInfos()
											.get(GetWLanRadios.towPointerFourGKey)
											.getRadioId())) {
								sendRequest();
							}
							pd.dismiss();
						}
					}

					@Override
					public Object doReadXml(int eventType, XmlPullParser parser) {
						// The local radioId shadows the field; it comes back null when the result
						// code is not the success string, because the exception thrown inside the
						// loop is caught here.
						String radioId = null;
						try {
							while (eventType != XmlPullParser.END_DOCUMENT) {
								switch (eventType) {

								case XmlPullParser.START_TAG:
									String startTag = parser.getName();
									if (startTag
											.equalsIgnoreCase("GetDeviceLinkSpeedResult")) {
										if (!getString(R.string.resultCode_success)
												.equals(parser.nextText())) {
											throw new Exception(
													"get link speed interfece response not ok");
										}
									} else if (startTag
											.equalsIgnoreCase("RadioID")) {
										radioId = parser.nextText();
									}
									break;
								default:
									break;
								}
								eventType = parser.next();
							}
						} catch (Exception e) {
							e.printStackTrace();
							radioId = null;
						}
						return radioId;
					}
				}, RequestMethodUtil.getLinkSpeedAction).executePost(false);
	}

	/**
	 * Closes the screen when the link-speed step yielded no radio ID, empty or null.
	 */
	DialogInterface.OnDismissListener pdDissmiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.e("", "pdDissmiss");
			if (radioId == null || "".equals(radioId)) {
				onBackPressed();
				Toast.makeText(CapacityActivity.this, R.string.please_check_wifi,
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	public void goBack(View v) {
		onBackPressed();
		System.gc();
		finish();
	}
}
