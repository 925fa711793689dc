/*
 * Runs a one-shot Wi-Fi diagnosis when the screen opens, then shows a message and a follow-up
 * button for the outcome. onCreate starts CheckWifiAsyncTask, whose onPreExecute spins two images.
 * Its doInBackground checks that Wi-Fi is on, then posts XML requests through HttpPoster in order:
 * link speed, radio settings, channel interference and channel capacity, stopping early when the
 * speed or signal already decides the outcome. The link-speed reply fills the radioId field and
 * the radio-settings reply fills resultCurrentChannelAndWidth; the later requests and parsers read
 * both. onPostExecute stops the animation, shows the message and rebinds the button.
 */
package com.elnetro.ubee.ubee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.http.HttpPoster;
import com.elnetro.ubee.ubee.util.LogWriteInDiscUtil;
import com.elnetro.ubee.ubee.util.LogWriteInDiscUtil.ActionType;
import com.elnetro.ubee.ubee.util.RequestMethodUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class CheckWifiActivity extends Activity {

    private ImageView handView;
    private ImageView pointView;
    private TextView tv_mess_problem;
    private Button btn_ckwifi;
    
    /**
     * Filled by getCurrentChannelAndWidth and read by both channel parsers to pick the matching
     * info block; -1 in either field means no value was found.
     */
    private CurrentChannelAndWidth resultCurrentChannelAndWidth=new CurrentChannelAndWidth();//获取当前通道、频宽 方法中使用
    /**
     * Set only as a side effect of getLinkSpeed when its reply has a RadioID element; the three
     * radio-specific requests embed it, and doInBackground throws while it is still null.
     */
    private String radioId=null;
    
    /**
     * Shows each received message's what value as a link-speed toast on the main thread.
     */
    Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		Toast.makeText(CheckWifiActivity.this, "linkSpeed:" + msg.what, Toast.LENGTH_SHORT).show();
    	}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_wifi);
		
		tv_mess_problem = findViewById(R.id.tv_mess_problem);
		btn_ckwifi = findViewById(R.id.btn_ckwifi);
		// This listener stays in place for the four optimize outcomes, because onPostExecute
		// replaces it only for the return outcomes; a click opens WifiOptimizeActivity with
		// optimizeCount set to yes and closes this screen.
		btn_ckwifi.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				btn_ckwifi.setBackgroundResource(R.drawable.disable_btnbg);//按钮不可用背景
				startActivity(new Intent(CheckWifiActivity.this, WifiOptimizeActivity.class).putExtra("optimizeCount", "yes"));
				finish();
			}
		});
		
		handView = findViewById(R.id.handView);
		pointView = findViewById(R.id.pointView);
		// The views must be found before execute, because execute runs onPreExecute synchronously
		// on this thread and it starts animations on handView and pointView.
		new CheckWifiAsyncTask().execute();
	}

	// 捕获返回键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果是返回键，那么就执行finish方法，关闭当前窗口
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// super still runs after finish, so the default back-key handling also applies.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}    

    // 检查WIFI状态
    private class CheckWifiAsyncTask extends
            AsyncTask<Object, Void, Object> {
    	
        @Override
        protected Object doInBackground(Object[] params) {
            // Defaults to STATUS_FAILED; any exception below, such as a non-success result code or
            // an unparsable number in a reply, lands in the catch and also yields STATUS_FAILED
            // with the failed message.
            CheckResult result = new CheckResult();
            result.resultMessageCode = CheckResultCode.STATUS_FAILED;
            try {                
                // If Wi-Fi is off, no request is sent and the outcome is STATUS_CLOSE.
                WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                if (!wifiMgr.isWifiEnabled()) {
                	result.resultMessageCode=CheckResultCode.STATUS_CLOSE;
                	result.titleMessage=getString(R.string.message_failed);
                }else {
                	// Also sets radioId. If the HTTP status is not 200, the speed stays 0.0 and
                	// the slow branch runs: with a weak signal the outcome is STATUS_R0, otherwise
                	// radioId is still null and the throw below gives STATUS_FAILED.
                	LinkSpeedResult linkSpeedResult = getLinkSpeed();

                    result.resultCode = -1;
                    // Speed buckets after the division by 1000: 60 or less runs the signal and
                    // channel checks, above 60 up to 108 gives STATUS_S2, above 108 gives
                    // STATUS_S3; for example, a reported 72000 becomes 72.0 and gives S2.
                    if (linkSpeedResult.linkSpeed <= 60) {
                    	//R0
                        if (isR0()) {
                        	result.resultMessageCode=CheckResultCode.STATUS_R0;
                            result.titleMessage=getString(R.string.message_result_R0);
                        } else {
                        	if (radioId==null) {
								throw new Exception("no RadioId");
							}
                        	// Must run before the two channel checks, because both parsers compare
                        	// each Channel and Bandwidth entry against the values stored here.
                        	getCurrentChannelAndWidth();//获取当前通道、频宽                        	
                            // The two checks give four outcomes: interference and capacity true
                            // gives R0I0_A0, interference only gives R0I0A0, capacity only gives
                            // R0_I0_A0, neither gives R0_I0A0. getChannelCapacity is posted
                            // exactly once on either branch.
                            if (getChannelInterference()) {
                                if (getChannelCapacity()) {
                                    result.resultMessageCode = CheckResultCode.STATUS_R0I0_A0;
                                    result.titleMessage=getString(R.string.message_result_R0I0_A0);
                                } else {
                                    result.resultMessageCode = CheckResultCode.STATUS_R0I0A0;
                                    result.titleMessage=getString(R.string.message_result_R0I0A0);
                                }
                            } else {
                                if (getChannelCapacity()) {
                                    result.resultMessageCode = CheckResultCode.STATUS_R0_I0_A0;
                                    result.titleMessage=getString(R.string.message_result_R0_I0_A0);
                                } else {
                                    result.resultMessageCode = CheckResultCode.STATUS_R0_I0A0;
                                    result.titleMessage=getString(R.string.message_result_R0_I0A0);
                                }

                            }
                        }
                    } else {
                        if (linkSpeedResult.linkSpeed <= 108) {
                            result.resultMessageCode = CheckResultCode.STATUS_S2;
                            result.titleMessage=getString(R.string.message_result_S2);
                        } else {
                            result.resultMessageCode = CheckResultCode.STATUS_S3;
                            result.titleMessage=getString(R.string.message_result_S3);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.resultMessageCode = CheckResultCode.STATUS_FAILED;
                result.titleMessage=getString(R.string.message_failed);
            }
            return result;
        }

        /**
         * True when the RSSI magnitude exceeds 80; for example, an RSSI of -85 gives 85 and
         * counts, while -70 does not. A null WifiInfo gives false.
         */
        private boolean isR0() {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            return wifiInfo != null
                    && Math.abs(wifiInfo.getRssi()) > 80;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);     
            CheckResult checkResult=(CheckResult)result;
            btn_ckwifi.setEnabled(true);//可以点击按钮
            // Failed, closed, R0, S2 and S3 outcomes relabel the button and make it only close the
            // screen; the four optimize outcomes just relabel it and keep the listener set in
            // onCreate.
            switch (checkResult.resultMessageCode) {
			case CheckResultCode.STATUS_FAILED:
				btn_ckwifi.setText(R.string.btn_txt_return);
				btn_ckwifi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			case CheckResultCode.STATUS_CLOSE:
				btn_ckwifi.setText(R.string.btn_txt_return);
				btn_ckwifi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			case CheckResultCode.STATUS_R0:
				btn_ckwifi.setText(R.string.btn_txt_return);
				btn_ckwifi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			case CheckResultCode.STATUS_S2:
				btn_ckwifi.setText(R.string.btn_txt_return);
				btn_ckwifi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			case CheckResultCode.STATUS_S3:
				btn_ckwifi.setText(R.string.btn_txt_return);
				btn_ckwifi.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				break;
			case CheckResultCode.STATUS_R0I0A0:
				btn_ckwifi.setText(R.string.btn_text_optimize);
				break;
			case CheckResultCode.STATUS_R0I0_A0:
				btn_ckwifi.setText(R.string.btn_text_optimize);
				break;
			case CheckResultCode.STATUS_R0_I0A0:
				btn_ckwifi.setText(R.string.btn_text_optimize);
				break;	
			case CheckResultCode.STATUS_R0_I0_A0:
				btn_ckwifi.setText(R.string.btn_text_optimize);
				break;

			default:
				break;
			}
            Log.e("", "checkResultStatus"+checkResult.resultMessageCode);
            tv_mess_problem.setText(checkResult.titleMessage);
            // Stops both rotations started in onPreExecute now that the check has finished.
            handView.clearAnimation();
            pointView.clearAnimation();
            btn_ckwifi.setBackgroundResource(R.drawable.bt);

        }
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	rotateHandView();
        }
        
        /**
         * Carries the outcome from the background thread to onPostExecute: resultMessageCode holds
         * one CheckResultCode value and titleMessage the text shown in tv_mess_problem.
         */
        class CheckResult {
            int resultCode = 0;
            int resultMessageCode;
            String titleMessage;
        }

        /**
         * Outcome codes switched on in onPostExecute; every value is distinct, so each case label
         * matches one outcome.
         */
        class CheckResultCode {
        	public static final int STATUS_CLOSE = 7;
        	public static final int STATUS_FAILED = -1;
        	public static final int STATUS_R0 = 0;
        	public static final int STATUS_R0I0A0 = 1;
        	public static final int STATUS_R0I0_A0 = 2;
        	public static final int STATUS_R0_I0A0 = 3;
        	public static final int STATUS_R0_I0_A0 = 4;	
            public static final int STATUS_S2 = 5;
            public static final int STATUS_S3 = 6;
            
        }

        /**
         * Posts the link-speed request, logs the request and response, and parses the reply;
         * linkSpeed stays 0.0 when the status is not 200 or no LinkSpeed element appears.
         */
        private LinkSpeedResult getLinkSpeed() throws Exception {        	      	
            LinkSpeedResult result = new LinkSpeedResult();

            HttpPoster poster = HttpPoster.getInstance();
            HttpResponse httpResponse = poster.doPost(
                    RequestMethodUtil.getLinkSpeedContent(),
                    RequestMethodUtil.getLinkSpeedAction);
            String fileNamePath = null;
            // The value returned by the request log call is passed as the last argument of the
            // response log call below.
            fileNamePath = LogWriteInDiscUtil
                    .e(null, ActionType.request,
                            RequestMethodUtil.getLinkSpeedContent(),
                            RequestMethodUtil.getLinkSpeedAction, null);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String str = EntityUtils.toString(httpResponse.getEntity());

                LogWriteInDiscUtil.e(null,
                        ActionType.response, str,
                        RequestMethodUtil.getLinkSpeedAction, fileNamePath);

                // getBytes and InputStreamReader both use the platform default charset, so the
                // text decodes back as it was encoded.
                InputStream mIs = new ByteArrayInputStream(str.getBytes());

                XmlPullParser xmlParser = Xml.newPullParser();
                xmlParser.setInput(new InputStreamReader(mIs));

                int type = xmlParser.getEventType();
                String tagName = "";
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            tagName = xmlParser.getName();
                            // Tag names are matched case-insensitively here; a result code other
                            // than the success string aborts the whole check.
                            if (tagName
                                    .equalsIgnoreCase("GetDeviceLinkSpeedResult")) {
                                String content = xmlParser.nextText();
                                if (!getString(R.string.resultCode_success)
                                        .equals(content)) {
                                    throw new Exception(
                                            "get link speed response not ok");
                                }
                            }
                            if (tagName.equalsIgnoreCase("LinkSpeed")) {
                                // Divided by 1000 before the speed buckets in doInBackground, so
                                // 54000 becomes 54.0; a non-numeric value throws
                                // NumberFormatException.
                                result.linkSpeed = Double.parseDouble(xmlParser
                                        .nextText()) / 1000;
                            }
                            if (tagName.equalsIgnoreCase("RadioID")) {
                            	 // This side effect is the only place radioId gets its value.
                            	 radioId=xmlParser.nextText();
							}
                            break;
                        case XmlPullParser.END_TAG:
                            tagName = "";
                            break;

                    }
                    // nextText leaves the parser on the element's end tag, so this call moves past
                    // it without the END_TAG case seeing it.
                    type = xmlParser.next();

                }
            }
            return result;
        }
        
        public class LinkSpeedResult {
            public double linkSpeed;
        }
        
        // 是否信道干扰
        private boolean getChannelInterference() throws Exception {
        	// Posts the interference request for radioId and scans ChannelInterferenceInfo blocks
        	// for one whose Channel and Bandwidth match the stored current values, returning
        	// whether its WiFiInterference exceeds 50.
        	HttpPoster poster = HttpPoster.getInstance();
            HttpResponse httpResponse = poster.doPost(
            		RequestMethodUtil.getWiFiChannelInterferenceContent(radioId),
            		RequestMethodUtil.getWiFiChannelInterferenceAction);
            String fileNamePath = null;
            fileNamePath = LogWriteInDiscUtil
                    .e(null, ActionType.request,
                    		RequestMethodUtil.getWiFiChannelInterferenceContent(radioId),
                    		RequestMethodUtil.getWiFiChannelInterferenceAction, null);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                String str = EntityUtils.toString(httpResponse.getEntity());

                LogWriteInDiscUtil.e(null, ActionType.response, str, RequestMethodUtil.getWiFiChannelInterferenceAction, fileNamePath);

                InputStream mIs = new ByteArrayInputStream(str.getBytes());

                XmlPullParser xmlParser = Xml.newPullParser();
                xmlParser.setInput(new InputStreamReader(mIs));

                int type = xmlParser.getEventType();
                String tagName = "";
                // isCanJuege marks being inside an info block; the two match flags belong to that
                // block and are reset at its end tag, so a Channel match in one block cannot pair
                // with a Bandwidth match in another.
                boolean isCanJuege=false;
                boolean channleIsOk=false;
                boolean bandwidthOk=false;
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            tagName = xmlParser.getName();
                            if (tagName.equals("GetWiFiChannelInterferenceResult")) {
                                String content = xmlParser.nextText();
                                if (!getString(R.string.resultCode_success).equals(content)) {
                                    throw new Exception("get current channl interference response not ok");
                                }
                            }
                            if (tagName.equals("ChannelInterferenceInfo")) {
								isCanJuege=true;
							}
                            if (tagName.equals("Channel")) {
                            	// The && short-circuits, so nextText is read only inside a block;
                            	// outside one, the Channel element reaches the END_TAG case
                            	// normally.
                            	if (isCanJuege&&resultCurrentChannelAndWidth.currentChannel==Integer.parseInt(xmlParser.nextText())) {                                    
                            		channleIsOk=true;
								}
                            }    
                            if (tagName.equals("Bandwidth")) {								
								// Only the first two characters are compared, so a value such as
								// 20MHz yields 20; a value shorter than two characters throws, and
								// the whole check ends as STATUS_FAILED.
								if (isCanJuege&&resultCurrentChannelAndWidth.currentChannelWidth==Integer.parseInt(xmlParser.nextText().substring(0, 2))) {
									bandwidthOk=true;
								}
							}
                            
                            // Channel and Bandwidth must come before WiFiInterference within a
                            // block, or the flags are still false and the block is skipped; a
                            // value of 51 gives true and 50 gives false.
                            if (tagName.equals("WiFiInterference")&&channleIsOk&&bandwidthOk) {
								return Integer.parseInt(xmlParser.nextText())>50? true:false;
							}
                            break;
                        case XmlPullParser.END_TAG:
                            tagName = "";     
                            if (xmlParser.getName().equals("ChannelInterferenceInfo")) {
								isCanJuege=false;
								channleIsOk=false;
								bandwidthOk=false;
							}
                            break;

                    }
                    type = xmlParser.next();

                }
            }
            // Reached when the status is not 200 or no block matched, and interference then counts
            // as true.
            return true;
        }

        // 是否容量
        private boolean getChannelCapacity() throws Exception {
        	// Same scan as getChannelInterference, but over ChannelCapacityInfo blocks and their
        	// AvailableCapacity value, giving true above 50.
        	HttpPoster poster = HttpPoster.getInstance();
            HttpResponse httpResponse = poster.doPost(
            		RequestMethodUtil.getWiFiChannelCapacityContent(radioId),
            		RequestMethodUtil.getWiFiChannelCapacityAction);
            String fileNamePath = null;
            fileNamePath = LogWriteInDiscUtil
                    .e(null, ActionType.request,
                    		RequestMethodUtil.getWiFiChannelCapacityContent(radioId),
                    		RequestMethodUtil.getWiFiChannelCapacityAction, null);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String str = EntityUtils.toString(httpResponse.getEntity());
                LogWriteInDiscUtil.e(null, ActionType.response, str, RequestMethodUtil.getWiFiChannelCapacityAction, fileNamePath);

                InputStream mIs = new ByteArrayInputStream(str.getBytes());
                XmlPullParser xmlParser = Xml.newPullParser();
                xmlParser.setInput(new InputStreamReader(mIs));
                int type = xmlParser.getEventType();
                boolean isCanJuege=false;
                boolean channleIsOk=false;
                boolean bandwidthOk=false;
                String tagName = "";
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            tagName = xmlParser.getName();
                            if (tagName.equals("GetWiFiChannelCapacityResult")) {
                                String content = xmlParser.nextText();
                                if (!getString(R.string.resultCode_success).equals(content)) {
                                    throw new Exception("get current channl interference response not ok");
                                }
                            }
                            if (tagName.equals("ChannelCapacityInfo")) {
								isCanJuege=true;
							}
                            if (tagName.equals("Channel")) {
                            	// As in the interference parser, nextText is read only when inside
                            	// a block, thanks to the short-circuit.
                            	if (isCanJuege&&resultCurrentChannelAndWidth.currentChannel==Integer.parseInt(xmlParser.nextText())) {                                    
                            		channleIsOk=true;
								}
                            }        
                            if (tagName.equals("Bandwidth")) {
								if (isCanJuege&&resultCurrentChannelAndWidth.currentChannelWidth==Integer.parseInt(xmlParser.nextText().substring(0, 2))) {
									bandwidthOk=true;
								}
							}
                            // Needs both earlier matches in the same block; for example, an
                            // AvailableCapacity of 80 gives true and 30 gives false.
                            if (tagName.equals("AvailableCapacity")&&channleIsOk&&bandwidthOk) {
								return Integer.parseInt(xmlParser.nextText())>50? true:false;
							}
                            break;
                        case XmlPullParser.END_TAG:
                            tagName = "";
                            if (xmlParser.getName().equals("ChannelCapacityInfo")) {
								isCanJuege=false;
								channleIsOk=false;
								bandwidthOk=false;
							}
                            break;
                    }
                    type = xmlParser.next();
                }
            }
            // Reached when the status is not 200 or no block matched, and capacity then counts as
            // false.
            return false;
        }
    }
    
    /**
     * Holds the values from the radio-settings reply; -1 means not yet found.
     */
    public class CurrentChannelAndWidth {
    	public int currentChannel=-1;//当前通道
    	public int currentChannelWidth=-1;//当前频宽
    }
    
    /**
     * 获取当前通道、频宽
     * @throws Exception
     */
    private void getCurrentChannelAndWidth() throws Exception{
    	//初始化
    	resultCurrentChannelAndWidth.currentChannelWidth=-1;
    	// Reset first so the first-occurrence checks below start from -1 on every call.
    	resultCurrentChannelAndWidth.currentChannel=-1;
    	HttpPoster poster = HttpPoster.getInstance();
        HttpResponse httpResponse = poster.doPost(
                RequestMethodUtil.getWLanRadioSettingsContent(radioId),
                RequestMethodUtil.getWLanRadioSettingsAction);
        String fileNamePath = null;
        fileNamePath = LogWriteInDiscUtil
                .e(null, ActionType.request,
                        RequestMethodUtil.getWLanRadioSettingsContent(radioId),
                        RequestMethodUtil.getWLanRadioSettingsAction, null);
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

            String str = EntityUtils.toString(httpResponse.getEntity());

            LogWriteInDiscUtil.e(null,
                    ActionType.response, str,
                    RequestMethodUtil.getWLanRadioSettingsAction, fileNamePath);

            InputStream mIs = new ByteArrayInputStream(str.getBytes());

            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(new InputStreamReader(mIs));

            int type = xmlParser.getEventType();
            String tagName = "";
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        tagName = xmlParser.getName();
                        if (tagName.equals("GetWLanRadioSettingsResult")) {
                            String content = xmlParser.nextText();
                            if (!getString(R.string.resultCode_success).equals(content)) {
                                throw new Exception("get current channl and width response not ok");
                            }
                        }
                        // ChannelWidth keeps only the first occurrence, while CurrentChannelWidth
                        // always overwrites; ChannelWidth 20 then 40 followed by
                        // CurrentChannelWidth 80 ends at 80, and without the last tag at 20. If
                        // CurrentChannelWidth comes first, later ChannelWidth tags are ignored.
                        if (tagName.equals("ChannelWidth")) {
                        	if (resultCurrentChannelAndWidth.currentChannelWidth==-1) {                          
                                resultCurrentChannelAndWidth.currentChannelWidth=Integer.parseInt(xmlParser.nextText());
                            }
						}
                        if (tagName.equals("CurrentChannelWidth")) {
                        	resultCurrentChannelAndWidth.currentChannelWidth=Integer.parseInt(xmlParser.nextText());
						}
                        // Same rule for channels: the first Channel is kept unless a
                        // CurrentChannel tag, matched case-insensitively, overwrites it.
                        if (tagName.equals("Channel")) {
                        	if (resultCurrentChannelAndWidth.currentChannel==-1) {
                                resultCurrentChannelAndWidth.currentChannel=Integer.parseInt(xmlParser.nextText());                               
                            }
                        }
                        if (tagName.equalsIgnoreCase("CurrentChannel")) {
                        	resultCurrentChannelAndWidth.currentChannel=Integer.parseInt(xmlParser.nextText());
						}
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = "";
                        break;

                }
                type = xmlParser.next();
            }

        }
        // Both values stay -1 when the status is not 200 or the tags are absent.
        Log.e("", "ChannelWidth:"+resultCurrentChannelAndWidth.currentChannel);
        Log.e("", "currentChannelWidth:"+resultCurrentChannelAndWidth.currentChannelWidth);
    }
    
    /**
     * Called from onPreExecute; loads one rotation animation per image with a linear interpolator,
     * so each turns at a constant speed.
     */
    private void rotateHandView() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_hand);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillEnabled(true);//true,设置动画结束画面将保持显示在其动画结束时的状态
        rotateAnimation.setFillAfter(true);
        // setAnimation followed by startNow starts each rotation from the current time.
        handView.setAnimation(rotateAnimation);
        rotateAnimation.startNow();
        		
        Animation rotateAnimation1 = AnimationUtils.loadAnimation(this, R.anim.rotate_point);
        rotateAnimation1.setInterpolator(new LinearInterpolator());
        rotateAnimation1.setFillEnabled(true);
        rotateAnimation1.setFillAfter(true);
        pointView.setAnimation(rotateAnimation1);
        rotateAnimation1.startNow();
	}
}
