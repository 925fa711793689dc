/*
 * Runs a one-screen Wi-Fi optimization against the gateway over HTTP. OptimizeAsyncTask reads the
 * active radio and its channel and security settings, and compares them with that radio's
 * capabilities in ContactsValue.getWLanRadios. From these it fills optimizationEndParameters with
 * channel 0, the maximum width, the best listed mode and a PSK type with TKIPORAES. Its outcome
 * either ends the screen, asks the user for a key, or starts SetOptimizeAsyncTask, which posts the
 * settings and re-reads the channel to build the summary text. The background tasks and the UI
 * share the result objects, optimizationResult and two end flags, and the Return button appears
 * only once both animationIsEnd and optimizationIsEnd are true.
 */
package com.elnetro.ubee.ubee;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.bean.GetWLanRadios;
import com.elnetro.ubee.ubee.bean.OptimizationEndParameters;
import com.elnetro.ubee.ubee.bean.RadioInfo;
import com.elnetro.ubee.ubee.bean.SecurityInfo;
import com.elnetro.ubee.ubee.config.AppUtils;
import com.elnetro.ubee.ubee.dialog.OptimizationGetKey;
import com.elnetro.ubee.ubee.http.ExecuteHttpRequestAsyncTask;
import com.elnetro.ubee.ubee.http.HttpPoster;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.LogWriteInDiscUtil;
import com.elnetro.ubee.ubee.util.RequestMethodUtil;
import com.elnetro.ubee.ubee.view.AccelerateBallView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Implements the ball listener so that endLeveUp learns when the animation reaches 100 percent.
 * The screen is finished only when that has happened and the optimization has also reported that
 * it is done, in whichever order the two arrive.
 */
public class WifiOptimizeActivity extends Activity implements AccelerateBallView.AccelerateBallUpdateListener {

    /**
     * One object is shared by both settings readers and the set task, so each read overwrites the
     * values of the one before. The decision step reads currentChannel and currentChannelWidth
     * from whatever was stored last.
     */
    private GetWlanRadioSettingsResult getWlanRadioSettingsResult = new GetWlanRadioSettingsResult();
    /**
     * type and encryption start as empty strings. If a reply lacks those tags, the startsWith and
     * equals checks in the decision step see "" instead of null.
     */
    private GetWlanRadioSecurityResult getWlanRadioSecurityResult = new GetWlanRadioSecurityResult();
    /**
     * Radio id taken from the link-speed reply. Every later request is built with it, and it is
     * matched against the radio ids in ContactsValue.getWLanRadios to find the capability entry.
     */
    private String currentRadio;
    /**
     * The settings that SetOptimizeAsyncTask posts. The read task fills everything except, in the
     * NeedKey case, the key, which getKeyFromUser adds before the post.
     */
    private OptimizationEndParameters optimizationEndParameters = new OptimizationEndParameters();
    private Button btn_optimizeWifi;
    private TextView tv_mess_optmizeOptions;
    /**
     * Kept in a field so that the click listener created in getKeyFromUser can reach the dialog's
     * edit text and dismiss it.
     */
    OptimizationGetKey getKeyDialog = null;
    private AccelerateBallView ball = null;
    /**
     * Set only by endLeveUp, when the ball reports 100 percent.
     */
    private boolean animationIsEnd = false;
    /**
     * Set when the optimization path is over: no change needed, failed read, cancel in the key
     * dialog, or the set task finishing.
     */
    private boolean optimizationIsEnd = false;
    /**
     * Text shown under the ball when the screen ends. getCurrentWLanRadioSetting builds it, the
     * read task clears it, and the set task first sets it to status text.
     */
    private String optimizationResult = "";
    /**
     * Channel read before any change is posted. It is printed as the "from" channel in the
     * summary.
     */
    private int oldChannel = 0;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_optimize);


        btn_optimizeWifi = findViewById(R.id.btn_optimizeWifi);
        tv_mess_optmizeOptions = findViewById(R.id.tv_mess_optmizeOptions);

        tv_mess_optmizeOptions.setTextSize(16);

        // Stays disabled until both end flags are set. It then becomes the Return button, and its
        // click only closes the screen.
        btn_optimizeWifi.setEnabled(false);
        btn_optimizeWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        new OptimizeAsyncTask().execute();

        ball = findViewById(R.id.accelerateBall);
        // These settings pick speed, refresh rate and the animation-with-percent style. endLeveUp
        // relies on the reported percent reaching 100.
        ball.setSpeedType(AccelerateBallView.Speed.superFast);
        ball.setRefreshSpeedType(AccelerateBallView.RefreshSpeed.superFast);
        ball.setGalleryType(AccelerateBallView.GalleryType.AnimationAndPercent);
        ball.setAccelerateBallUpdateListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
               finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
    *
    * reads the current radio settings and decides the channel, width, encryption type and so on
    * */
    public class OptimizeAsyncTask extends AsyncTask {
        /**
         * Returns one value of OptimizationJudgeParametersEnd. Any exception along the way,
         * including each "get data error" throw, is caught below and becomes OperationException.
         * The publishProgress values 2000 to 6000 move the ball forward as each step completes.
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            // Runs before the first request in this task.
            AppUtils.getInstance().setHost(WifiOptimizeActivity.this);

            OptimizationJudgeParametersEnd optimizationJudgeParametersEnd;
            try {
                publishProgress(2000);
                // Null when the link-speed reply is not HTTP 200 or has no RadioID tag. With a
                // non-empty radio map the equals call in the loop then throws, and the task ends
                // as OperationException.
                currentRadio = getCurrentRadio();
                publishProgress(3000);
                // This has to run before the next call. It is the only place that saves the
                // channel as it was before any change (into oldChannel), and the
                // summary that getCurrentWLanRadioSetting builds reports that saved value as the
                // "from" channel.
                getCurrentWLanRadioSetting_old();
                // This sends the same settings query again into the same shared result object, so
                // its values replace those from the previous call. The summary text it writes is
                // cleared, since nothing has been changed yet.
                getCurrentWLanRadioSetting();
                optimizationResult = "";
                publishProgress(4000);
                // Fills type, encryption and key, which both the no-change test and the security
                // replacement below read.
                getWLanRadioSecurity();
                publishProgress(5000);
                int channel = getWlanRadioSettingsResult.currentChannel;
                RadioInfo radioInfo = null;
                // Scans every capability entry and keeps the one whose radio id equals
                // currentRadio. If several match, the last one visited wins.
                Set<Integer> keySet = ContactsValue.getWLanRadios.getRadioInfos().keySet();
                System.out.println("1. value =" + keySet);
                for (Integer key : keySet) {
                    RadioInfo temp = ContactsValue.getWLanRadios.getRadioInfos().get(key);
                    if (currentRadio.equals(temp.getRadioId())) {
                        radioInfo = temp;
                    }
                }
                // Without a matching capability entry there is no maximum width, mode list or
                // security list to judge against, so the task ends as OperationException.
                if (radioInfo == null) {
                    throw new Exception("get data error");
                }
                // auto channel, maximum width and non-WEP AES/TKIPORAES need no change
                if ((getWlanRadioSettingsResult.currentChannel == 0)
                        && (getWlanRadioSettingsResult.currentChannelWidth == radioInfo.getMaxChannelWidth())
                        && (!getWlanRadioSecurityResult.type.startsWith("WEP"))
                        && ("AES".equals(getWlanRadioSecurityResult.encryption) || "TKIPORAES".equals(getWlanRadioSecurityResult.encryption))
                        ) {
                    optimizationJudgeParametersEnd = OptimizationJudgeParametersEnd.DoNothing;
                } else {
                    // In the change branch the target is always automatic channel 0 and the
                    // radio's maximum width, whatever the current values are.
                    optimizationEndParameters.radioId = currentRadio;
                    optimizationEndParameters.channel = 0;
                    optimizationEndParameters.channelWidth = radioInfo.getMaxChannelWidth();
                    // The mode is the first listed match in preference order: 802.11bgn over
                    // 802.11bg for the towPointerFourGKey band, 802.11ac over 802.11an for the
                    // fiveGKey band. An empty or null list, neither mode, or any other band
                    // throws.
                    if (radioInfo.getFrequency() == GetWLanRadios.towPointerFourGKey) {
                        List<String> streams = radioInfo.getSupportModes();
                        if (streams != null && streams.size() > 0) {
                            if (streams.contains("802.11bgn")) {
                                optimizationEndParameters.wifiMode = "802.11bgn";
                            } else if (streams.contains("802.11bg")) {
                                optimizationEndParameters.wifiMode = "802.11bg";
                            } else {
                                throw new Exception("get data error");
                            }
                        } else {
                            throw new Exception("get data error");
                        }
                    } else if (radioInfo.getFrequency() == GetWLanRadios.fiveGKey) {
                        List<String> streams = radioInfo.getSupportModes();
                        if (streams != null && streams.size() > 0) {
                            if (streams.contains("802.11ac")) {
                                optimizationEndParameters.wifiMode = "802.11ac";
                            } else if (streams.contains("802.11an")) {
                                optimizationEndParameters.wifiMode = "802.11an";
                            } else {
                                throw new Exception("get data error");
                            }
                        } else {
                            throw new Exception("get data error");
                        }
                    } else {
                        throw new Exception("get data error");
                    }
                    if (getWlanRadioSecurityResult.type == null && "".equals(getWlanRadioSecurityResult.type)
                            && getWlanRadioSecurityResult.encryption == null && "".equals(getWlanRadioSecurityResult.encryption)) {
                        throw new Exception("get data error");
                    }
                    // The current security type and encryption are kept unless the test below
                    // replaces them.
                    optimizationEndParameters.securityType = getWlanRadioSecurityResult.type;
                    optimizationEndParameters.encryption = getWlanRadioSecurityResult.encryption;
                    // && binds tighter than ||, so this reads as: WEP type, or encryption that is
                    // neither AES nor TKIPORAES. Example: WPA-PSK with TKIP is replaced, WPA2-PSK
                    // with AES is kept, and any WEP type is replaced.
                    if (getWlanRadioSecurityResult.type.startsWith("WEP")||!"AES".equals(getWlanRadioSecurityResult.encryption)&&!"TKIPORAES".equals(getWlanRadioSecurityResult.encryption)) {
                        // A replacement always uses TKIPORAES, and the type is chosen from the
                        // security types this radio lists.
                        optimizationEndParameters.encryption = "TKIPORAES";
                        List<SecurityInfo> infos = radioInfo.getSecurityInfos();
                        if(infos != null && infos.size()>0){
                            int index = -1;
                            // WPA2-PSK stops the scan at once with index 0. WPA-PSK only sets
                            // index 1 and the scan goes on, so WPA2-PSK wins if it appears
                            // anywhere. Example: [WPA-PSK, WPA2-PSK] gives WPA2-PSK, [WPA-PSK]
                            // gives WPA-PSK, and a list with neither leaves -1 and throws.
                            for(SecurityInfo securityInfo:infos){
                                if("WPA2-PSK".equals(securityInfo.getSecurityType())){
                                    index = 0;
                                    break;
                                }else  if("WPA-PSK".equals(securityInfo.getSecurityType())){
                                    index = 1;
                                }
                            }
                            if(index == -1){
                                throw new Exception("get data error");
                            }else if(index == 0){
                                optimizationEndParameters.securityType = "WPA2-PSK";
                            }else if(index ==1){
                                optimizationEndParameters.securityType = "WPA-PSK";
                            }else{
                                throw new Exception("get data error");
                            }
                        }else{
                            throw new Exception("get data error");
                        }
                    }
                    publishProgress(6000);
                    // A non-empty key read from the router is reused, so the post can go ahead.
                    // Otherwise the user must type one first.
                    if(getWlanRadioSecurityResult.key!=null&&!"".equals(getWlanRadioSecurityResult.key)){
                        optimizationEndParameters.key = getWlanRadioSecurityResult.key;
                        optimizationJudgeParametersEnd = OptimizationJudgeParametersEnd.GoOptimization;
                    }else{
                        optimizationJudgeParametersEnd = OptimizationJudgeParametersEnd.NeedKey;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                optimizationJudgeParametersEnd = OptimizationJudgeParametersEnd.OperationException;
            }
            return optimizationJudgeParametersEnd;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            ball.setTotalLevel((int) values[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            OptimizationJudgeParametersEnd optimizationJudgeParametersEnd;
            if (o != null && o instanceof OptimizationJudgeParametersEnd) {
                optimizationJudgeParametersEnd = (OptimizationJudgeParametersEnd) o;
            } else {
                optimizationJudgeParametersEnd = OptimizationJudgeParametersEnd.OperationException;
            }
            Log.e("optimization parameter:"+optimizationJudgeParametersEnd.toString(),""+optimizationEndParameters.toString());
            switch (optimizationJudgeParametersEnd) {
                case DoNothing:
                    // DoNothing and OperationException end the optimization here and drive the
                    // ball to its maximum, so endLeveUp shows the result. For DoNothing the
                    // summary was cleared after the reads, so the shown text is empty.
                    optimizationIsEnd = true;
                    ball.setTotalLevel(AccelerateBallView.MAX_LEVEL);
                    Toast.makeText(WifiOptimizeActivity.this, "Parameters is all good", Toast.LENGTH_SHORT).show();
                    break;
                case GoOptimization:
                    // The level of 8000 keeps the ball short of its end while the post runs. The
                    // set task later sets optimizationIsEnd and finishes the ball.
                    ball.setTotalLevel(8000);
                    Toast.makeText(WifiOptimizeActivity.this,"Please wait for 15 seconds ",Toast.LENGTH_SHORT).show();
                    new SetOptimizeAsyncTask().execute();
                    break;
                case NeedKey:
                    // The dialog's buttons decide whether the set task runs at all.
                    getKeyFromUser();
                    break;
                case OperationException:
                    optimizationIsEnd = true;
                    ball.setTotalLevel(AccelerateBallView.MAX_LEVEL);
                    Toast.makeText(WifiOptimizeActivity.this, "exception,please try again.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * tv_no ends the optimization without sending anything. tv_yes accepts a trimmed key of at
     * least 8 characters, stores it and starts the set task. A shorter key only shows a toast and
     * leaves the dialog open for another try. Example: "  abc1234 " trims to 7 characters and is
     * refused.
     */
    private void getKeyFromUser() {
        getKeyDialog = new OptimizationGetKey(WifiOptimizeActivity.this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.tv_no:
                                optimizationIsEnd = true;
                                Toast.makeText(WifiOptimizeActivity.this, "You have to cancel the operation optimization", Toast.LENGTH_SHORT).show();
                                getKeyDialog.dismiss();
                                ball.setTotalLevel(AccelerateBallView.MAX_LEVEL);
                                break;
                            case R.id.tv_yes:
                                final EditText contentEt = getKeyDialog.findViewById(R.id.et_upsp_content);
                                String content = contentEt.getText().toString().trim();
                                if (TextUtils.isEmpty(content) || content.length() < 8) {
                                    Toast.makeText(WifiOptimizeActivity.this, R.string.toast_key_input, Toast.LENGTH_SHORT).show();
                                } else {
                                    getKeyDialog.dismiss();
                                    optimizationEndParameters.key = content;

                                    Log.e("optimization parameter:" , "" + optimizationEndParameters.toString());
                                    ball.setTotalLevel(8000);
                                    new SetOptimizeAsyncTask().execute();
                                }
                                break;
                        }
                    }
                }, getString(R.string.key_im), "".trim());
        getKeyDialog.show();
    }

    /**
     * Posts optimizationEndParameters, then re-reads the radio settings so that optimizationResult
     * holds the summary with the new channel. The text stays "failed" unless a later settings read
     * reaches a CurrentChannel tag or the status is not 200. Its onPostExecute is the only place
     * that sets optimizationIsEnd after a post.
     */
    public class SetOptimizeAsyncTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            optimizationResult = "failed";
            try {
                // The request body is built twice, once to send and once for the disk log. The
                // file name returned by the log call links the logged response below to this
                // request.
                HttpResponse response = HttpPoster.getInstance().doPost(RequestMethodUtil.getSetWiFiOptimizationContent(optimizationEndParameters), RequestMethodUtil.setWiFiOptimizationAction);
                String fileName = LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.request, RequestMethodUtil.getSetWiFiOptimizationContent(optimizationEndParameters), RequestMethodUtil.setWiFiOptimizationAction, null);

                // Only a 200 reply is parsed. Any other status leaves "error" as the shown result.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    String responseStr = EntityUtils.toString(response.getEntity());
                    LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.response, responseStr, RequestMethodUtil.setWiFiOptimizationAction, fileName);
                    InputStream responseStream = new ByteArrayInputStream(responseStr.getBytes());
                    XmlPullParser responseXml = Xml.newPullParser();
                    responseXml.setInput(new InputStreamReader(responseStream));
                    int eventCode = responseXml.getEventType();
                    while (eventCode != XmlPullParser.END_DOCUMENT) {
                        switch (eventCode) {
                            case XmlPullParser.START_TAG:
                                String tag = responseXml.getName();
                                // The tag's text is not read. Finding the tag is enough to start a
                                // fresh settings read, whose CurrentChannel gives the "to" channel
                                // in the summary.
                                if (tag.equals("SetWiFiOptimizationResult")) {
                                    getWlanRadioSettingsResult.resultCode = "";
                                    getCurrentWLanRadioSetting();
                                }
                                break;
                        }

                        eventCode = responseXml.next();
                    }
                } else {
                    Log.e(" ", "getStatusCode:" + response.getStatusLine().getStatusCode());
                    optimizationResult = "error";

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the post or the parse leads to a 15-second wait and then one
                // more settings read. If that read reaches CurrentChannel the summary replaces
                // "failed". If it throws too, the time-out text is shown.
                SystemClock.sleep(15000);
                Log.e("opt_exception issue ","SetWifiOptimizationException:" + e.toString());
                try {
                    getCurrentWLanRadioSetting();
                    Log.e("CurrentChannel2222","getWLanRadioSetting"+getWlanRadioSettingsResult.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    optimizationResult = "Time Out ,Please try again.";
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            optimizationIsEnd = true;
            if (animationIsEnd && optimizationIsEnd) {
                btn_optimizeWifi.setBackgroundResource(R.drawable.bt);
                btn_optimizeWifi.setEnabled(true);
                btn_optimizeWifi.setText(R.string.btn_txt_return);
                tv_mess_optmizeOptions.setTextSize(16);
                tv_mess_optmizeOptions.setText(optimizationResult);
            } else {
                ball.setTotalLevel(AccelerateBallView.MAX_LEVEL);
            }

        }

        @Override
        protected void onProgressUpdate(Object[] values) {
        }
    }

    private void sendRestartRequest() {
    }

    /**
     * Hands the body, action and result tag to ExecuteHttpRequestAsyncTask with callbacks that do
     * nothing. executePost gets true only while the activity is not finishing.
     */
    public void sendAboutWLanRadioSettingRequest(String conten,
                                                 String action,
                                                 String resultCodeTag,
                                                 Dialog dialog) {
        Log.e("", "action:" + action);
        new ExecuteHttpRequestAsyncTask(WifiOptimizeActivity.this,
                                                    conten, new ExecuteHttpRequestAsyncTask.ExecuteHttpRequestCallback() {
            @Override
            public void onPostExecute(Object result, String action) {
            }

            @Override
            public void onProgressUpdate(Object... values) {
            }
        }, action, resultCodeTag).executePost(!isFinishing());
    }

    /**
     * Posts on the calling thread and feeds the reply stream straight to a pull parser, without
     * reading it into a string first. A non-200 status returns quietly and leaves result
     * unchanged.
     */
    public void sendRequest(final String conten, final String action,
                            final String resultCodeTag, final OptimizeResult result, ReadXml readXml) throws Exception {
        HttpPoster httpPoster = HttpPoster.getInstance();
        HttpResponse response = httpPoster.doPost(conten, action);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return;
        }
        XmlPullParser pullParser = Xml.newPullParser();
        InputStream is = response.getEntity().getContent();
        pullParser.setInput(new InputStreamReader(is));
        int eventCode = pullParser.getEventType();
        while (eventCode != XmlPullParser.END_DOCUMENT) {
            switch (eventCode) {
                case XmlPullParser.START_TAG:
                    String tag = pullParser.getName();
                    // Example: with resultCodeTag "X", the element <X>OK</X> sets resultCode to
                    // "OK". nextText moves the parser to the end tag, so readXml never sees that
                    // element. Every other start tag goes to readXml when one is given.
                    if (tag.equals(resultCodeTag)) {
                        result.resultCode = pullParser.nextText();
                    } else if (readXml != null) {
                        readXml.readXml(tag, pullParser);
                    }
                    break;
            }
            eventCode = pullParser.next();
        }
    }

    /**
     * Posts the link-speed query and returns the text of the last RadioID tag. A
     * GetDeviceLinkSpeedResult whose text is not the success string throws. Unlike the other
     * readers, tag names are matched ignoring case. A non-200 reply returns null without an error.
     */
    private String getCurrentRadio() throws Exception {
        String radioId = null;
        HttpResponse resultResponse = HttpPoster.getInstance().doPost(RequestMethodUtil.getLinkSpeedContent(), RequestMethodUtil.getLinkSpeedAction);
        String fileName = LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.request, RequestMethodUtil.getLinkSpeedContent(), RequestMethodUtil.getLinkSpeedAction, null);
        if (resultResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String xmlResult = EntityUtils.toString(resultResponse.getEntity());
            LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.response, xmlResult, RequestMethodUtil.getLinkSpeedAction, fileName);
            InputStream mInputStream = new ByteArrayInputStream(xmlResult.getBytes());
            XmlPullParser mParser = Xml.newPullParser();
            mParser.setInput(new InputStreamReader(mInputStream));

            int eventCode = mParser.getEventType();

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:

                        String tagName = mParser.getName();
                        if (tagName.equalsIgnoreCase("GetDeviceLinkSpeedResult")) {

                            if (getString(R.string.resultCode_success).equals(mParser.nextText())) {
                            } else {
                                throw new Exception("get link speed response not ok");
                            }
                        } else if (tagName.equalsIgnoreCase("LinkSpeed")) {
                        } else if (tagName.equalsIgnoreCase("RadioID")) {
                            radioId = mParser.nextText();
                        }
                        break;
                }
                eventCode = mParser.next();
            }
        }
        return radioId;
    }

    /**
     * Reads the settings of currentRadio into the shared object. When it reaches CurrentChannel it
     * also rebuilds optimizationResult from oldChannel, the channel just read and the chosen
     * securityType. A result tag without the success string throws before any later tag is read. A
     * non-200 reply changes nothing but resultCode.
     */
    private void getCurrentWLanRadioSetting() throws Exception {
        getWlanRadioSettingsResult.resultCode = "ERROR";
        getWlanRadioSettingsResult.resultCode =" ";
        HttpResponse resultResponse = HttpPoster.getInstance().doPost(RequestMethodUtil.getWLanRadioSettingsContent(currentRadio), RequestMethodUtil.getWLanRadioSettingsAction);
        String fileName = LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.request, RequestMethodUtil.getWLanRadioSettingsContent(currentRadio), RequestMethodUtil.getWLanRadioSettingsAction,null);
        if (resultResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String xmlResult = EntityUtils.toString(resultResponse.getEntity());
            LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.response, xmlResult ,RequestMethodUtil.getWLanRadioSettingsAction,fileName);
            InputStream mInputStream = new ByteArrayInputStream(xmlResult.getBytes());
            XmlPullParser mParser = Xml.newPullParser();
            mParser.setInput(new InputStreamReader(mInputStream));
            int eventCode = mParser.getEventType();

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:

                        String tagName = mParser.getName();
                        if (tagName.equals("GetWLanRadioSettingsResult")) {

                            String responseState = mParser.nextText();
                            if (!getString(R.string.resultCode_success).equals(responseState)) {
                                throw new Exception("get current channl and width response not ok");
                            }
                            getWlanRadioSettingsResult.resultCode = responseState;
                        } else if (tagName.equals("Enabled")) {

                            getWlanRadioSettingsResult.enabled = Boolean.parseBoolean(mParser.nextText());
                        } else if (tagName.equals("Mode")) {

                            getWlanRadioSettingsResult.mode = mParser.nextText();
                        } else if (tagName.equals("MacAddress")) {

                            getWlanRadioSettingsResult.macAddress = mParser.nextText();
                        } else if (tagName.equals("SSID")) {
                            getWlanRadioSettingsResult.ssid = mParser.nextText();
                        } else if (tagName.equals("SSIDBroadcast")) {
                            getWlanRadioSettingsResult.ssidBroadcast = Boolean.parseBoolean(mParser.nextText());
                        } else if (tagName.equals("CurrentChannelWidth")) {
                            // parseInt throws on non-numeric text, and the callers treat that the
                            // same as any other failed read.
                            getWlanRadioSettingsResult.currentChannelWidth = Integer.parseInt(mParser.nextText());
                        } else if (tagName.equals("CurrentChannel")) {
                            getWlanRadioSettingsResult.currentChannel = 0;
                            getWlanRadioSettingsResult.currentChannel = Integer.parseInt(mParser.nextText());
                            Log.e("New CurrentChannel","getWLanRadioSetting======"+getWlanRadioSettingsResult.currentChannel);
                            // Example: oldChannel 6, a reply channel of 11 and securityType
                            // WPA2-PSK give three lines: "1. Run Auto-Channel-Selection", "2.
                            // Current Channel 6 Change To 11", "3. Change Security to WPA2-PSK".
                            optimizationResult = "1. Run Auto-Channel-Selection\n2. Current Channel "+ oldChannel +" Change To " + getWlanRadioSettingsResult.currentChannel +
                            "\n3. Change Security to "+optimizationEndParameters.securityType+"\n";

                        }
                        break;
                }
                eventCode = mParser.next();
            }
        }
        Log.e("opt-debug", "getWLanRadioSetting"+getWlanRadioSettingsResult.toString());
    }


    /**
     * Sends the same request and parses it the same way as getCurrentWLanRadioSetting. The one
     * difference is that CurrentChannel is saved into oldChannel and no summary text is written.
     */
    private void getCurrentWLanRadioSetting_old() throws Exception {
        getWlanRadioSettingsResult.resultCode = "ERROR";
        getWlanRadioSettingsResult.resultCode =" ";
        HttpResponse resultResponse = HttpPoster.getInstance().doPost(RequestMethodUtil.getWLanRadioSettingsContent(currentRadio), RequestMethodUtil.getWLanRadioSettingsAction);
        String fileName = LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.request, RequestMethodUtil.getWLanRadioSettingsContent(currentRadio), RequestMethodUtil.getWLanRadioSettingsAction,null);
        if (resultResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String xmlResult = EntityUtils.toString(resultResponse.getEntity());
            LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.response, xmlResult , RequestMethodUtil.getWLanRadioSettingsAction,fileName);
            InputStream mInputStream = new ByteArrayInputStream(xmlResult.getBytes());
            XmlPullParser mParser = Xml.newPullParser();
            mParser.setInput(new InputStreamReader(mInputStream));
            int eventCode = mParser.getEventType();

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:

                        String tagName = mParser.getName();
                        if (tagName.equals("GetWLanRadioSettingsResult")) {

                            String responseState = mParser.nextText();
                            if (!getString(R.string.resultCode_success).equals(responseState)) {
                                throw new Exception("get current channl and width response not ok");
                            }
                            getWlanRadioSettingsResult.resultCode = responseState;
                        } else if (tagName.equals("Enabled")) {

                            getWlanRadioSettingsResult.enabled = Boolean.parseBoolean(mParser.nextText());
                        } else if (tagName.equals("Mode")) {

                            getWlanRadioSettingsResult.mode = mParser.nextText();
                        } else if (tagName.equals("MacAddress")) {

                            getWlanRadioSettingsResult.macAddress = mParser.nextText();
                        } else if (tagName.equals("SSID")) {
                            getWlanRadioSettingsResult.ssid = mParser.nextText();
                        } else if (tagName.equals("SSIDBroadcast")) {
                            getWlanRadioSettingsResult.ssidBroadcast = Boolean.parseBoolean(mParser.nextText());
                        } else if (tagName.equals("CurrentChannelWidth")) {
                            getWlanRadioSettingsResult.currentChannelWidth = Integer.parseInt(mParser.nextText());
                        } else if (tagName.equals("CurrentChannel")) {
                            getWlanRadioSettingsResult.currentChannel = 0;
                            getWlanRadioSettingsResult.currentChannel = Integer.parseInt(mParser.nextText());
                            oldChannel = getWlanRadioSettingsResult.currentChannel;
                        }
                        break;
                }
                eventCode = mParser.next();
            }
        }
        Log.e("", "getWLanRadioSetting"+getWlanRadioSettingsResult.toString());
    }

    /**
     * Reads the security settings of currentRadio. resultCode starts as "ERROR" and becomes the
     * success string only when the result tag carries it; any other value throws. Fields whose
     * tags are absent keep their earlier values, including the empty-string defaults.
     */
    private void getWLanRadioSecurity() throws Exception {
        getWlanRadioSecurityResult.resultCode = "ERROR";
        HttpResponse resultResponse = HttpPoster.getInstance().doPost(RequestMethodUtil.getWLanRadioSecurityContent(currentRadio), RequestMethodUtil.getWLanRadioSecurityAction);
        String fileName = LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.request, RequestMethodUtil.getWLanRadioSecurityContent(currentRadio), RequestMethodUtil.getWLanRadioSecurityAction,null);
        if (resultResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            String xmlResult = EntityUtils.toString(resultResponse.getEntity());
            LogWriteInDiscUtil.e(null, LogWriteInDiscUtil.ActionType.response, xmlResult ,RequestMethodUtil.getWLanRadioSecurityAction,fileName);
            InputStream mInputStream = new ByteArrayInputStream(xmlResult.getBytes());
            XmlPullParser mParser = Xml.newPullParser();
            mParser.setInput(new InputStreamReader(mInputStream));
            int eventCode = mParser.getEventType();

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:

                        String tagName = mParser.getName();
                        if (tagName.equals("GetWLanRadioSecurityResult")) {

                            String responseState = mParser.nextText();
                            if (!getString(R.string.resultCode_success).equals(responseState)) {
                                throw new Exception("get radio security response not ok");
                            }
                            getWlanRadioSecurityResult.resultCode = responseState;
                        } else if (tagName.equals("Enabled")) {

                            getWlanRadioSecurityResult.enable = Boolean.parseBoolean(mParser.nextText());
                        } else if (tagName.equals("Type")) {

                            getWlanRadioSecurityResult.type = mParser.nextText();
                        } else if (tagName.equals("Encryption")) {

                            getWlanRadioSecurityResult.encryption = mParser.nextText();
                        } else if (tagName.equals("Key")) {
                            getWlanRadioSecurityResult.key = mParser.nextText();
                        } else if (tagName.equals("KeyRenewal")) {
                            // KeyRenewal must parse as an integer. Other text throws, and the read
                            // task then ends as OperationException.
                            getWlanRadioSecurityResult.keyRenewal = Integer.parseInt(mParser.nextText());
                        }
                        break;
                }
                eventCode = mParser.next();
            }
        }
        // the key and radius secrets are left out of the log
        Log.e("getWLanRadioSecurity", "getWLanRadioSecurity resultCode=" + getWlanRadioSecurityResult.resultCode
                + ", type=" + getWlanRadioSecurityResult.type + ", encryption=" + getWlanRadioSecurityResult.encryption);
    }

    /**
     * Mutable holder shared by the background readers and the decision step. A reply that lacks a
     * tag leaves that field at the last value read.
     */
    public class GetWlanRadioSettingsResult {
        public String resultCode;
        public boolean enabled;
        public String mode = "";
        public String macAddress = "";
        public String ssid = "";
        public boolean ssidBroadcast;
        public int currentChannelWidth;
        public String radioId;
        public int currentChannel;

        @Override
        public String toString() {
            return "GetWlanRadioSettingsResult{" +
                    "resultCode='" + resultCode + '\'' +
                    ", enabled=" + enabled +
                    ", mode='" + mode + '\'' +
                    ", macAddress='" + macAddress + '\'' +
                    ", ssid='" + ssid + '\'' +
                    ", ssidBroadcast=" + ssidBroadcast +
                    ", currentChannelWidth=" + currentChannelWidth +
                    ", radioId='" + radioId + '\'' +
                    ", currentChannel=" + currentChannel +
                    '}';
        }
    }


    /**
     * getWLanRadioSecurity fills resultCode, enable, type, encryption, key and keyRenewal. The
     * other fields keep their defaults in this activity.
     */
    public class GetWlanRadioSecurityResult {
        public String resultCode;
        public String type = "";
        public String encryption = "";
        public String key = "";
        public String radiusIP1 = "";
        public String radiusSecret1 = "";
        public String radiusIP2 = "";
        public String radiusSecret2 = "";
        public String radioId = "";
        public int keyRenewal;
        public int radiusPort1;
        public int radiusPort2;
        public boolean enable;

        @Override
        public String toString() {
            return "GetWlanRadioSecurityResult{" +
                    "resultCode='" + resultCode + '\'' +
                    ", type='" + type + '\'' +
                    ", encryption='" + encryption + '\'' +
                    ", key='" + key + '\'' +
                    ", radiusIP1='" + radiusIP1 + '\'' +
                    ", radiusSecret1='" + radiusSecret1 + '\'' +
                    ", radiusIP2='" + radiusIP2 + '\'' +
                    ", radiusSecret2='" + radiusSecret2 + '\'' +
                    ", radioId='" + radioId + '\'' +
                    ", keyRenewal=" + keyRenewal +
                    ", radiusPort1=" + radiusPort1 +
                    ", radiusPort2=" + radiusPort2 +
                    ", enable=" + enable +
                    '}';
        }
    }

    /**
     * Callback for sendRequest. It receives every start tag except the result-code tag, with the
     * parser still on that tag, so it may call nextText to read the element's text.
     */
    public interface ReadXml {
        void readXml(String tag, XmlPullParser pullParser) throws Exception;
    }

    /**
     * sendRequest fills this holder with the text of the result-code tag. It is left unchanged on
     * a non-200 reply or when the tag is absent.
     */
    public class OptimizeResult {
        public String resultCode;
    }


    @Override
    public void updateLeveUp(int level) {

    }

    @Override
    public void endLeveUp(int percent) {
        // A percent of 100 marks the end of the ball animation. The result is shown only when the
        // optimization flag is also set. Every path that sets that flag also drives the ball to
        // 10000, so one of the two callbacks always ends the screen.
        if (percent == 100) {
            animationIsEnd = true;
            // Same finishing steps as SetOptimizeAsyncTask.onPostExecute, so whichever of the two
            // runs last shows the Return button and optimizationResult.
            if (animationIsEnd && optimizationIsEnd) {
                btn_optimizeWifi.setBackgroundResource(R.drawable.bt);
                btn_optimizeWifi.setEnabled(true);
                btn_optimizeWifi.setText(R.string.btn_txt_return);
                tv_mess_optmizeOptions.setTextSize(16);
                tv_mess_optmizeOptions.setText(optimizationResult);
            }
        }
    }

    /**
     * Outcome of the read task. DoNothing means the settings already fit, NeedKey means a change
     * is needed but no key was read, GoOptimization means a change is ready to post, and
     * OperationException covers any failed read or check.
     */
    enum OptimizationJudgeParametersEnd{
        DoNothing,
        NeedKey,
        GoOptimization,
        OperationException
    }
}
