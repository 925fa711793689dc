/*
 * Shows nearby Wi-Fi access points as a signal chart, with one tab for each radio band (2.4G and
 * 5G) built from ContactsValue.getWLanRadios, each tab tagged with its radio ID. At startup it
 * asks the device which radio is in use and selects that tab. Changing tabs fetches that radio's
 * settings: if the radio is enabled, the chart switches to that band's axes and images, otherwise
 * the previous tab is restored. Polling runs as a chain: postRequest does a blocking post on the
 * timer thread and hands the parsed result to the main-thread handler, and the handler or the
 * settings reply schedules the next poll 5 seconds later. The radio ID, the first-result flag and
 * the load-suppression flag are shared between these paths, and onDestroy stops the timer.
 */
package com.elnetro.ubee.ubee;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.bean.GetWLanRadioSettingsResult;
import com.elnetro.ubee.ubee.bean.GetWLanRadios;
import com.elnetro.ubee.ubee.bean.GetWifiNearbyResult;
import com.elnetro.ubee.ubee.bean.RadioInfo;
import com.elnetro.ubee.ubee.bean.WLanRadioSettings;
import com.elnetro.ubee.ubee.bean.WifiNearbyBean;
import com.elnetro.ubee.ubee.http.ExecuteDevicesRequestAsyncTask;
import com.elnetro.ubee.ubee.http.HttpPoster;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.LogWriteInDiscUtil;
import com.elnetro.ubee.ubee.util.RequestMethodUtil;
import com.elnetro.ubee.ubee.view.SignalDrawConfig;
import com.elnetro.ubee.ubee.view.SignalView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class WifiSignalActivity extends TabActivity {

	private TabHost tab_wifiSignal;
	private SignalView signalView;

	/**
	 * pd covers the wait for the first poll after a band switch, pd2 the startup radio lookup, and
	 * progressDialog the settings request; each is replaced by a new instance every time it is
	 * used.
	 */
	private ProgressDialog pd;
	private ProgressDialog pd2;
	private ProgressDialog progressDialog;
	/**
	 * Set by initData and cleared by the first poll after it, so that poll is delivered as handler
	 * message 1, which dismisses pd and draws without checks.
	 */
	private boolean firstSign;
	/**
	 * Holds a radio ID, which is also the tag of that band's tab; if it is still null or empty
	 * when pdDissmiss runs, the screen closes.
	 */
	private String radioId; //当前的频率

	/**
	 * When false, the next tab change only resets it to true instead of sending a settings
	 * request.
	 */
	private volatile boolean isShouldLoadDate = true;
	/**
	 * Signal-level axis values shared by both configs, from -30 down to -90 in steps of 10.
	 */
	private  int[] yValues = new int[]{-30, -40, -50, -60, -70, -80, -90};
	/**
	 * Both configs are built during construction, so ContactsValue.getWLanRadios must already hold
	 * the 5G channel list; otherwise getXValues gives null for the 5G axis.
	 */
	private final SignalDrawConfig configTwoPointFour = new SignalDrawConfig(getXValues(2.4), yValues, 1);
	private final SignalDrawConfig configFive = new SignalDrawConfig(getXValues(5), yValues, 0);

	/**
	 * The most recently scheduled poll, kept so it can be cancelled before a replacement is
	 * scheduled.
	 */
	private TimerTask timerTask;
	/**
	 * Daemon timer whose thread runs postRequest; once onDestroy cancels it, every later schedule
	 * call throws IllegalStateException, which the callers catch.
	 */
	private Timer timer = new Timer(true);

	/**
	 * Radio ID of the last tab whose radio was reported enabled; the target of the revert when a
	 * disabled radio's tab is chosen.
	 */
	private String preTabId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_signal);
		tab_wifiSignal = getTabHost();
		signalView = findViewById(R.id.containerView);
		// Adds one tab per known band; without radio data it starts finishing the activity, and
		// the check below then stops before any request is sent.
		getRadiosAndFrequency();
		if (isFinishing()) {
			return;
		}
		// The reply to this lookup selects the tab and starts polling.
		getCurrentRadio_id();
		tab_wifiSignal.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
	
			@Override
			public void onTabChanged(String s) {
				if (s != null) {
					Log.e(" ",s);
					// The tab tag is the radio ID, so it serves directly as the settings request
					// parameter.
					radioId = s;
					if(isShouldLoadDate)
					    sendRequest();
					else {
						isShouldLoadDate = true;
					}
				}
			}
		});
		// Start with the 2.4G layout and data filtered from a fresh, unfilled result, until a
		// settings reply or poll replaces them.
		signalView.setImgs(initImgs());
		signalView.setConfig(configTwoPointFour);
		signalView.setData(filterData(tab_wifiSignal.getCurrentTabTag(),new GetWifiNearbyResult()));
		signalView.invalidate();
	}

	/**
	 * One instance shared by every settings reply: doReadXml writes its code and info,
	 * onPostExecute clears the code on failure, and progressDialogDissmiss2 reads it to decide
	 * whether to leave.
	 */
	private  GetWLanRadioSettingsResult settingsResult = new GetWLanRadioSettingsResult();
	ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback settingsResultCallback =  new ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback() {

		@Override
		public void onProgressUpdate(Object... values) {
		}

		@Override
		public void onPreExecute() {
		}
		@Override
		public Object doReadXml(int eventType, XmlPullParser myParser) {
			WLanRadioSettings radioSettings = new WLanRadioSettings();
			radioSettings.setRadioId(radioId);//由于从请求过去的xml中可能无法获取Radio_id，所以这里设置上radio_id
			try {
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						String name = myParser.getName();
						if (name.equals("GetWLanRadioSettingsResult")) {
							String code = myParser.nextText();
							settingsResult.setResultCode(code);
						} else if (name.equals("Enabled")) {
							Boolean status =  Boolean.parseBoolean(myParser.nextText());
							radioSettings.setEnabled(status);
						} else if (name.equals("Mode")) {
							String mode = myParser.nextText();
							radioSettings.setMode(mode);
						} else if (name.equals("MacAddress")) {
							String macAdress = myParser.nextText();
							radioSettings.setMacAddress(macAdress);
						} else if (name.equals("SSID")) {
							String ssid = myParser.nextText();
							radioSettings.setSsid(ssid);
						} else if (name.equals("SSIDBroadcast")) {
							String ssidBroadcast = myParser.nextText();
							radioSettings.setSsidBroadcast(Boolean.parseBoolean(ssidBroadcast));
						} else if (name.equals("ChannelWidth")) {
							String channelWidth = myParser.nextText();
							radioSettings.setChannelWidth(Integer.parseInt(channelWidth));
						} else if (name.equals("Channel")) {
							String channelStr = myParser.nextText();
							radioSettings.setChannel(Integer.parseInt(channelStr));
						} else if (name.equalsIgnoreCase("CurrentChannel")) {
							String currentChannelStr = myParser.nextText();
							radioSettings.setCurrentChannel(Integer.parseInt(currentChannelStr));
						}
						break;
					default:
						break;
					}
					eventType = myParser.next();
				}

				} catch (Exception e) {
					e.printStackTrace();
				}
			// The info is attached even when parsing stopped part way, so the caller sees whatever
			// was read.
			settingsResult.setResultInfo(radioSettings);

			return settingsResult;
		}

		@Override
		public void onPostExecute(Object result, String message) {

			// A null result clears the shared code, so the dismiss listener sees a non-OK code and
			// leaves the screen.
			if (result == null) { // can not connect to the modem correctly
				System.out.println("Modem issue ");
				settingsResult.setResultCode(null);
			}
			GetWLanRadioSettingsResult resultP = (GetWLanRadioSettingsResult) result;
			if (resultP!=null){
				if("OK".equals(resultP.getResultCode())){
					WLanRadioSettings settings = resultP.getResultInfo();
					if (settings.isEnabled()) {
						// Remember this tab as the last good one for the revert below.
						preTabId = radioId;
						isShouldLoadDate = true;
						// The 5G entry may be absent, so it is checked for null, while the 2.4G
						// entry is assumed present; the 5G radio gets the 5G axes and narrow
						// images, the 2.4G radio the default ones.
						if(ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey) != null && radioId.equals(ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey).getRadioId()))
						{
							signalView.setFive(true);
							signalView.setConfig(configFive);
							signalView.setImgs(initImgsNarrow());
						} else if (radioId.equals(ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.towPointerFourGKey).getRadioId())) {
							signalView.setFive(false);
							signalView.setConfig(configTwoPointFour);
							signalView.setImgs(initImgs());
						}
						// Clear the previous band's points, then show pd until the first poll for
						// this band arrives as handler message 1.
						signalView.setData(null);
						signalView.invalidate();
						initData(true);
					} else {
						// Any radio other than the 2.4G one is reported as 5G.
						if (radioId.equals(ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.towPointerFourGKey).getRadioId())) {
							Toast.makeText(WifiSignalActivity.this, "2.4G interface is disable", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(WifiSignalActivity.this, "5G interface is disable", Toast.LENGTH_SHORT).show();
						}
						// Returning to the previous tab fires onTabChanged again, and the false
						// flag set here stops it from sending another request. Without a previous
						// tab the tab stays, and the next switch sends its request.
						if (preTabId != null) {
							isShouldLoadDate = false;
							tab_wifiSignal.setCurrentTabByTag(preTabId);
						}
					}
					// The reply's poll replaces the pending one, so one polling chain runs.
					if (timerTask != null) {
						timerTask.cancel();
					}
					try {
						timer.schedule(timerTask = new TimerTask() {
							@Override
							public void run() {
								postRequest();
							}
						}, 5000);
					} catch (Exception e) {
						System.out.println("something time issue");
					}
				}
			}
			// Dismissing fires progressDialogDissmiss2, which leaves the screen unless the shared
			// code is OK.
			progressDialog.dismiss();
		}
	};

	/**
	 * Cancelling the settings dialog (by back key, since touches outside are ignored) closes it
	 * and leaves the screen.
	 */
	DialogInterface.OnCancelListener progressDialogCancel2 = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
	        onBackPressed();
        }
    };

	/**
	 * Runs on every dismissal of the settings dialog, including the normal one at the end of
	 * onPostExecute; after a null reply the code is null, so the user is sent back.
	 */
	DialogInterface.OnDismissListener progressDialogDissmiss2 = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			if (settingsResult == null || !"OK".equals(settingsResult.getResultCode()))
				onBackPressed();
		}
	};

	private void getRadiosAndFrequency(){ //获取所有频率和他们对应的radio Id
		// Without radio data no tabs can be built, so the screen is left.
		if (ContactsValue.getWLanRadios == null || ContactsValue.getWLanRadios.getRadioInfos() == null){
			onBackPressed();
			Toast.makeText(this,"get data error,please restart application",Toast.LENGTH_SHORT).show();
			return;
		}
		Map<Integer,RadioInfo> frequencyRadioId = ContactsValue.getWLanRadios.getRadioInfos();
		Set<Integer> frequencySet = frequencyRadioId.keySet();
		for (Integer item : frequencySet){ //本地有2.4g 物理设备，就插件2.4g TabItemView
			// Tabs are added in the map's iteration order; keys other than the two known bands get
			// no tab.
			if (item == GetWLanRadios.towPointerFourGKey){
				insertTwoPointFourGTab(frequencyRadioId.get(item).getRadioId());
			} else if (item == GetWLanRadios.fiveGKey){
				insertFiveGTab(frequencyRadioId.get(item).getRadioId());
			}
		}
	}

	/**
	 * 插入2.4G 界面
	 * @param radioId 当前的物理标签号
	 */
	private void insertTwoPointFourGTab(String radioId){
		LayoutInflater inflater = LayoutInflater.from(this);
		String tpf_title = getString(R.string.title_tabhost_tpf);
		// The tab tag is the radio ID, which onTabChanged and setCurrentTabByTag rely on.
		TabHost.TabSpec tpf = tab_wifiSignal.newTabSpec(radioId);
		View tabLeft = inflater.inflate(R.layout.layout_cap_tab_leftind, null);
		TextView title = tabLeft.findViewById(R.id.tv_tab_cap_itemtitle);
		title.setText(tpf_title);
		tabLeft.setBackgroundResource(R.drawable.selector_tab_left);
		tpf.setIndicator(tabLeft);
		// The tab content is an empty TextView; the chart lives in signalView, outside the tabs.
		tpf.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String s) {
				if (s == null) {
					System.out.println("2.4g now ");
				}
				return new TextView(WifiSignalActivity.this);
			}
		});
		tab_wifiSignal.addTab(tpf);
	}

	/**
	 * 插入5G 界面
	 * @param radioId 当前的物理标签号
	 */
	private void insertFiveGTab(String radioId){
		LayoutInflater inflater = LayoutInflater.from(this);
		String five_title = getString(R.string.title_tabhost_five);
		TabHost.TabSpec five = tab_wifiSignal.newTabSpec(radioId);
		// Same layout as the 2.4G tab, but with the right-hand background selector.
		View tabRight = inflater.inflate(R.layout.layout_cap_tab_leftind, null);
		TextView title_right = tabRight.findViewById(R.id.tv_tab_cap_itemtitle);
		title_right.setText(five_title);
		tabRight.setBackgroundResource(R.drawable.selector_tab_right);
		five.setIndicator(tabRight);
		five.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String s) {
				if (s == null) {
					System.out.println("5g now ");
				}
				return new TextView(WifiSignalActivity.this);
			}
		});
		tab_wifiSignal.addTab(five);
	}

	/**
	 * Builds the x axis: channels 0 to 14 for 2.4, or the 5G radio's channel list for 5. The exact
	 * double comparison matches because the callers pass the literals 2.4 and 5. Any other value,
	 * a missing 5G entry or a null channel list gives null.
	 */
	private   List<Integer> getXValues(double tab){
		List<Integer> result = null;
		if (tab == 2.4){
			result = new ArrayList<Integer>();
			for (int i = 0,max = 14;i<=max;i++){
				result.add(i);
			}
		} else if (tab == 5){
			try {
				Map<Integer, RadioInfo> frequencyRadioId = ContactsValue.getWLanRadios.getRadioInfos();
				List<Integer> channels = frequencyRadioId.get(GetWLanRadios.fiveGKey).getChannels();
				Log.e("","channels:"+ channels.toString());
				if (channels != null){
					result  = channels;
				}
			}catch (Exception e){

			}
		}
		return result;
	}

	/**
	 * Decodes six chart images for the 2.4G view; each call decodes a new set of bitmaps.
	 */
	private List<Bitmap> initImgs(){
		List<Bitmap> imgs = new ArrayList<Bitmap>();
		int[] ids = new int[]{R.drawable.color1,R.drawable.color4,R.drawable.color5,R.drawable.color7,R.drawable.color8,R.drawable.color9};
		for (int i = 0; i < ids.length;i++){
			imgs.add(BitmapFactory.decodeResource(getResources(),ids[i]));
		}
		return imgs;
	}
    /**
     * Narrow variants of the same six images, used for the 5G view.
     */
    private List<Bitmap> initImgsNarrow(){
		List<Bitmap> imgs = new ArrayList<Bitmap>();
		int[] ids = new int[]{R.drawable.color1_narrow,R.drawable.color4_narrow,R.drawable.color5_narrow,R.drawable.color7_narrow,R.drawable.color8_narrow,R.drawable.color9_narrow};
		for (int i = 0; i < ids.length;i++){
			imgs.add(BitmapFactory.decodeResource(getResources(),ids[i]));
		}
		return imgs;
	}

	/**
	 * Keeps the access points of the tab's band by channel number: channel 6 stays for the 2.4G
	 * tab (6 <= 14), and channel 36 for the 5G tab (36 > 14). A tag matching neither radio gives
	 * an empty list, and a non-numeric channel throws NumberFormatException.
	 */
	private List<WifiNearbyBean> filterData(String tabTag,GetWifiNearbyResult result){
		List<WifiNearbyBean> data = new ArrayList<WifiNearbyBean>();
		if (tabTag.equals(ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.towPointerFourGKey).getRadioId())){
			for (WifiNearbyBean bean : result.getList()){
				if (Integer.parseInt(bean.getChannel()) <= 14)
					data.add(bean);
			}
		} else if (tabTag.equals(ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.fiveGKey).getRadioId())){
			for (WifiNearbyBean bean : result.getList()){
				if (Integer.parseInt(bean.getChannel()) > 14)
					data.add(bean);
			}
		}

		return data;
	}

	/**
	 * Shows a waiting dialog and requests the settings of radioId; settingsResultCallback handles
	 * the reply, and dismissing the dialog may close the screen.
	 */
	private void sendRequest(){
		progressDialog = new ProgressDialog(WifiSignalActivity.this);
		progressDialog.setOnCancelListener(progressDialogCancel2);
		progressDialog.setMessage(getString(R.string.toast_watting));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(progressDialogDissmiss2);
		progressDialog.show();
		new ExecuteDevicesRequestAsyncTask(WifiSignalActivity.this, RequestMethodUtil.getWLanRadioSettingsContent(radioId), settingsResultCallback, RequestMethodUtil.getWLanRadioSettingsAction).executePost(false);

	}

	private void getCurrentRadio_id(){
		// Reads only the result code and RadioID from the link speed reply, to learn which radio
		// is in use.
		new ExecuteDevicesRequestAsyncTask(WifiSignalActivity.this,
				RequestMethodUtil.getLinkSpeedContent(), new ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback() {

			@Override
			public void onProgressUpdate(Object... values) {
			}

			@Override
			public void onPreExecute() {
				pd2 = new ProgressDialog(WifiSignalActivity.this);
				pd2.setOnCancelListener(progressDialogCancel);
				pd2.setMessage(getString(R.string.toast_watting));
				pd2.setCanceledOnTouchOutside(false);
				pd2.setOnDismissListener(pdDissmiss);
				// This listener replaces progressDialogCancel set above, so cancelling pd2 closes
				// it and leaves the screen.
				pd2.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if(pd2!=null&&pd2.isShowing()){
							pd2.dismiss();
						}
						onBackPressed();
					}
				});
				pd2.show();
			}

			@Override
			public Object doReadXml(int eventType, XmlPullParser myParser) {

				String current_radioId = null;
				try {
					while (eventType != XmlPullParser.END_DOCUMENT) {
						switch (eventType) {
							case XmlPullParser.START_TAG:

								String name = myParser.getName();

								// A code other than the success string throws, and the catch turns
								// that into a null result.
								if (name.equalsIgnoreCase("GetDeviceLinkSpeedResult")) {
									String s = myParser.nextText();
									if (!getString(R.string.resultCode_success)
											.equals(s)) {
										throw new Exception("get link speed interfece response not ok");
									}
								} else if (name.equalsIgnoreCase("RadioID")) {
									current_radioId = myParser.nextText();
								}

								break;

							default:
								break;
						}
						eventType = myParser.next();
					}
				} catch (Exception e) {
					e.printStackTrace();
					current_radioId = null;
				}

				return current_radioId;
			}

			@Override
			public void onPostExecute(Object result, String message) {
				if (result == null) { // can not connect to the modem correctly
					pd2.dismiss();
				} else {
					radioId = (String) result;
					// Selecting a different tab fires onTabChanged, which sends the settings
					// request; for the 2.4G radio, initData(false) also prepares pd without
					// showing it and marks the first poll.
					if (radioId.equals(ContactsValue.getWLanRadios.getRadioInfos().get(GetWLanRadios.towPointerFourGKey).getRadioId())){
						tab_wifiSignal.setCurrentTabByTag(radioId);
						initData(false);
					}else {
						tab_wifiSignal.setCurrentTabByTag(radioId);
					}
					if (timer == null) {
						Log.e("", "timer12 == null ");
					}
					try {
						// Polling starts at once; each result then schedules the next poll.
						timer.schedule(timerTask = new TimerTask() {
							@Override
							public void run() {
								postRequest();
							}
						}, 0);
					}catch (Exception e) {
						System.out.println("something time issue");
					}

					// Dismissed only after radioId is set, so pdDissmiss sees the new ID and keeps
					// the screen open.
					pd2.dismiss();
				}

			}
		}, RequestMethodUtil.getLinkSpeedAction).executePost(false);

	}

	/**
	 * Runs on every pd2 dismissal; when the lookup failed, radioId is still null and the screen
	 * closes.
	 */
	DialogInterface.OnDismissListener pdDissmiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			Log.e("","pdDissmiss");
			if (radioId == null || "".equals(radioId)){
				onBackPressed();
				Toast.makeText(WifiSignalActivity.this,R.string.please_check_wifi,Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Marks the next poll as the first and creates pd for it; handler message 1 dismisses pd, and
	 * because firstSign is only set here, pd exists by then.
	 */
	private  void initData(boolean isShow){
		firstSign  = true;
		pd = new ProgressDialog(WifiSignalActivity.this);
		pd.setOnCancelListener(progressDialogCancel);
		pd.setMessage(getString(R.string.toast_watting));
		pd.setCanceledOnTouchOutside(false);
		if (isShow)
		pd.show();

	}

	/**
	 * Only closes pd; the screen stays open.
	 */
	DialogInterface.OnCancelListener progressDialogCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialogInterface) {
			Log.e("","onCancel");
			if(pd!=null&&pd.isShowing()){
				pd.dismiss();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		System.gc();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.gc();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Stops further polls from being scheduled; a poll that is already running still posts its
		// result, and the handler's schedule call then throws and is caught.
		timer.cancel();
		timer.purge();
		super.onDestroy();
		finish();
	}

	/**
	 * Click handler that leaves the screen and stops polling.
	 */
	public void goBack(View v)
	{
		onBackPressed();
		timer.cancel();
		timer.purge();
		System.gc();
		finish();
	}

	/**
	 * Runs on the timer thread: it performs a blocking GetNeighborAP post, parses the access point
	 * list and posts the result to the main-thread handler, which draws it and schedules the next
	 * poll.
	 */
	private void postRequest(){
		// Cancels the current task and drops cancelled tasks from the timer queue; the current
		// task is usually the one running this call, so this only prevents a repeat.
		if (timerTask != null) {
			Log.e("","timerTask cancel");
			timerTask.cancel();
			timer.purge();
		}
		if (timer != null) {
			Log.e("", "timer !== null ");
			timerTask.cancel();
			timer.purge();

		}
		// Created before the try, so a failed post or parse still sends this result, empty or
		// partly filled.
		GetWifiNearbyResult result = new GetWifiNearbyResult();
		try {
			HttpResponse httpResponse = HttpPoster.getInstance().doPost(getWifiNearByContent, getWifiNearByAction);
			// The name returned when the request is logged is passed again when the response is
			// logged.
			String fileName = LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.request, getWifiNearByContent, getWifiNearByAction, null);
			if (httpResponse.getStatusLine().getStatusCode() == ContactsValue.HTTP_RESPONSE_CODE_SUCCESS){
				String content = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.response, content, getWifiNearByAction, fileName);
				InputStream in = new ByteArrayInputStream(content.getBytes());
				WifiNearbyBean wifiNearbyBean = null;
				XmlPullParser pullParser = Xml.newPullParser();
				pullParser.setInput(new InputStreamReader(in));
				int eventType = pullParser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT){
					switch (eventType){
						case XmlPullParser.START_TAG:
							String tag = pullParser.getName();
							if (tag.equals(getWifiNearByResultTag)){
								result.setResultCode(pullParser.nextText());
							} else if (tag.equals("NeighborAPInfos")){
								result.getList().clear();
							} else if (tag.equals("NeighborAPInfo")){
								wifiNearbyBean = new WifiNearbyBean();
							} else if (tag.equals("APNetworkName")){
								wifiNearbyBean.setName(pullParser.nextText());
							} else if (tag.equals("APChannel")){
								wifiNearbyBean.setChannel(pullParser.nextText());
							} else if (tag.equals("APRSSI")){
								String rssi = pullParser.nextText();
								// An empty RSSI leaves the level unset.
								if (!TextUtils.isEmpty(rssi))
								wifiNearbyBean.setWifiLevel(Integer.parseInt(rssi));
							} else if (tag.equals("APSecurityType")){
								wifiNearbyBean.setSecurity(pullParser.nextText());
							} else if (tag.equals("APChannelWidth")){
								// Keeps the first two characters as the width, so "40MHz" gives
								// 40; a shorter value throws and ends parsing with the entries
								// added so far.
								wifiNearbyBean.setChannelWidth(Integer.parseInt(pullParser.nextText().substring(0,2)));
							}
							break;
						case  XmlPullParser.END_TAG:
							if (pullParser.getName().equals("NeighborAPInfo")){
								result.getList().add(wifiNearbyBean);
							}
							break;
					}
					eventType = pullParser.next();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The first result after initData goes out as message 1, later ones as message 0.
		if (firstSign){
			handler.sendMessage (handler.obtainMessage(1,result));
			firstSign = false;
		} else
		    handler.sendMessage (handler.obtainMessage(0,result));

		Log.e("",""+result.getList().toString());

	}

	/**
	 * SOAP envelope for the GetNeighborAP action, sent unchanged on every poll.
	 */
	private  String getWifiNearByContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n"
			+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\r\n"
			+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\r\n" + "<soap:Body>\r\n"
			+ "<GetNeighborAP xmlns=\"http://purenetworks.com/HNAP1\" />\r\n" + "</soap:Body>\r\n"
			+ "</soap:Envelope>";

	private  String getWifiNearByAction = "GetNeighborAP";
	private  String getWifiNearByResultTag = "GetNeighborAPResult";
	/**
	 * Created during construction on the main thread, so its messages run there and can update
	 * views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				// Regular poll: the chart changes only when the code is OK and the list is
				// non-empty, so a failed or empty poll keeps the last drawing; the next poll is
				// scheduled in every case.
				case 0:
					GetWifiNearbyResult result = (GetWifiNearbyResult) msg.obj;
					if (result != null){
						if (result.getResultCode().equalsIgnoreCase("OK")){
							// Both the case-insensitive OK check and the success resource string
							// must match.
							if (result.getResultCode().equals(getString(R.string.resultCode_success))){
								if (!result.getList().isEmpty()){
										signalView.setData(filterData(tab_wifiSignal.getCurrentTabTag(),result));
										signalView.invalidate();
								}

							}
						}
						}
					if (timer == null) {
						Log.e("","timer5 == null ");

					} else {
						try {
							timer.schedule(timerTask = new TimerTask() {
											   @Override
											   public void run() {
												   postRequest();
											   }
										   }, 5000
							);
						}catch (Exception e) {
							System.out.println("something time issue");
						}
					}
					break;
				// First poll after a band switch: closes pd and draws whatever arrived, even an
				// empty list.
				case 1:
					GetWifiNearbyResult result1 = (GetWifiNearbyResult) msg.obj;
					pd.dismiss();
					signalView.setData(filterData(tab_wifiSignal.getCurrentTabTag(), result1));
					signalView.invalidate();
					if (result1 != null){
						if (result1.getResultCode().equalsIgnoreCase("OK")){
						}

					}
					// Scheduling after the timer is cancelled throws IllegalStateException; the
					// catch drops it and polling stops.
					try {
						timer.schedule(timerTask = new TimerTask() {
										   @Override
										   public void run() {
											   postRequest();
										   }
									   }, 5000
						);
					}catch (Exception e) {
						System.out.println("something time issue");
					}
					break;
			}
		}
	};
}
