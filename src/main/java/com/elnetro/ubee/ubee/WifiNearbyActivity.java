/*
 * Shows the access points that a gateway reports as nearby. Each time the screen resumes, a
 * one-shot task on a daemon Timer posts a SOAP GetNeighborAP request and parses the XML reply into
 * WifiNearbyBean objects. It then hands the list to a Handler bound to the main thread, which
 * swaps the list into the ListView's adapter. A progress dialog opened in onCreate stays up until
 * the first reply arrives, whether it succeeded or failed; later replies only refresh the list.
 * onPause cancels a pending task and onDestroy shuts the Timer down.
 */
package com.elnetro.ubee.ubee;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.adapter.WifiNearbyAdapter;
import com.elnetro.ubee.ubee.bean.GetWifiNearbyResult;
import com.elnetro.ubee.ubee.bean.WifiNearbyBean;
import com.elnetro.ubee.ubee.http.HttpPoster;
import com.elnetro.ubee.ubee.util.ContactsValue;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;

public class WifiNearbyActivity extends Activity {
    // Message for every later result
    private static final int LATER_DATA = 0;
    // Message for the first result, which also closes the progress dialog
    private static final int FIRST_DATA = 1;
    private ListView lv_wifinearby_content;
    private GetWifiNearbyResult result = new GetWifiNearbyResult();
    private WifiNearbyAdapter wifiNearbyAdapter;
    private ProgressDialog pd;
    /**
     * Cleared on the Timer thread after the first post and set again only in initData, so each new
     * instance takes the dialog-closing path once.
     */
    private boolean firstSign;//是否是第一次向交换机取数据
    private boolean timerIsCanceled = false;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_nearby);
        lv_wifinearby_content = findViewById(R.id.lv_wifinearby_content);
        initData();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Shows the progress dialog before any request is scheduled, and gives the adapter an empty
     * list so the ListView can draw while it waits. Touches outside are ignored, but the back key
     * still cancels the dialog through progressDialogCancel.
     */
    private void initData() {
        firstSign = true;
        timerIsCanceled = false;
        pd = new ProgressDialog(WifiNearbyActivity.this);
        pd.setOnCancelListener(progressDialogCancel);
        pd.setMessage(getString(R.string.toast_watting));
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        wifiNearbyAdapter = new WifiNearbyAdapter(WifiNearbyActivity.this,new ArrayList<WifiNearbyBean>());
        lv_wifinearby_content.setAdapter(wifiNearbyAdapter);
    }
    public void goBack(View v){
        finish();
    }
   @Override
    protected void onResume() {
        super.onResume();
        if(null == timer) Log.e("","timer10 == null ");
            // Scheduled with no period, so each resume triggers exactly one request; a new
            // TimerTask is built each time because Timer rejects a task that was already scheduled
            // or cancelled.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    postRequest();
                }
            };
            timer.schedule(timerTask, 0);
       }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops only a request that has not started; one already inside postRequest runs on and
        // posts its message.
        timerTask.cancel();
        timer.purge();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the Timer thread, so no further task can run for this instance; the dialog is
        // dismissed in case no reply came.
        timer.cancel();
        timer.purge();
        timerIsCanceled = true;
        pd.dismiss();
    }
    /**
     * Runs on the Timer thread, so it may block on the network. dataList stays null when the
     * status is not success, when any step throws, or when the reply has no NeighborAPInfos
     * element, and the handler reads that null as a failed fetch.
     */
    private void postRequest(){
        timerTask.cancel();
        timer.purge();
        HttpResponse response;
        List<WifiNearbyBean> dataList = null;
        try {
            response = HttpPoster.getInstance().doPost(getWifiNearByContent, getWifiNearByAction);
            if (response.getStatusLine().getStatusCode() == ContactsValue.HTTP_RESPONSE_CODE_SUCCESS) {
                WifiNearbyBean wifiNearbyBean = null;
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(new InputStreamReader(response.getEntity().getContent()));
                int eventType = xmlPullParser.getEventType();
                // A NeighborAPInfo start tag opens a new bean, its child tags fill that bean, and
                // the matching end tag appends it to dataList.
                while (XmlPullParser.END_DOCUMENT != eventType) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String name = xmlPullParser.getName();
                            if (name.equals(getWifiNearByResultTag)) {
                                result.setResultCode(xmlPullParser.nextText());
                            }else if(name.equals("NeighborAPInfos")){
                                dataList = new ArrayList<WifiNearbyBean>();
                            }else if(name.equals("NeighborAPInfo")){
                                wifiNearbyBean = new WifiNearbyBean();
                            }else if(name.equals("APNetworkName")){
                                wifiNearbyBean.setName(xmlPullParser.nextText());
                            }else if(name.equals("APChannel")){
                                wifiNearbyBean.setChannel(xmlPullParser.nextText());
                            }else if(name.equals("APRSSI")){
                                // An empty APRSSI leaves the level null, which the adapter shows
                                // as the default text; "-65" is stored as the int -65.
                                String rssi = xmlPullParser.nextText();
                                if(!TextUtils.isEmpty(rssi)){
                                    wifiNearbyBean.setWifiLevel(Integer.parseInt(rssi));
                                }
                            }else if(name.equals("APSecurityType")){
                                wifiNearbyBean.setSecurity(xmlPullParser.nextText());
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if(xmlPullParser.getName().equals("NeighborAPInfo")){
                                dataList.add(wifiNearbyBean);
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }
            }
    } catch (Exception e) {
        e.printStackTrace();
    }
        // The first result uses FIRST_DATA so the dialog is dismissed; later results use
        // LATER_DATA.
        if(firstSign){
        handler.sendMessage(handler.obtainMessage(FIRST_DATA, dataList));
            firstSign = false;
    }else{
        handler.sendMessage(handler.obtainMessage(LATER_DATA, dataList));
    }

}
    /**
     * Initialised with the instance, so it exists before onResume first uses it.
     */
    private Timer timer = new Timer(true);
    /**
     * Posted as the request body, with getWifiNearByAction passed alongside to doPost;
     * getWifiNearByResultTag names the element whose text becomes the result code.
     */
    private String getWifiNearByContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
            "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetNeighborAP xmlns=\"http://purenetworks.com/HNAP1\" />\n" +
            "\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";
    private String getWifiNearByAction = "GetNeighborAP";
    private String getWifiNearByResultTag = "GetNeighborAPResult";

    /**
     * Created on the main thread, so handleMessage runs there and can safely touch the dialog and
     * adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the first reply closes the dialog and reports a null list with a toast; a null
            // list on LATER_DATA is ignored and the old rows stay.
            switch (msg.what) {
                case FIRST_DATA:
                    pd.dismiss();
                    List<WifiNearbyBean> list = (List<WifiNearbyBean>)msg.obj;
                    if(null != list){
                        wifiNearbyAdapter.setList(list);
                        wifiNearbyAdapter.notifyDataSetChanged();
                    }else{
                        Toast.makeText(WifiNearbyActivity.this,R.string.toast_do_failed,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LATER_DATA:
                    List<WifiNearbyBean> list2 = (List<WifiNearbyBean>)msg.obj;
                    if(null != list2){
                        wifiNearbyAdapter.setList(list2);
                        wifiNearbyAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    /**
     * Cancelling the wait leaves the screen rather than showing an empty list; onBackPressed
     * finishes the activity and onDestroy then stops the Timer.
     */
    DialogInterface.OnCancelListener progressDialogCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.e("","onCancel");
            if(null != pd && pd.isShowing()){
                pd.dismiss();
            }
            onBackPressed();
        }
    };
}
