/*
 * Shows the devices the router reports for one of two queries, chosen by the "sign" intent extra:
 * connected devices or hotspot devices. initData picks the SOAP body, action and result tag and
 * shows a waiting dialog. onResume schedules a one-shot TimerTask that runs postRequest on the
 * timer's thread. postRequest posts the request, pull-parses the reply into beans and hands the
 * list and the result code to the UI thread through handler. On leaving, setReturnResult gives the
 * caller the number of shown devices and the query sign.
 */
package com.elnetro.ubee.ubee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.adapter.ConnectedDeviceAdapter;
import com.elnetro.ubee.ubee.bean.ConnectedDeviceBean;
import com.elnetro.ubee.ubee.http.HttpPoster;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.LogWriteInDiscUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class DevicesActivity extends Activity {
	private ListView lv_devices;
	private TextView tv_devices_title;
	/**
	 * Backing list shared with the adapter. It is changed only inside a Runnable posted to
	 * handler, so every change happens on the UI thread.
	 */
	private List<ConnectedDeviceBean> list = new ArrayList<ConnectedDeviceBean>();
	private ConnectedDeviceAdapter connectedDeviceAdapter;
	/**
	 * Stays -1 when the extra is missing. With -1 or any other unknown value, initData sets no
	 * request body, action or dialog, and firstSign stays false.
	 */
	private int fromSign = -1;
	private ProgressDialog pd;

	private String content;
	private String resultTagName;
	private String action;

	/**
	 * Cancelling the waiting dialog dismisses it and leaves the screen through onBackPressed,
	 * which also sets the result.
	 */
	DialogInterface.OnCancelListener progressDialogCancel = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			Log.e("", "onCancel");
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			onBackPressed();
		}
	};

	private TimerTask timerTask;
	private boolean timerIsCanceled = false;
	/**
	 * Daemon timer (the true argument), so its thread does not keep the process alive; onDestroy
	 * cancels it for good.
	 */
	private Timer timer = new Timer(true);

	private String getHotspotContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n"
			+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" + "<soap:Body>\n"
			+ "<GetHotspotDevices xmlns=\"http://purenetworks.com/HNAP1\" />\n\n"
			+ "</soap:Body>\n" + "</soap:Envelope>";;

	private String getConnectedDevicesContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
			+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n"
			+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" + "<soap:Body>\n"
			+ "<GetConnectedDevices xmlns=\"http://purenetworks.com/HNAP1\" />\n\n"
			+ "</soap:Body>\n" + "</soap:Envelope>";

	/**
	 * True only until the first reply is handled. It makes that reply use message 1, which
	 * dismisses the dialog and shows a toast on failure; later replies use message 0.
	 */
	private boolean firstSign = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices);
		lv_devices = findViewById(R.id.lv_devices);
		tv_devices_title = findViewById(R.id.tv_devices_title);

		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before finish so the caller gets the device count.
			setReturnResult();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void initData() {
		Intent intent = getIntent();
		fromSign = intent.getIntExtra("sign", -1);
		switch (fromSign) {
		case ContactsValue.QUERY_TASK_COONECTED_DEVOCE:
			tv_devices_title.setText(R.string.title_activity_devices_top);
			// Both cases differ only in title, body, action and result tag; firstSign is set so
			// the first reply closes the dialog.
			content = getConnectedDevicesContent;
			action = "GetConnectedDevices";
			resultTagName = "GetConnectedDevicesResult"; //$NON-NLS-1$
			firstSign = true;
			pd = new ProgressDialog(this);
			pd.setOnCancelListener(progressDialogCancel);
			pd.setMessage(getString(R.string.toast_watting));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			break;
		case ContactsValue.QUERY_TASK_HOTSPOT_DEVOCE:
			tv_devices_title.setText(R.string.title_activity_hotspot_top);
			content = getHotspotContent;
			action = "GetHotspotDevices";
			resultTagName = "GetHotspotDevicesResult"; //$NON-NLS-1$
			firstSign = true;
			pd = new ProgressDialog(this);
			pd.setOnCancelListener(progressDialogCancel);
			pd.setMessage(getString(R.string.toast_watting));
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			break;
		default:
			break;
		}
		// The adapter holds this same list instance, so a later list change plus
		// notifyDataSetChanged refreshes the view.
		connectedDeviceAdapter = new ConnectedDeviceAdapter(list, this);
		lv_devices.setAdapter(connectedDeviceAdapter);

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (timer == null) {
			Log.e("", "timer10 == null ");
		}
		// A new task is built on each resume because a TimerTask that was cancelled or already run
		// cannot be scheduled again; a delay of 0 runs it at once on the timer thread.
		timerTask = new TimerTask() {

			@Override
			public void run() {
				Log.e("", "postRequest ");
				postRequest();
			}
		};
		timer.schedule(timerTask, 0);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the task if it has not started; purge drops cancelled tasks from the timer
		// queue. A request already running is not stopped.
		timerTask.cancel();
		timer.purge();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timerIsCanceled = true;
		Log.e("", "Destroy timer ");
		// After Timer.cancel this timer accepts no more tasks.
		timer.cancel();
		timer.purge();
	}

	// 检查hotspot字段是否都为空
	private boolean checkDevicesBeanFieldAllIsNull(ConnectedDeviceBean deviceBean) {

		// True only when all five fields are null or empty; used to drop hotspot entries that
		// carry no data.
		return TextUtils.isEmpty(deviceBean.getSpeed()) && TextUtils.isEmpty(deviceBean.getName())
				&& TextUtils.isEmpty(deviceBean.getIp()) && TextUtils.isEmpty(deviceBean.getRssiValStr())
				&& TextUtils.isEmpty(deviceBean.getMac());

	}

	private void postRequest() {
		timerTask.cancel();
		timer.purge();

		String result_ = null;
		// Read here on the timer thread; the shown list takes it on the UI thread.
		final List<ConnectedDeviceBean> devices = new ArrayList<ConnectedDeviceBean>();
		try {
			// The returned log file name is passed to the response log call below.
			String logFileName=LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.request, this.content, action, null);
			HttpResponse httpResponse = HttpPoster.getInstance().doPost(this.content, this.action);

			// Any status other than 200 leaves result_ null, so the UI treats the reply as a
			// failure.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String content = EntityUtils.toString(httpResponse.getEntity(), "UTF-8"); //$NON-NLS-1$
				LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.response, content, action, logFileName);
				InputStream inputStream = new ByteArrayInputStream(content.getBytes());
				XmlPullParser xmlPullParser = Xml.newPullParser();
				ConnectedDeviceBean connectedDeviceBean = null;
				xmlPullParser.setInput(new InputStreamReader(inputStream));
				int event = xmlPullParser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {

					case XmlPullParser.START_TAG:
						String tagName = xmlPullParser.getName();
						if (tagName.equals(resultTagName)) {
							// nextText returns the element text and moves to its end tag; "OK"
							// here means success.
							result_ = xmlPullParser.nextText();
						} else if (tagName.equals("ConnectedClients")) { //$NON-NLS-1$
							// The list is cleared at each ConnectedClients start tag, so only the
							// last such list in the reply is kept.
							devices.clear();
						} else if (tagName.equals("ConnectedClient")) { //$NON-NLS-1$
							connectedDeviceBean = new ConnectedDeviceBean();
						} else if (tagName.equals("DeviceName")) { //$NON-NLS-1$
							// Field tags fill the bean created by the latest ConnectedClient start
							// tag.
							connectedDeviceBean.setName(xmlPullParser.nextText());
						} else if (tagName.equals("IpAddress")) { //$NON-NLS-1$
							connectedDeviceBean.setIp(xmlPullParser.nextText());
						} else if (tagName.equals("MacAddress")) { //$NON-NLS-1$
							connectedDeviceBean.setMac(xmlPullParser.nextText());
						} else if (tagName.equals("RSSI")) { //$NON-NLS-1$
							String rssiVal = xmlPullParser.nextText();
							connectedDeviceBean.setRssiValStr(rssiVal);
							// A non-numeric RSSI, such as a wired client's empty one, leaves the
							// value unset.
							try {
								connectedDeviceBean.setRssiValue(Integer.parseInt(rssiVal));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						} else if (tagName.equals("LinkSpeed")) { //$NON-NLS-1$

							// The raw speed is divided by 1024 and rounded, e.g. "54000" gives
							// 52.73, shown as "53Mbps". Text that does not parse leaves "0Mbps".
							String data = "0Mbps"; //$NON-NLS-1$
							try {
								double num = Double.parseDouble(xmlPullParser.nextText());
								data = Math.round(num / 1024) + "Mbps"; //$NON-NLS-1$
							} catch (Exception e) {
								connectedDeviceBean.setSpeed(data);
								e.printStackTrace();
							}
							connectedDeviceBean.setSpeed(data);
						}
						break;
					case XmlPullParser.END_TAG:
						// For the hotspot query a client whose five fields are all empty is
						// dropped; for any other sign each client is added.
						if (xmlPullParser.getName().equals("ConnectedClient") && fromSign==ContactsValue.QUERY_TASK_HOTSPOT_DEVOCE) { //$NON-NLS-1$
							if (!checkDevicesBeanFieldAllIsNull(connectedDeviceBean)) {
								devices.add(connectedDeviceBean);
							}
						}else if(xmlPullParser.getName().equals("ConnectedClient")){
							devices.add(connectedDeviceBean);
						}
						break;
					}
					event = xmlPullParser.next();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only an "OK" result replaces the shown list; otherwise the list keeps its previous
		// contents.
		if ("OK".equals(result_)) { //$NON-NLS-1$
			// Posted before the message below, so the adapter is notified right after the change.
			handler.post(new Runnable() {
				@Override
				public void run() {
					list.clear();
					list.addAll(devices);
				}
			});
		}
		// firstSign is read and cleared here on the timer thread.
		if (firstSign) {
			handler.sendMessage(handler.obtainMessage(1, result_));
			firstSign = false;
		} else {
			handler.sendMessage(handler.obtainMessage(0, result_));
		}

	};

	/**
	 * Built during construction on the UI thread, so handleMessage runs there. msg.obj carries
	 * result_, which may be null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Later replies refresh the list only on "OK" and stay silent on failure.
			case 0:
				if (msg.obj != null && msg.obj.toString().equals("OK")) //$NON-NLS-1$
					connectedDeviceAdapter.notifyDataSetChanged();
				break;
			case 1:
				// Message 1 is sent only while firstSign is true, which initData sets together
				// with pd, so pd is not null here.
				pd.dismiss();
				if (msg.obj != null && msg.obj.toString().equals("OK")) { //$NON-NLS-1$
					connectedDeviceAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(DevicesActivity.this, R.string.toast_do_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	public void setReturnResult() {
		Intent it=new Intent();
		// Size of the shown list, 0 if no "OK" reply has arrived yet.
		it.putExtra("deviceCount", list.size());
		it.putExtra("deviceSign", fromSign);
		
		setResult(RESULT_OK, it);
	}
	public void goBack(View v) {
		setReturnResult();
		finish();
	}

	@Override
	public void onBackPressed() {
		setReturnResult();
		super.onBackPressed();
	}
}
