/*
 * Shows a channel-interference chart for one Wi-Fi radio at a time, with one tab for each radio.
 * onCreate adds a tab per radio listed in ContactsValue.getWLanRadios, draws a zero-valued chart,
 * and asks the device for the link-speed radio ID, which picks the starting tab. Each load first
 * fetches the chosen radio's settings and, only when the radio is enabled, fetches its
 * interference entries, which the parser splits into 20, 40 and 80 bandwidth lists. The radio
 * group then redraws the chart from those lists held in the shared result field, and dialog
 * listeners leave the screen when a step yields no radio ID or no OK result.
 */
package com.elnetro.ubee.ubee;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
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

import com.elnetro.ubee.ubee.bean.ChannelInterferenceInfo;
import com.elnetro.ubee.ubee.bean.GetWLanRadioSettingsResult;
import com.elnetro.ubee.ubee.bean.GetWLanRadios;
import com.elnetro.ubee.ubee.bean.GetWiFiChannelInterferenceResult;
import com.elnetro.ubee.ubee.bean.RadioInfo;
import com.elnetro.ubee.ubee.bean.WLanRadioSettings;
import com.elnetro.ubee.ubee.http.ExecuteDevicesRequestAsyncTask;
import com.elnetro.ubee.ubee.http.ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.RequestMethodUtil;
import com.elnetro.ubee.ubee.view.BothColumnView;
import com.elnetro.ubee.ubee.view.ColumnViewDrawConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * 
 * @Title: : WifiInterferenceActivity
 * @Description: : 干扰分析
 * 
 */
public class WifiInterferenceActivity extends TabActivity {
	/**
	 * 图形view
	 */
	private BothColumnView interferenceView;
	/**
	 * tabhost
	 */
	private TabHost tab_Interference;

	/**
	 * 带宽
	 */
	private RadioGroup radioGroup;
	/**
	 * pd belongs to the link-speed request; progressDialog belongs to the
	 * settings-then-interference chain and is rebuilt on every sendRequest.
	 */
	private ProgressDialog pd;
	private ProgressDialog progressDialog;
	private RadioButton radioButton80;

	/**
	 * 当前选中的tab的radio
	 */
	private String radioId;

	/**
	 * Tag of the last tab whose radio was reported enabled; a disabled radio's tab switches back
	 * to it.
	 */
	private String preTabId;
	/**
	 * When false, the next onTabChanged skips its load and sets this back to true, so exactly one
	 * code-driven tab switch does not start a request.
	 */
	private boolean isShouldLoadDate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_interference);
		interferenceView = findViewById(R.id.interferenceView);

		radioGroup = findViewById(R.id.rl_wff_check_buttons);
		radioButton80 = findViewById(R.id.interference_80);
		tab_Interference = getTabHost();
		// Tabs are added before the tab-change listener is registered, so TabHost selecting the
		// first added tab does not start a request.
		getRadiosAndFrequency();
		getCurrentRadio_id();

		addSimulationViewData();

		// 2.手动触发
		tab_Interference.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// radioId is updated before the flag check, so even a skipped load leaves radioId
				// naming the visible tab.
				radioId = tabId;
				if (isShouldLoadDate) {
					sendRequest();
				} else {
					isShouldLoadDate = true;
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case reads the result from the latest interference load; a null or empty
				// list leaves the chart as it is and shows a toast.
				switch (checkedId) {
				case R.id.interference_20:
					if (result.getResultList20() != null && result.getResultList20().size() > 0) {
						setViewData(result.getResultList20());
					} else {
						Toast.makeText(WifiInterferenceActivity.this, "no data", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.interference_40:
					if (result.getResultList40() != null && result.getResultList40().size() > 0) {
						setViewData(result.getResultList40());
					} else {
						Toast.makeText(WifiInterferenceActivity.this, "no data", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.interference_80:
					if (result.getResultList80() != null && result.getResultList80().size() > 0) {
						setViewData(result.getResultList80());
					} else {
						Toast.makeText(WifiInterferenceActivity.this, "no data", Toast.LENGTH_SHORT).show();
					}

					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; requests garbage collection, then goes back
	 * and finishes.
	 */
	public void goBack(View view) {
		// 释放资源垃圾回收
		System.gc();
		this.onBackPressed();
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on Back but still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 添加控件数据
	 */
	private void getRadiosAndFrequency() {
		// Without the shared radio map there are no tabs to build, so the screen is left; the
		// return keeps the loop below from running on null.
		if (ContactsValue.getWLanRadios == null || ContactsValue.getWLanRadios.getRadioInfos() == null) {
			onBackPressed();
			Toast.makeText(WifiInterferenceActivity.this, "get data error,please restart application", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		Map<Integer, RadioInfo> frequencyRadioId = ContactsValue.getWLanRadios.getRadioInfos();
		Set<Integer> frequencySet = frequencyRadioId.keySet();
		// Tabs follow the map's key-set order and use the radio ID as tag; keys other than the
		// 2.4G and 5G keys get no tab.
		for (Integer item : frequencySet) {
			if (item == GetWLanRadios.towPointerFourGKey) {
				insertTwoPointFourGTab(frequencyRadioId.get(item).getRadioId());
			} else if (item == GetWLanRadios.fiveGKey) {
				insertFiveGTab(frequencyRadioId.get(item).getRadioId());
			}
		}

	}

	/**
	 * Placeholder chart before data arrives: x ticks 0, 20, 40, 60, 80, 100 (i runs 0 to 100 in
	 * steps of 20, so index reaches 5 and fills the six slots), an empty y list, and 12 entries on
	 * channels 10 to 120 with zero interference.
	 */
	private void addSimulationViewData() {
		ColumnViewDrawConfig config = new ColumnViewDrawConfig();
		int[] xValues = new int[6];
		int index = 0;
		for (int i = 0; i <= 100; i += 20, index++) {
			xValues[index] = i;
		}
		config.xValues = xValues;
		List<Integer> yValues = new ArrayList<Integer>();
		config.yValues = yValues;

		ArrayList<ChannelInterferenceInfo> datas = new ArrayList<ChannelInterferenceInfo>();
		int channel = 0;
		for (int i = 0; i < 12; i++) {
			channel += 10;
			datas.add(new ChannelInterferenceInfo(channel, 0, 0));

		}

		interferenceView.setConfig(config);
		interferenceView.setData(datas);
		interferenceView.invalidate();

	}

	/**
	 * 插入动态tab
	 */
	private void insertTwoPointFourGTab(String radioId) {
		LayoutInflater inflater = LayoutInflater.from(this);
		String tpf_title = getString(R.string.title_tabhost_tpf);
		// The tab tag is the radio ID, so setCurrentTabByTag(radioId) can select this tab later.
		TabSpec tpf = tab_Interference.newTabSpec(radioId);
		View tabLeft = inflater.inflate(R.layout.layout_cap_tab_leftind, null);
		TextView title = tabLeft.findViewById(R.id.tv_tab_cap_itemtitle);
		title.setText(tpf_title);
		tabLeft.setBackgroundResource(R.drawable.selector_tab_left);
		tpf.setIndicator(tabLeft);
		// The content is an empty TextView; the chart sits outside the tab content, so the tabs
		// only act as a radio selector.
		tpf.setContent(new TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				return new TextView(WifiInterferenceActivity.this);
			}
		});
		tab_Interference.addTab(tpf);
	}

	private void insertFiveGTab(String radioId) {
		LayoutInflater inflater = LayoutInflater.from(this);
		String five_title = getString(R.string.title_tabhost_five);
		TabSpec five = tab_Interference.newTabSpec(radioId);
		// Same indicator layout as the 2.4G tab; only the title and the right-hand background
		// differ.
		View tabRight = inflater.inflate(R.layout.layout_cap_tab_leftind, null);
		TextView title_right = tabRight.findViewById(R.id.tv_tab_cap_itemtitle);
		title_right.setText(five_title);
		tabRight.setBackgroundResource(R.drawable.selector_tab_right);
		five.setIndicator(tabRight);
		five.setContent(new TabContentFactory() {

			@Override
			public View createTabContent(String tag) {
				return new TextView(WifiInterferenceActivity.this);
			}
		});
		tab_Interference.addTab(five);
	}

	/**
	 * 添加控件数据
	 * 
	 * @param resultList
	 */
	private void setViewData(List<ChannelInterferenceInfo> resultList) {
		// Uses the same six x ticks as the placeholder; y values are the entries' channel numbers
		// in list order, e.g. entries on channels 1, 6, 11 give [1, 6, 11]. A null or empty list
		// gives an empty y list and is still passed to setData.
		ColumnViewDrawConfig config = new ColumnViewDrawConfig();
		int[] xValues = new int[6];
		int index = 0;
		for (int i = 0; i <= 100; i += 20, index++) {
			xValues[index] = i;
		}
		config.xValues = xValues;

		List<Integer> yValues = new ArrayList<Integer>();
		if (resultList != null && resultList.size() > 0) {
			for (ChannelInterferenceInfo item : resultList) {
				yValues.add(item.getChannel());
			}
		}
		config.yValues = yValues;
		Log.e("CapacityActivity", "config.yValues" + config.yValues.toString());
		interferenceView.setData(resultList);
		interferenceView.setConfig(config);
		interferenceView.requestLayout();
		interferenceView.invalidate();
	}

	/**
	 * Shared cancel handler; the link-speed dialog pd gets it too but has it replaced at once by
	 * its own listener.
	 */
	DialogInterface.OnCancelListener progressDialogCancel = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			WifiInterferenceActivity.this.onBackPressed();
		}
	};

	/**
	 * When the link-speed dialog closes without a radio ID, no tab can be chosen, so the screen is
	 * left with a check-Wi-Fi message.
	 */
	DialogInterface.OnDismissListener pdDissmiss = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Log.e("", "pdDissmiss");
			if (radioId == null || "".equals(radioId)) {
				WifiInterferenceActivity.this.onBackPressed();
				Toast.makeText(WifiInterferenceActivity.this, R.string.please_check_wifi, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Checks the interference result field, not the settings result, so a dismissal while that
	 * field is still null also leaves the screen.
	 */
	OnDismissListener progressDialogDissmiss = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (result == null || !"OK".equals(result.getResultCode())) {
				WifiInterferenceActivity.this.onBackPressed();
			}
		}
	};

	/**
	 * Starts the two-step load for the current radioId: settings first, and settingsResultCallback
	 * continues the chain. The dialog stays up across both requests.
	 */
	private void sendRequest() {
		progressDialog = new ProgressDialog(WifiInterferenceActivity.this);
		progressDialog.setOnCancelListener(progressDialogCancel);
		progressDialog.setMessage(getString(R.string.toast_watting));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(progressDialogDissmiss);
		progressDialog.show();
		new ExecuteDevicesRequestAsyncTask(WifiInterferenceActivity.this,
				RequestMethodUtil.getWLanRadioSettingsContent(radioId), settingsResultCallback,
				RequestMethodUtil.getWLanRadioSettingsAction).executePost(false);
	}

	/**
	 * One instance is reused by every settings request; doReadXml overwrites its result code and
	 * info each time.
	 */
	private GetWLanRadioSettingsResult settingsResult = new GetWLanRadioSettingsResult();

	ExecuteHttpRequestCallback settingsResultCallback = new ExecuteHttpRequestCallback() {

		@Override
		public void onPostExecute(Object result, String ex) {
			GetWLanRadioSettingsResult resultItem = (GetWLanRadioSettingsResult) result;
			if (resultItem == null) {
				progressDialog.dismiss();
			} else if (resultItem.getResultCode().equals("OK")) {
				WLanRadioSettings info = resultItem.getResultInfo();
				// Enabled: this tab becomes preTabId, and the interference request starts while
				// progressDialog is still showing; interferenceResultCallBack dismisses it.
				if (info.isEnabled()) {
					preTabId = radioId;
					isShouldLoadDate = true;
					new ExecuteDevicesRequestAsyncTask(WifiInterferenceActivity.this,
							RequestMethodUtil.getWiFiChannelInterferenceContent(radioId), interferenceResultCallBack,
							RequestMethodUtil.getWiFiChannelInterferenceAction).executePost(false);
				} else {
					// The message is chosen by comparing with the 2.4G radio ID; any other ID is
					// reported as 5G.
					if (radioId.equals(ContactsValue.getWLanRadios.getRadioInfos()
							.get(GetWLanRadios.towPointerFourGKey).getRadioId())) {
						Toast.makeText(WifiInterferenceActivity.this, "2.4G interface is disable", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(WifiInterferenceActivity.this, "5G interface is disable", Toast.LENGTH_SHORT)
								.show();
					}
					// The flag is cleared before switching back, so that switch's onTabChanged
					// does not send another request.
					isShouldLoadDate = false;
					tab_Interference.setCurrentTabByTag(preTabId);
					progressDialog.dismiss();
				}

			} else {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {

		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public Object doReadXml(int eventType, XmlPullParser parser) {
			// The radio ID is set from radioId here; the parse below does not set it.
			WLanRadioSettings info = new WLanRadioSettings();
			info.setRadioId(radioId);
			// Walks the pull events, filling fields from matching start tags; nextText reads the
			// element's text. Any exception, such as a non-numeric width, stops the walk and
			// returns whatever was parsed so far.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String startDocumentTag = parser.getName();
						if (startDocumentTag.equals("GetWLanRadioSettingsResult")) {
							settingsResult.setResultCode(parser.nextText());
						} else if (startDocumentTag.equals("Enabled")) {
							info.setEnabled(Boolean.parseBoolean(parser.nextText()));
						} else if (startDocumentTag.equals("Mode")) {
							info.setMode(parser.nextText());
						} else if (startDocumentTag.equals("MacAddress")) {
							info.setMacAddress(parser.nextText());
						} else if (startDocumentTag.equals("SSID")) {
							info.setSsid(parser.nextText());
						} else if (startDocumentTag.equals("SSIDBroadcast")) {
							info.setSsidBroadcast(Boolean.parseBoolean(parser.nextText()));
						} else if (startDocumentTag.equals("ChannelWidth")) {
							info.setChannelWidth(Integer.parseInt(parser.nextText()));
						} else if (startDocumentTag.equals("Channel")) {
							info.setChannel(Integer.parseInt(parser.nextText()));
						} else if (startDocumentTag.equalsIgnoreCase("CurrentChannel")) {
							info.setCurrentChannel(Integer.parseInt(parser.nextText()));
						}
						break;
					}
					eventType = parser.next();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			// 得到了radio对象
			settingsResult.setResultInfo(info);
			return settingsResult;
		}

	};

	/**
	 * Latest interference result; read by the bandwidth radio group and by progressDialogDissmiss.
	 */
	private GetWiFiChannelInterferenceResult result;

	ExecuteHttpRequestCallback interferenceResultCallBack = new ExecuteHttpRequestCallback() {

		@Override
		public void onProgressUpdate(Object... values) {

		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public void onPostExecute(Object sendResult, String ex) {
			// Nulled after dismissal; the next sendRequest builds a new dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (sendResult != null && ex == null) {
				result = (GetWiFiChannelInterferenceResult) sendResult;
				// The 80 button is hidden when the parse filed no 80-bandwidth entries, since that
				// list then stays null.
				if (result.getResultList80() == null) {
					radioButton80.setVisibility(View.INVISIBLE);
				} else {
					radioButton80.setVisibility(View.VISIBLE);
				}
				// RadioGroup.check does nothing when 20 is already checked, so its listener may
				// not fire; the success branch below draws the 20 list directly.
				radioGroup.check(R.id.interference_20);
				Log.e("", "" + result.toString());
				if (result.getResultCode().equalsIgnoreCase(getString(R.string.resultCode_success))) {
					setViewData(result.getResultList20());
				}
			} else {
				Toast.makeText(WifiInterferenceActivity.this, R.string.please_check_wifi, Toast.LENGTH_SHORT).show();
				onBackPressed();
			}
		}

		@Override
		public Object doReadXml(int eventType, XmlPullParser parser) {
			// This local result shadows the field; onPostExecute stores the returned object in the
			// field.
			GetWiFiChannelInterferenceResult result = new GetWiFiChannelInterferenceResult();
			ChannelInterferenceInfo info = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						String startDocumentTag = parser.getName();
						if (startDocumentTag.equals("GetWiFiChannelInterferenceResult")) {
							result.setResultCode(parser.nextText());
						} else if (startDocumentTag.equals("ChannelInterferenceInfo")) {
							// A new entry starts at each ChannelInterferenceInfo start tag; child
							// tags fill it and its end tag files it into a list.
							info = new ChannelInterferenceInfo();
						} else if (startDocumentTag.equals("Channel")) {
							info.setChannel(Integer.parseInt(parser.nextText()));
						} else if (startDocumentTag.equals("Bandwidth")) {
							String bandWidth = parser.nextText();
							Log.e("", "Bandwidth:" + bandWidth);
							// Only the first two characters are parsed, e.g. "20MHz" gives 20 and
							// "80MHz" gives 80; "160MHz" gives 16, which matches no list. Text
							// shorter than two characters throws and ends the parse.
							info.setBandWidth(Integer.parseInt(bandWidth.substring(0, 2)));
						} else if (startDocumentTag.equals("WiFiInterference")) {
							int wifiInterference = Integer.parseInt(parser.nextText());
							// Capped at 100, the top of the 0–100 x axis built in setViewData,
							// e.g. 130 is stored as 100.
							if (wifiInterference > 100) {
								wifiInterference = 100;
							}
							info.setWiFiInterference(wifiInterference);
						} else if (startDocumentTag.equals("NonWiFiInterference")) {
							int nonWifiInterference = Integer.parseInt(parser.nextText());
							if (nonWifiInterference > 100) {
								nonWifiInterference = 100;
							}
							info.setNonWiFiInterference(nonWifiInterference);
						}
						break;
					case XmlPullParser.END_TAG: {
						if (parser.getName().equals("ChannelInterferenceInfo")) {
							Log.e("", "info" + info.toString());
							// Lists are created only when a matching entry arrives, so a bandwidth
							// with no entries stays null; entries with any other width are
							// dropped.
							if (info.getBandWidth() == 20) {
								if (result.getResultList20() == null) {
									result.setResultList20(new ArrayList<ChannelInterferenceInfo>());
								}
								result.getResultList20().add(info);
							} else if (info.getBandWidth() == 40) {
								if (result.getResultList40() == null) {
									result.setResultList40(new ArrayList<ChannelInterferenceInfo>());
								}
								result.getResultList40().add(info);
							} else if (info.getBandWidth() == 80) {
								if (result.getResultList80() == null) {
									result.setResultList80(new ArrayList<ChannelInterferenceInfo>());
								}
								result.getResultList80().add(info);
							}
						}
						break;
					}
					}
					eventType = parser.next();
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return result;
		}

	};

	/**
	 * 获取当前选中的tab的radio_id
	 */
	private void getCurrentRadio_id() {
		// Asks the device for link speed, whose RadioID element names the radio to show first.
		new ExecuteDevicesRequestAsyncTask(WifiInterferenceActivity.this, RequestMethodUtil.getLinkSpeedContent(),
				new ExecuteHttpRequestCallback() {

			@Override
			public void onPreExecute() {
				pd = new ProgressDialog(WifiInterferenceActivity.this);
				pd.setOnCancelListener(progressDialogCancel);
				pd.setMessage(getString(R.string.toast_watting));
				pd.setCanceledOnTouchOutside(false);
				pd.setOnDismissListener(pdDissmiss);
				// Replaces the progressDialogCancel listener set a few lines above.
				pd.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						WifiInterferenceActivity.this.onBackPressed();
					}
				});
				pd.show();
			}

			@Override
			public void onProgressUpdate(Object... values) {

			}

			/**
			 * 主线程操作
			 */
			@Override
			public void onPostExecute(Object resultObj, String msg) {
				if (resultObj == null) {
					pd.dismiss();
				} else {
					// setCurrentTabByTag fires onTabChanged, and so a load, only when it actually
					// changes the tab. The 2.4G radio also gets an explicit sendRequest, which
					// covers the case where its tab is already current.
					radioId = (String) resultObj;
					tab_Interference.setCurrentTabByTag(radioId);
					if (radioId.equals(ContactsValue.getWLanRadios.getRadioInfos()
							.get(GetWLanRadios.towPointerFourGKey).getRadioId())) {
						sendRequest();
					}
					// Dismissed after radioId is set, so pdDissmiss sees the ID and stays on the
					// screen.
					pd.dismiss();
				}
			}

			/**
			 * 执行网络操作子线程
			 */
			@Override
			public Object doReadXml(int eventType, XmlPullParser xpp) {
				// Any error, including a non-success result code, resets id to null, which
				// onPostExecute and pdDissmiss treat as failure.
				String id = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					try {
						switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							String startDocumentTag = xpp.getName();
							if (startDocumentTag.equalsIgnoreCase("GetDeviceLinkSpeedResult")) {
								// Compared against the success string resource; a mismatch throws
								// into the catch below, which discards the ID.
								if (!getString(R.string.resultCode_success).equals(xpp.nextText())) {
									throw new Exception("get link speed interfece response not ok");
								}
							} else if (startDocumentTag.equalsIgnoreCase("RadioID")) {
								id = xpp.nextText();
							}
							break;
						}
						eventType = xpp.next();

					} catch (Exception e) {
						id = null;
						e.printStackTrace();
						break;
					}
				}
				return id;
			}
		}, RequestMethodUtil.getLinkSpeedAction).executePost(false);
	}

}
