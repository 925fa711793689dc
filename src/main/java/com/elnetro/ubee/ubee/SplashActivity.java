/*
 * Shows a full-screen splash image, then leaves it when a timer fires or the user flings right to
 * left, whichever comes first. Leaving loads the stored login info: without a saved name or
 * password it opens LoginActivity; otherwise it sets the host and sends a WLAN radios request as
 * an automatic login. The XML reply is parsed here into a GetWLanRadios object. An "OK" result is
 * kept in ContactsValue and opens MainActivity; any other outcome opens the login screen. The
 * skipFlag and runFlag fields, shared by the timer, the gesture and the lifecycle methods, make
 * sure the move happens once.
 */
package com.elnetro.ubee.ubee;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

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

public class SplashActivity extends BaseActivity {
    /**
     * Created while the activity is constructed on the main thread, so skipTimer and skip() run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private GestureDetector gd;
    /**
     * True until skip() first runs; it stops a fling and the timer from both starting the login
     * flow.
     */
    private boolean skipFlag = true;
    /**
     * Reset to false in onPause and onDestroy, so each resume restarts the wait.
     */
    private boolean runFlag = false;

    private ImageView iv_backgound;

    /**
     * Kept as a field so onDestroy can cancel the automatic-login request if it is still pending.
     */
    ExecuteDevicesRequestAsyncTask edra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        ImageView imageView = findViewById(R.id.iv_backgound);
        imageView.setImageBitmap(readBitMap(SplashActivity.this, R.drawable.start));

        // Only onFling acts; every other callback does nothing and returns false.
        gd = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean consumed = false;
                // Counts only a right-to-left swipe of more than 5 pixels: starting at x=300 and
                // ending at x=200 gives 100 > 5 and skips, while a left-to-right swipe gives a
                // negative difference and is ignored.
                if ((e1.getX() - e2.getX()) > Float.parseFloat("5.0")) {
                    skip();
                    consumed = true;
                }
                return consumed;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the detector, and the activity consumes the event only when the
        // detector reports it handled.
        return gd.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A delay of 0 runs skipTimer at once, so skip() follows about 1500 ms after each resume.
        handler.postDelayed(skipTimer, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown stops while the splash is hidden; onResume starts it again from the top.
        handler.removeCallbacks(skipTimer);
        runFlag = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        runFlag = false;
        handler.removeCallbacks(skipTimer);
        if (edra != null) {
            // Cancels the request started by sendGetWLanRadiosRequest.
            edra.cancel(true);
        }
    }

    /**
     * Timeline after a resume: at 0 ms it only reschedules itself, and at about 1500 ms runFlag is
     * true, so skip() is called.
     */
    Runnable skipTimer = new Runnable() {
        @Override
        public void run() {
            // False on the first run after each resume, so the splash image stays up for at least
            // one 1500 ms interval.
            if (runFlag) {
                skip();
            }
            handler.postDelayed(this, 1500);
            runFlag = true;
        }
    };


    /**
     * Guarded by skipFlag, so only the first call from a fling or the timer goes on to login or to
     * the automatic-login request.
     */
    private void skip() {
        if (skipFlag) {
            skipFlag = false;
            handler.removeCallbacks(skipTimer);

            // Called before UserInfo is checked below.
            DirectoryConfiguration.getInstance().getLoginInfo(this);

            //首次登陆，跳转到登录页面
            if (UserInfo.getInstance().getName() == null || UserInfo.getInstance().getPassword() == null) {
                toLogin();
            } else {
                // The host is set before the request is built and sent.
                AppUtils.getInstance().setHost(this);
                sendGetWLanRadiosRequest();
            }

        }
    }


    /**
     * 自动登录
     */
    public void sendGetWLanRadiosRequest() {


        // The callback below both parses the XML reply in doReadXml and acts on the parsed object
        // in onPostExecute.
        edra = new ExecuteDevicesRequestAsyncTask(this, RequestMethodUtil.getGetWLanRadiosContent(), new ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result, String titelMessage) {
                // A null result goes straight to the login screen.
                if (result == null) {
                    toLogin();
                    return;
                }
                GetWLanRadios getWLanRadios = (GetWLanRadios) result;

                // Only an exact "OK" counts as success; a missing result string fails this check
                // and also leads to login.
                if ("OK".equals(getWLanRadios.getResponseResult())) {
                    //自动登录成功
                    ContactsValue.getWLanRadios = getWLanRadios;
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.act_in, R.anim.act_out);
                    // Finishing removes the splash from the back stack, so Back does not return to
                    // it.
                    finish();

                } else {
                    //跳转到登录页面
                    toLogin();
                }

            }

            @Override
            public Object doReadXml(int eventType, XmlPullParser parser) {
                // Tells a string tag whether it belongs to the SupportedModes list or the
                // Encryptions list.
                String tagBlong = null;
                GetWLanRadios radios = new GetWLanRadios();
                // false while inside a WideChannels_80 block
                boolean _2_4WideChannel = true;
                //标记tag为数据
                boolean readDataTag = false;
                List<Integer> channels = null;
                List<Integer> channels40 = null;
                List<Integer> channels80 = null;
                List<String> supportedModes = null;
                List<SecurityInfo> securityInfos = null;
                SecurityInfo securityInfo = null;
                // Reset to 40 for each RadioInfo and raised to 80 once a WideChannels_80 block is
                // seen inside it.
                int maxChannle = 40;
                List<String> securityInfoEncreptions = null;
                boolean _2_4Channel = true;
                boolean channle_80 = false;
                boolean cmSupport5G = false;
                // Keyed by frequency key, so radios come out ordered by that key, and a second
                // radio with the same frequency replaces the first.
                Map<Integer, RadioInfo> radioInfoMap = new TreeMap<>();
                RadioInfo radioInfo = null;
                try {
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String tagName = parser.getName();
                                if (tagName.equals("GetWLanRadiosResult")) {
                                    // nextText reads the element's text and moves the parser to
                                    // its end tag.
                                    radios.setResponseResult(parser.nextText());
                                    if (!"OK".equals(radios.getResponseResult())) {
                                    }
                                } else if ("RadioInfo".equals(tagName)) {
                                    radioInfo = new RadioInfo();
                                    channels = new ArrayList<Integer>();
                                    channels40 = new ArrayList<Integer>();
                                    channels80 = new ArrayList<Integer>();
                                    supportedModes = new ArrayList<String>();
                                    // Each RadioInfo gets new lists, so channels from one radio
                                    // never leak into the next.
                                    maxChannle = 40;
                                } else if ("RadioID".equals(tagName)) {
                                    String radioID = parser.nextText();
                                    radioInfo.setRadioId(radioID);
                                } else if ("Frequency".equals(tagName)) {
                                    String frequency = parser.nextText();
                                    // Only "2" means 2.4 GHz; any other value is treated as 5 GHz
                                    // and marks 5G support.
                                    if ("2".equals(frequency)) {
                                        _2_4Channel = true;
                                        radioInfo.setFrequency(GetWLanRadios.towPointerFourGKey);
                                    } else {
                                        _2_4Channel = false;
                                        cmSupport5G = true;
                                        radioInfo.setFrequency(GetWLanRadios.fiveGKey);
                                        radios.setCmSupport5G(true);
                                    }
                                } else if ("SupportedModes".equals(tagName)) {
                                    readDataTag = true;
                                    tagBlong = "SupportedModes";
                                } else if ("string".equalsIgnoreCase(tagName)) {
                                    if (readDataTag) {
                                        if ("SupportedModes".equals(tagBlong)) {
                                            String supportedModes_ = parser.nextText();
                                            supportedModes.add(supportedModes_);
                                        } else if ("Encryptions".equals(tagBlong)) {
                                            String encryptions = parser.nextText();
                                            securityInfoEncreptions.add(encryptions);
                                        }
                                    } else {
                                        if (!_2_4WideChannel) {
                                            if (channle_80) {
                                                String ch = parser.nextText();
                                                int chi = 0;
                                                if ("0".equals(ch)) {
                                                    chi = 0;
                                                } else {
                                                    // "0" stays 0; otherwise the number before the first
                                                    // slash is kept, so "42/80" gives 42.
                                                    chi = Integer.parseInt(ch.split("/")[0]);
                                                }
                                                channels80.add(chi);
                                            }
                                        }
                                    }

                                } else if ("Channels".equals(tagName)) {
                                    readDataTag = true;
                                } else if ("int".equals(tagName)) {
                                    // Ints inside a Channels block go to the same channels list
                                    // for either band.
                                    if (readDataTag && _2_4Channel) {
                                        String channel = parser.nextText();
                                        int chanle_i = Integer.parseInt(channel);
                                        channels.add(chanle_i);
                                    } else if (readDataTag && !_2_4Channel) {
                                        String channel = parser.nextText();
                                        int chanle_i = Integer.parseInt(channel);
                                        channels.add(chanle_i);
                                    }
                                } else if ("WideChannels".equals(tagName)) {
                                    _2_4WideChannel = true;
                                } else if ("WideChannels_80".equals(tagName)) {
                                    _2_4WideChannel = false;
                                    channle_80 = true;
                                    maxChannle = 80;
                                } else if ("Channel".equals(tagName)) {
                                    // Channel tags are collected into channels40 only for a 5 GHz
                                    // radio and outside a WideChannels_80 block.
                                    if (!_2_4Channel && _2_4WideChannel) {
                                        String channel = parser.nextText();
                                        int chanle_i = Integer.parseInt(channel);
                                        channels40.add(chanle_i);
                                    }
                                } else if ("SupportedSecurity".equals(tagName)) {
                                    // A new list is started for each SupportedSecurity block.
                                    securityInfos = new ArrayList<SecurityInfo>();
                                } else if ("SecurityInfo".equals(tagName)) {
                                    securityInfo = new SecurityInfo();
                                } else if ("SecurityType".equals(tagName)) {
                                    String securityType = parser.nextText();
                                    securityInfo.setSecurityType(securityType);
                                } else if ("Encryptions".equals(tagName)) {
                                    tagBlong = "Encryptions";
                                    readDataTag = true;
                                    securityInfoEncreptions = new ArrayList<String>();
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                String endTagName = parser.getName();
                                // End tags clear the flags set by the matching start tags, so
                                // later string and int tags are not misfiled.
                                if ("Channels".equals(endTagName)) {
                                    readDataTag = false;
                                } else if ("SupportedModes".equals(endTagName)) {
                                    readDataTag = false;
                                } else if ("WideChannels_80".equals(endTagName)) {
                                    channle_80 = false;
                                    _2_4WideChannel = true;
                                } else if ("Encryptions".equals(endTagName)) {
                                    readDataTag = false;
                                    // The encryption list is attached when its block closes, to
                                    // the SecurityInfo opened most recently.
                                    securityInfo.setEncryptions(securityInfoEncreptions);
                                } else if ("SecurityInfo".equals(endTagName)) {
                                    securityInfos.add(securityInfo);
                                } else if ("SupportedSecurity".equals(endTagName)) {
                                    radioInfo.setSecurityInfos(securityInfos);
                                } else if ("RadioInfo".equals(endTagName)) {
                                    // The lists and width are copied onto the radio only when its
                                    // block closes, then stored by frequency.
                                    radioInfo.setChannels(channels);
                                    radioInfo.setChannels40(channels40);
                                    radioInfo.setChannels80(channels80);
                                    radioInfo.setSupportModes(supportedModes);
                                    radioInfo.setMaxChannelWidth(maxChannle);
                                    radioInfoMap.put(radioInfo.getFrequency(), radioInfo);
                                }

                                break;
                        }
                        eventType = parser.next();
                    }
                } catch (Exception e) {
                    // Any exception stops parsing, but radios completed before the error are still
                    // returned.
                    e.printStackTrace();
                }
                radios.setRadioInfos(radioInfoMap);
                // Applied again from the local flag, which is true if any radio reported a
                // frequency other than "2".
                radios.setCmSupport5G(cmSupport5G);
                Log.e("", "5G GetWLanRadiosResult:" + radios.toString());
                return radios;
            }

            @Override
            public void onProgressUpdate(Object... values) {

            }
        }, RequestMethodUtil.getWlanRadiosAction);
        // Sends the request; its outcome arrives through the callback above.
        edra.executePost(false);
    }


    /**
     * Opens the login screen with the same transition used for MainActivity and finishes the
     * splash.
     */
    private void toLogin() {
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.act_in, R.anim.act_out);
        finish();
    }

}
