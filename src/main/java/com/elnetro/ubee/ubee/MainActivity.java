/*
 * Runs the home screen for a router: it shows the current Wi‑Fi name and signal band, the counts
 * of hotspot and connected devices, and an internet-status icon. Each onResume schedules a
 * one-shot TimerTask on a shared daemon Timer. That task posts SOAP envelopes through HttpPoster,
 * parses the XML replies with XmlPullParser, and passes the results to the Handler, which does all
 * view updates on the main thread; internet status comes from an AsyncTask. The first refresh
 * shows a progress dialog, which closes once three completion messages arrive. A failed status
 * check schedules the refresh again until onPause sets timerIsCancel.
 */
package com.elnetro.ubee.ubee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.http.HttpPoster;
import com.elnetro.ubee.ubee.util.ContactsValue;

import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;

public class MainActivity extends Activity {

    private boolean wifiIsEnabled = false;

    private TextView tv_home_wname;

    private ImageView iv_wifi_level;

    private TextView tv_wifi_level;

    private ImageView iv_home_winternet;

    private boolean isFirst = true;
    /**
     * A daemon timer shared by onResume and the retry in onPostExecute. It is cancelled only in
     * onDestroy, and after that any schedule call on it throws IllegalStateException.
     */
    private Timer timer = new Timer(true);

    /**
     * Incremented on the timer thread for each ConnectedClient tag in the hotspot reply. Handler
     * message 0 shows it and resets it to 0 when the reply is OK, so the next refresh counts from
     * zero instead of adding to the old total.
     */
    private int hotspotDeviceCount;

    /**
     * Works like hotspotDeviceCount, but for the connected-devices reply.
     */
    private int connectedDeviceCount;
    private TextView tv_hotspotCount;
    private TextView tv_devicesCount;

    /**
     * Sent unchanged as the POST body. The three envelopes differ only in the element inside
     * soap:Body.
     */
    private String getInternetStatusContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetInternetStatus xmlns=\"http://purenetworks.com/HNAP1\" />\n\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";

    private String getHotspotContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetHotspotDevices xmlns=\"http://purenetworks.com/HNAP1\" />\n\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";


    private String getConnectedDevicesContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetConnectedDevices xmlns=\"http://purenetworks.com/HNAP1\" />\n\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";


    /**
     * Passed to doPost as the second argument, next to the envelope whose body element has the
     * same name.
     */
    private String getInternetStatusAction = "GetInternetStatus";

    /**
     * Set true in onPause and false in onResume. onPostExecute reads it to decide whether to
     * schedule a retry, so no refresh loop runs while the page is hidden.
     */
    private boolean timerIsCancel = false;

    private TimerTask timerTask;
    private ProgressDialog pd;

    private ImageView ivlogo_main;
    private ClosePageBroadcastReceiver cpbr;

    private ExitApplicationBroadcast eab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btn_checkwifi = findViewById(R.id.btn_checkwifi);

        cpbr = new ClosePageBroadcastReceiver();
        // Every receiver registered in onCreate is unregistered in onDestroy. Adding one without
        // its matching unregister leaks it; removing a registration but keeping the unregister
        // makes unregisterReceiver throw.
        registerReceiver(cpbr, new IntentFilter("com.yipinapp.ubee.closeMainAct"));
        tv_home_wname = findViewById(R.id.tv_home_wname);
        iv_wifi_level = findViewById(R.id.iv_wifi_level);
        tv_wifi_level = findViewById(R.id.tv_wifi_level);

        iv_home_winternet = findViewById(R.id.iv_home_winternet);

        tv_hotspotCount = findViewById(R.id.tv_hotspotCount);
        tv_devicesCount = findViewById(R.id.tv_devicesCount);
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // The receiver only listens for enable and disable transitions. Signal strength is also
        // read again on each refresh through setWifiStatusIfWifiEnabled.
        registerReceiver(wifiIntentReceiver, wifiIntentFilter);
        eab = new ExitApplicationBroadcast();
        registerReceiver(eab, new IntentFilter("com.yipinapp.ubee.exitApplication"));

        ivlogo_main = findViewById(R.id.iv_logo_main);
        ivlogo_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(MainActivity.this, " Version 1.0.4", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public class ClosePageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.finish();
        }
    }

    public class ExitApplicationBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(MainActivity.this, ExitActivity.class));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        timerIsCancel = false;
        if (timer ==null) {
            Log.e("", "timer10 == null ");
        }
        // A new TimerTask is built on every resume because a TimerTask that was scheduled or
        // cancelled cannot be scheduled again. With delay 0 it runs at once on the timer thread,
        // so network calls stay off the UI thread. isFirst sends only the first run through
        // firstSetData, which also shows the dialog.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (isFirst) {
                    firstSetData();
                    isFirst = false;
                } else
                {
                    setData();
                }
            }
        };
        timer.schedule(timerTask, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cpbr);
        unregisterReceiver(wifiIntentReceiver);
        unregisterReceiver(eab);
        timer.cancel();
        timer.purge();
        // A loading dialog still up goes with the page.
        if (pd != null) {
            pd.dismiss();
        }
    }

    private BroadcastReceiver wifiIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 0 equals WIFI_STATE_DISABLING, so an intent without the extra falls into
            // the disabled branch.
            int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // getRssi is negative dBm, so abs turns −65 into 65. A larger level therefore means a
            // weaker signal. The value is used only in the ENABLED case.
            int level = Math.abs(wm.getConnectionInfo().getRssi());
            // Only ENABLED shows a signal band. Every other state, including ENABLING, clears
            // wifiIsEnabled and shows the no‑Wi‑Fi icon and text.
            switch (wifi_state) {
                case WifiManager.WIFI_STATE_DISABLED: {
                    wifiIsEnabled = false;
                    wifiDisabledSet();
                    break;
                }
                case WifiManager.WIFI_STATE_ENABLED: {
                    wifiIsEnabled = true;
                    wifiEnabledSet(level);
                    break;
                }
                case WifiManager.WIFI_STATE_UNKNOWN:
                    wifiIsEnabled = false;
                    wifiDisabledSet();
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    wifiIsEnabled = false;
                    wifiDisabledSet();
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    wifiIsEnabled = false;
                    wifiDisabledSet();
                    break;
            }

        }
    };

    private Button btn_checkwifi;
    private IntentFilter wifiIntentFilter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by checkWifi. The button background set there is restored
        // whatever result CheckWifiActivity returns.
        if (requestCode == 101) {
            btn_checkwifi.setBackgroundResource(R.drawable.bt);
        } else
        {
            if (requestCode == ContactsValue.REQUESTCODE_MAINACT_DEVICES) {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing count (-1) is ignored. deviceSign picks which counter view
                    // DevicesActivity's count replaces, and any other sign is ignored.
                    int devicesCount = data.getIntExtra("deviceCount", -1);
                    if (devicesCount != -1) {
                        int deviceSign = data.getIntExtra("deviceSign", -1);
                        switch (deviceSign) {
                            case ContactsValue.QUERY_TASK_COONECTED_DEVOCE:
                                tv_devicesCount.setText("" + devicesCount);
                                break;
                            case ContactsValue.QUERY_TASK_HOTSPOT_DEVOCE:
                                tv_hotspotCount.setText("" + devicesCount);
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A task that is already running still finishes. The flag is what stops its AsyncTask from
        // scheduling a retry after the page is paused.
        timerIsCancel = true;
        timerTask.cancel();
        timer.purge();
    }


    public void firstSetData() {
        // Runs on the timer thread, so the dialog is created through the Handler rather than
        // directly.
        handler.sendEmptyMessage(2);
        setData();
    }

    public void setData() {
        // Cancelling the running task does not stop it, but it keeps the task from running again
        // and lets purge drop it from the timer queue.
        timerTask.cancel();
        timer.purge();
        handler.sendEmptyMessage(3);
        // Both device queries run one after the other, blocking the timer thread. Each one
        // finishes by sending message 1, and the AsyncTask sends the third.
        postHotspotAndDevicesRequest(getHotspotContent, "GetHotspotDevices", true, "GetHotspotDevicesResult");
        postHotspotAndDevicesRequest(getConnectedDevicesContent, "GetConnectedDevices", false,
                "GetConnectedDevicesResult");
        getInternetStatus();
    }



    private void setWifiStatusIfWifiEnabled() {
        // wifiIsEnabled is set only by wifiIntentReceiver. Until that receiver reports ENABLED, a
        // refresh leaves the signal views unchanged.
        if (wifiIsEnabled)
        {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null) {
                int level = Math.abs(wifiInfo.getRssi());
                wifiEnabledSet(level);
            }
        }
    }


    private void wifiDisabledSet() {
        iv_wifi_level.setImageResource(R.drawable.wifi0);
        tv_wifi_level.setText(R.string.wifi_level_NoWifi);
    }

    private void wifiEnabledSet(int level) {
        // The bands apply to |RSSI|: 85 gives wifi1/Poor, 75 gives wifi2/Ok, 65 gives wifi3/Good
        // and 55 gives wifi_4/Excellent. Together the four branches cover every non-negative
        // level.
        if (level >= 80) {
            iv_wifi_level.setImageResource(R.drawable.wifi1);
            tv_wifi_level.setText(R.string.wifi_level_Poor);
        }
        else
        {
            if (70 <= level && level <= 79)
            {
                iv_wifi_level.setImageResource(R.drawable.wifi2);
                tv_wifi_level.setText(R.string.wifi_level_Ok);
            }
            else
            {
                if (60 <= level && level <= 69)
                {
                    iv_wifi_level.setImageResource(R.drawable.wifi3);
                    tv_wifi_level.setText(R.string.wifi_level_Good);
                }
                else
                {
                    if (level < 60) {
                        iv_wifi_level.setImageResource(R.drawable.wifi_4);
                        tv_wifi_level.setText(R.string.wifi_level_Excellent);
                    }
                }
            }
        }
    }

    /**
     * Created on the main thread during field initialisation, so every message runs on the UI
     * thread. Message 0 is a device-query result, 1 is one finished step, 2 shows the dialog, and
     * 3 refreshes the Wi‑Fi name and signal.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    String result = data.getString("result");
                    boolean isHotspot = data.getBoolean("isHotspot");
                    // "OK" shows the counter of whichever query replied.
                    // ERROR_HOTSPOT_NOT_SUPPORTED replaces the hotspot count with the text that
                    // showHotpots checks. Any other result, including null, leaves the views as
                    // they are.
                    if (result != null && result.equals("OK"))
                    {
                        if (isHotspot)
                        {
                            tv_hotspotCount.setText(hotspotDeviceCount+"");
                            hotspotDeviceCount = 0;
                        } else
                        {
                            tv_devicesCount.setText(connectedDeviceCount+"");
                            connectedDeviceCount = 0;
                        }
                    } else
                    {
                        if (result != null && result.equalsIgnoreCase("ERROR_HOTSPOT_NOT_SUPPORTED"))
                        {
                            tv_hotspotCount.setText((getString(R.string.hotspotIsNull)));
                        }
                    }

                    break;
                case 1:
                    // Each refresh sends this message three times: once from each
                    // postHotspotAndDevicesRequest and once from onPostExecute. When the count
                    // reaches 3 it resets to 0, so the next refresh counts again from zero.
                    dismissProgressDialogSign++;
                    if (dismissProgressDialogSign == 3)
                    {
                        dismissProgressDialogSign = 0;
                        pd.dismiss();
                    }
                    break;
                case 2:
                    pd = new ProgressDialog(MainActivity.this);
                    pd.setMessage(getString(R.string.toast_watting));
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                    break;
                case 3:
                    String currentWifiName = getCurrentConnectWifiName();
                    tv_home_wname.setText(currentWifiName == null ? ""
                            : currentWifiName);
                    setWifiStatusIfWifiEnabled();
                    break;
            }
        }
    };

    private int dismissProgressDialogSign;

    /**
     * Returns null when Wi‑Fi is off, which message 3 shows as an empty name. If parsing the
     * release string throws, the SSID is returned with its quotes.
     */
    private String getCurrentConnectWifiName() {
        String ssid = null;
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wm.isWifiEnabled()) {
            WifiManager localWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo localWifiInfo = localWifiManager.getConnectionInfo();
            ssid = localWifiInfo.getSSID();
            try {
                double VERSIONNUM = 0.0;
                String RELEASE = Build.VERSION.RELEASE;
                String substring = "";
                if (RELEASE.indexOf(".") > -1) {
                    // Keeps one digit after the first dot: "4.4.2" becomes 4.4 and "8.1.0" becomes
                    // 8.1. A release without a dot, such as "10", goes through parseInt.
                    substring = RELEASE.substring(0, RELEASE.indexOf(".") + 2);
                    VERSIONNUM = Double.parseDouble(substring);
                } else {
                    VERSIONNUM = Integer.parseInt(RELEASE);
                }
                // Newer systems report the SSID wrapped in double quotes
                if (VERSIONNUM > 4.0) {
                    // For "\"Home\"", replaceFirst removes the leading quote and lastIndexOf trims
                    // the trailing one, leaving Home.
                    ssid = ssid.replaceFirst("\"", "");
                    if (ssid.endsWith("\"")) {
                        ssid = ssid
                                .substring(0, ssid.lastIndexOf("\""));
                    }
                    return ssid;
                }
                return ssid;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ssid;
    }

    /**
     * Runs on the timer thread. A non-success status or any exception leaves result null. The text
     * of resultTagName becomes the result, and each ConnectedClient start tag adds one to the
     * counter picked by isHotspot.
     */
    private void postHotspotAndDevicesRequest(String content, String action, boolean isHotspot, String resultTagName) {
        String result = null;
        try {
            HttpResponse httpResponse = HttpPoster.getInstance().doPost(
                    content, action);
            if (httpResponse.getStatusLine().getStatusCode() == ContactsValue.HTTP_RESPONSE_CODE_SUCCESS)
            {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new InputStreamReader(httpResponse.getEntity()
                        .getContent()));
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals(resultTagName))
                            {
                                result = parser.nextText();
                            } else
                            {
                                if (parser.getName().equals("ConnectedClient"))
                                {
                                    if (isHotspot)
                                    {
                                        hotspotDeviceCount++;
                                    } else
                                    {
                                        connectedDeviceCount++;
                                    }
                                }
                            }
                            break;
                    }
                    event = parser.next();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both messages are sent even on failure, so the dialog counter still reaches 3. Message 0
        // is queued before 1, so the count view updates before the dialog can close.
        Message msg = handler.obtainMessage(0);
        Bundle data = msg.getData();
        data.putString("result", result);
        data.putBoolean("isHotspot", isHotspot);
        handler.sendMessage(msg);
        handler.sendEmptyMessage(1);
    }

    private void getInternetStatus() {
        new GetInternetStatusAsyncTask().execute();
    }

    public void showHotpots(View view) {
        // Matches the text that handler message 0 sets when the hotspot query reports no support.
        // In that case the devices page does not open.
        if (!tv_hotspotCount.getText().equals(getString(R.string.hotspotIsNull)))
        {
            startActivityForResult(new Intent(this, DevicesActivity.class).putExtra("sign", ContactsValue.QUERY_TASK_HOTSPOT_DEVOCE), ContactsValue.REQUESTCODE_MAINACT_DEVICES);
        }
    }

    public void showCd(View view) {
        // Both device pages share one request code. onActivityResult tells them apart by the
        // deviceSign extra.
        startActivityForResult(new Intent(this, DevicesActivity.class).putExtra("sign", ContactsValue.QUERY_TASK_COONECTED_DEVOCE), ContactsValue.REQUESTCODE_MAINACT_DEVICES);
    }

    public void checkWifi(View view) {
        btn_checkwifi.setBackgroundResource(R.drawable.btx);
        startActivityForResult(new Intent(this, CheckWifiActivity.class), 101);
    }

    public void showSetting(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent carrying FLAG_ACTIVITY_CLEAR_TOP closes this page instead of reusing it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    /**
     * Holds the text of the GetInternetStatusResult element. The field stays null when the reply
     * has no such element.
     */
    public class InternetStatusBean {
        private String resultCode;

        public InternetStatusBean(String resultCode) {
            super();
            this.resultCode = resultCode;
        }

        public InternetStatusBean() {
            super();
        }

        public String getResultCode() {
            return resultCode;
        }

        public void setResultCode(String resultCode) {
            this.resultCode = resultCode;
        }
    }

    /**
     * doInBackground returns null for a non-success status or any exception. Otherwise it returns
     * an InternetStatusBean from doReadXml.
     */
    public class GetInternetStatusAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            Object result = null;
            try {
                HttpResponse httpResponse = HttpPoster.getInstance().doPost(
                        getInternetStatusContent, getInternetStatusAction);
                if (httpResponse.getStatusLine().getStatusCode() == ContactsValue.HTTP_RESPONSE_CODE_SUCCESS)
                {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new InputStreamReader(httpResponse.getEntity()
                            .getContent()));
                    int event = parser.getEventType();
                    result = doReadXml(event, parser);
                }
            } catch (Exception e) {
            }
            return result;
        }
        /**
         * Walks the parser events from the given starting event. If several result tags appear,
         * the last one wins. A parse error stops the walk and returns whatever was read so far.
         */
        public Object doReadXml(int event, XmlPullParser parser) {

            InternetStatusBean isb = new InternetStatusBean();
            while (event != XmlPullParser.END_DOCUMENT) {
                try {
                    switch (event) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("GetInternetStatusResult"))
                            {
                                isb.setResultCode((parser.nextText()));
                            }
                            break;
                    }
                    event = parser.next();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            return isb;
        }

        @Override
        public void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // Counts as the third finished step whatever the outcome, so the dialog can close even
            // when the status check fails.
            handler.sendEmptyMessage(1);
            InternetStatusBean isb = (InternetStatusBean) obj;
            // Success is a case-insensitive match against a string resource. A null bean or a null
            // code goes to the no‑internet branch.
            if (isb != null && isb.getResultCode() != null
                    && isb.getResultCode().equalsIgnoreCase(getString(R.string.resultCode_success)))
            {
                Log.e("", "isb.getResultCode()+" + isb.getResultCode());
                iv_home_winternet.setImageResource(R.drawable.internet_icon);
            } else
            {
                iv_home_winternet.setImageResource(R.drawable.nointernet);
                // Retry the whole refresh in 5 seconds while the page is visible
                if (!timerIsCancel)
                {
                    if (timer == null)
                    {
                        Log.e("", "timer7 == null ");
                    }
                    // Assigning the new task to timerTask lets onPause and setData cancel it. The
                    // retry runs the whole refresh again, including both device queries.
                    timer.schedule(timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (isFirst)
                            {
                                firstSetData();
                                isFirst = false;
                            } else
                            {
                                setData();
                            }
                        }
                    }, 5000);
                }
            }
        }
    }

}
