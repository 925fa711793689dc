/*
 * Measures ping, download and upload performance against the router host and shows the results on
 * a dial screen. A click on the test button starts a SpeedTestAsyncTask. That task pings the host,
 * then, for each transfer, asks the router over a SOAP POST to start a test server, connects a
 * socket to the port it returns, sends a header and streams data. Progress goes through
 * publishProgress to onProgressUpdate, which recomputes the running speed and posts Messages to
 * the handler; the handler updates the text views and progress bar and drives the needle and fade
 * animations. When the activity is destroyed, the task is cancelled and a stop request is sent
 * from a background thread.
 */
package com.elnetro.ubee.ubee;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnetro.ubee.ubee.config.AppUtils;
import com.elnetro.ubee.ubee.http.HttpPoster;
import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.util.NumberFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;

/**
 * The activity is its own click listener; initView registers it only on testBtn.
 */
public class WifiLstActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are message codes for the handler.
     */
    public static final int CLOSE_ANIM_FLAG = -5;
    public static final int DOWNLOAD_SIGN = -3;
    public static final int FAILED_SIGN = 0;
    /**
     * MB is not a handler code; it scales the range edges in getAngleViaRegion, and with the value
     * 1 it leaves them unchanged.
     */
    public static final int MB = 1;
    public static final int NOTIFICATION_SIGN = -4;
    public static final int PINGING = -6;
    public static final int PING_END = -7;
    public static final int PING_SIGN = -2;
    public static final int UPLOAD_SIGN = -1;
    private ArrayList<Double> speedList = new ArrayList<>();
    private TextView tv_lst_dlv;
    private TextView tv_lst_pingV;
    private TextView tv_lst_upv;
    /**
     * Parallel lists of interval lengths in milliseconds and byte counts. onProgressUpdate appends
     * one pair per report and sums both lists, and download and upload clear them, so each
     * transfer's speed is averaged from that transfer's own start.
     */
    private List<Long> timeDistanceList = new ArrayList<>();
    private List<Long> byteCountList = new ArrayList<>();
    /**
     * True while no needle rotation is running. onProgressUpdate starts a rotation only when this
     * is true, so reports that arrive mid-rotation do not restart the needle.
     */
    private boolean animationIsEnd = true;
    /**
     * Keeps the fade loop in startPingAnimation going; PING_END sets it false so the next fade end
     * does not chain another fade.
     */
    boolean isAnimationGoOn = true;
    private String localSpeedTestAction = "LocalSpeedTest";
    private Button testBtn;
    private ProgressBar progressBar;
    /**
     * Holds the most recent task so onDestroy can cancel it.
     */
    SpeedTestAsyncTask speedTestAsy;
    private RelativeLayout dial;
    /**
     * Receives the messages posted by the task so that view changes run on the main looper, where
     * the activity and this field are created.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PINGING:
                    startPingAnimation();
                    break;
                case PING_END:
                    // Stops the ping fade loop and removes any fade still running on the dial and
                    // progress bar.
                    isAnimationGoOn = false;
                    progressBar.clearAnimation();
                    dial.clearAnimation();
                    break;
                case CLOSE_ANIM_FLAG:
                    // Sent after each transfer: it swings the needle back to 0 degrees and fills
                    // the progress bar.
                    startAnimation(0);
                    setProgressStatus(100);
                    break;
                case PING_SIGN:
                    tv_lst_pingV.setText(msg.obj.toString());
                    break;
                case NOTIFICATION_SIGN:
                    // For this code, obj is a string resource id boxed as Integer, unboxed by the
                    // cast.
                    showToast((int) msg.obj);
                    break;
                case DOWNLOAD_SIGN:
                    tv_lst_dlv.setText(msg.obj.toString());
                    // arg1 carries the transfer percentage computed in download or upload.
                    setProgressStatus(msg.arg1);
                    break;
                case UPLOAD_SIGN:
                    tv_lst_upv.setText(msg.obj.toString());
                    setProgressStatus(msg.arg1);
                    break;
                case FAILED_SIGN:
                    // For FAILED_SIGN, obj is an already resolved message string, not a resource
                    // id.
                    Toast.makeText(WifiLstActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    private ImageView needleView;
    /**
     * Last target angle of the needle in degrees, starting at 0. Each rotation starts from here so
     * the needle continues from where the previous one was aimed.
     */
    private float begin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_lst);
        initView();

    }

    private void initView() {
        tv_lst_pingV = findViewById(R.id.tv_lst_pingV);
        dial = findViewById(R.id.iv_wifi_ist);
        tv_lst_dlv = findViewById(R.id.tv_lst_dlv);
        tv_lst_upv = findViewById(R.id.tv_lst_upv);
        needleView = findViewById(R.id.iv_needle);
        testBtn = findViewById(R.id.testBtn);
        progressBar = findViewById(R.id.progressBar);
        testBtn.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setProgressStatus(final int status) {
        progressBar.setProgress(status);
    }

    // Rotates the needle from its last angle to the angle for the given speed
    protected void startAnimation(double speed) {
        AnimationSet set = new AnimationSet(true);
        float end;

        end = getAngle(speed);

        Log.e("begin:" + begin, "end:" + end);
        // The pivot is 100% of the needle's width and 50% of its height, so it turns about the
        // midpoint of its right edge.
        RotateAnimation rotateAnimation = new RotateAnimation(begin, end,
                RotateAnimation.RELATIVE_TO_SELF, 1f,
                RotateAnimation.RELATIVE_TO_SELF, (float) 0.5);
        rotateAnimation.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(rotateAnimation);
        // Fill-after keeps the needle at the end angle once the rotation stops; without it the
        // view would snap back to its laid-out position.
        set.setFillAfter(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationIsEnd = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationIsEnd = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        needleView.startAnimation(set);
        // Updated right away rather than in onAnimationEnd, so a later rotation starts from this
        // target even if this one is cut short.
        begin = end;
    }

    // Fades the dial and progress bar in and out while pinging
    private void startPingAnimation() {
        // Set true first so a new ping run loops again even after an earlier PING_END set it
        // false.
        isAnimationGoOn = true;
        final AlphaAnimation animationBegin = new AlphaAnimation(1.0f, 0.3f);
        animationBegin.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
        final AlphaAnimation animationEnd = new AlphaAnimation(0.3f, 1.0f);
        animationEnd.setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));

        // The two fades chain each other: the end of the fade to 0.3 starts the fade back to 1.0,
        // whose end starts the first again, until isAnimationGoOn is false.
        animationBegin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isAnimationGoOn) {
                    dial.startAnimation(animationEnd);
                    progressBar.startAnimation(animationEnd);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationEnd.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(isAnimationGoOn) {
                    dial.startAnimation(animationBegin);
                    progressBar.startAnimation(animationBegin);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The same Animation instance runs on both the dial and the progress bar, so their fades
        // stay in step.
        dial.startAnimation(animationBegin);
        progressBar.startAnimation(animationBegin);
    }

    // Maps a speed onto the dial's non-linear scale
    public float getAngle(double speed) {
        Log.d("speed", speed + "");
        // Each range gets one 22 degree segment whose base is index times 22. For example, speed 5
        // falls in 4 to 10 with index 3: (5 - 4) * 22 / 6 + 66 is about 69.7 degrees. Speed 120
        // gives (120 - 100) * 22 / 20 + 154 = 176.
        double angleTotal = 22.0;
        double end = 0;
        // Checks run in order, so a boundary value such as 2 matches the lower range. A negative
        // speed matches no branch and stays at 0 degrees.
        if (speed >= 0 && speed <= 2) {
            end = getAngleViaRegion(0, 2, 0, speed, angleTotal);
        } else if (speed >= 2 && speed <= 4) {
            end = getAngleViaRegion(2, 4, 2, speed, angleTotal);
        } else if (speed >= 4 && speed <= 10) {
            end = getAngleViaRegion(4, 10, 3, speed, angleTotal);
        } else if (speed >= 10 && speed <= 20) {
            end = getAngleViaRegion(10, 20, 4, speed, angleTotal);
        } else if (speed >= 20 && speed <= 50) {
            end = getAngleViaRegion(20, 50, 5, speed, angleTotal);
        } else if (speed >= 50 && speed <= 100) {
            end = getAngleViaRegion(50, 100, 6, speed, angleTotal);
        } else if (speed >= 100 && speed <= 120) {
            end = getAngleViaRegion(100, 120, 7, speed, angleTotal);
        } else if (speed > 120) {
            end = 180;
        }
        return (float) end;
    }

    /**
     * Interpolates linearly inside one range: the offset of speed past leftEdge, scaled so the
     * whole range spans angleDevide degrees, plus a base of index segments.
     */
    public float getAngleViaRegion(int leftEdge, int rightEdge, int index, double speed,
                                   double angleDevide) {
        // MB is 1, so the edges stay in speed units. For example, speed = 30 in range 20 to 50 with
        // index 5 gives (30 - 20) * 22 / 30 + 110, about 117.3 degrees.
        double res = (speed - leftEdge * MB) * (angleDevide / (rightEdge * MB - leftEdge * MB)) + index * angleDevide;
        return (float) res;
    }

    /**
     * Builds the SOAP envelope for the LocalSpeedTest action. status is concatenated as-is into
     * the Status element; callers pass the lst_start or lst_stop string resource.
     */
    private String getLocalSpeedTestContent(String status) {
        String localSpeedTestContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
                "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                "<soap:Body>\n" +
                "<LocalSpeedTest xmlns=\"http://purenetworks.com/HNAP1\">\n" +
                "<Status>" + status + "</Status>\n" +
                "</LocalSpeedTest>\n" +
                "</soap:Body>\n" +
                "</soap:Envelope>";
        return localSpeedTestContent;
    }

    /**
     * Resets the three result views to "0" before a new run.
     */
    public void clearTxt() {
        tv_lst_dlv.setText("0");
        tv_lst_pingV.setText("0");
        tv_lst_upv.setText("0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.testBtn:
                // Disabling the button keeps a second task from starting while one runs;
                // onPostExecute enables it again.
                testBtn.setEnabled(false);
                clearTxt();
                testBtn.setBackgroundResource(R.drawable.disable_btnbg);
                showToast(R.string.toast_start_ping);
                localSpeedTest();
                break;
            default:
                break;
        }
    }

    // Starts or stops the router-side speed test server and reads back its result code and port
    public LocalSpeedTestResult controlServerSocket(String op) throws Exception {
        LocalSpeedTestResult result = new LocalSpeedTestResult();
        String soapAction = localSpeedTestAction;
        HttpPoster hp = HttpPoster.getInstance();
        // On any status other than the success constant, the loop below is skipped and the result
        // keeps its defaults: resultCode "" and port 0.
        HttpResponse response = hp.doPost(getLocalSpeedTestContent(op), soapAction);
        if (response.getStatusLine().getStatusCode() == ContactsValue.HTTP_RESPONSE_CODE_SUCCESS) {
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(new InputStreamReader(response.getEntity().getContent()));
            int event = pullParser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        // After a START_TAG, next() moves to the element's text.
                        // LocalSpeedTestResult is matched with case, Port without.
                        if (name.equals("LocalSpeedTestResult")) {
                            pullParser.next();
                            result.resultCode = pullParser.getText();
                        } else if (name.equalsIgnoreCase("Port")) {
                            pullParser.next();
                            // parseInt throws NumberFormatException when the Port text is not a
                            // number, and that exception reaches the caller.
                            result.port = Integer.parseInt(pullParser.getText());
                        }
                        break;
                }
                event = pullParser.next();
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the background thread, which ends a pending wait in test
        // with InterruptedException.
        if (speedTestAsy != null && !speedTestAsy.isCancelled()) {
            speedTestAsy.cancel(true);
            speedTestAsy = null;
        }
        // The stop request does network I/O, which Android does not allow on the main thread, so
        // it runs on its own thread and logs any failure.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    controlServerSocket(getString(R.string.lst_stop));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void localSpeedTest() {
        speedTestAsy = new SpeedTestAsyncTask();
        // Above HONEYCOMB the task runs on a new cached pool instead of the default serial
        // executor; each click creates a new pool.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            speedTestAsy.executeOnExecutor(Executors.newCachedThreadPool());
        } else {
            speedTestAsy.execute();
        }
    }

    /**
     * Finishes the activity, the same as the back key.
     */
    public void goBack(View v) {
        this.finish();
    }

    // Runs ping, download and upload tests in sequence
    class SpeedTestAsyncTask extends AsyncTask<Object, Object, Object> {
        /**
         * Expected bytes per transfer. They are used as the denominator of the percentage and sent
         * as the PacketSize header; 10240000 equals the 1000 writes of 10240 bytes made by upload.
         */
        Long downLoadByteCount = 10240000L;
        Long uploadByteCount = 10240000L;

        /**
         * Returns the average round-trip time in milliseconds in speed. resultCode is -1 when the
         * summary was parsed and stays 0 when ping exits non-zero, prints nothing or cannot be
         * parsed.
         */
        public TestResult ping(String serverIp) throws Exception {
            TestResult tr = new TestResult();
            BufferedReader bis = null;
            try {
                // -c 3 sends three echo requests and -w 100 sets a deadline; waitFor blocks until
                // ping exits, so output is read only afterwards.
                Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + serverIp);
                int status = p.waitFor();
                bis = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = "";
                String s;
                // Only the last output line is kept, because that is where the summary sits.
                while ((s = bis.readLine()) != null) {
                    Log.e("", "line:" + s);
                    line = s;
                }
                if (status == 0) {
                    if (TextUtils.isEmpty(line)) {
                        return tr;
                    }
                    try {
                        // Last line holds "min/avg/max/mdev = a/b/c/d ms"; take the average
                        String stats = line.substring(line.lastIndexOf("= ") + 1, line.lastIndexOf(" ms"));
                        // For example, "rtt min/avg/max/mdev = 1.1/2.5/3.9/0.4 ms" gives the
                        // substring " 1.1/2.5/3.9/0.4", and element 1 of the split is "2.5".
                        String speed = stats.split("/")[1];
                        tr.speed = Double.parseDouble(speed);
                        tr.resultCode = -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    tr.resultCode = 0;
                }
            } catch (Exception e) {
                throw e;
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return tr;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The ping, download and upload phases each have their own try, so a failure in one
            // still lets the later phases run unless the task is cancelled.
            if (!isCancelled()) {
                try {
                    Log.e("WifiLstActivity", "doInBackground");
                    setProgressStatus(0);
                    handler.sendEmptyMessage(PINGING);
                    String ip = AppUtils.getInstance().getHost();
                    TestResult tr = ping(ip);
                    handler.sendEmptyMessage(PING_END);
                    if (tr.resultCode == -1) {
                        // tr.speed here is the ping time in milliseconds; only positive values go
                        // through the rounding call.
                        handler.sendMessage(handler.obtainMessage(PING_SIGN, (tr.speed > 0 ? NumberFormat.roundToTwoPlaces(tr.speed) : tr.speed) + ""));
                    }
                    if (!isCancelled()) {
                        handler.sendMessage(handler.obtainMessage(
                                NOTIFICATION_SIGN, R.string.toast_start_download));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isCancelled()) {
                        handler.sendMessage(handler.obtainMessage(FAILED_SIGN, getString(R.string.toast_ping_failure)));
                    }
                    // PING_END is also sent on failure so the fade loop stops.
                    handler.sendEmptyMessage(PING_END);
                }
            }
            if (!isCancelled()) {
                try {
                    // test passes (is, os), so objs[0] is the socket input stream read by download
                    // and objs[1] is the output stream written by upload.
                    test(new Callback() {
                        @Override
                        public void call(Object... objs) throws Exception {
                            InputStream bis = (InputStream) objs[0];
                            download(bis);
                        }
                    }, "DOWNLOAD", downLoadByteCount);
                    if (!isCancelled()) {
                        handler.sendMessage(handler.obtainMessage(
                                NOTIFICATION_SIGN, R.string.toast_start_upload));
                    }
                    // Resets the bar before the upload phase starts reporting its own percentage.
                    setProgressStatus(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isCancelled()) {
                        handler.sendMessage(handler.obtainMessage(FAILED_SIGN, getString(R.string.toast_download_failure)));
                    }
                }
            }
            if (!isCancelled()) {
                try {
                    test(new Callback() {
                        @Override
                        public void call(Object... objs) throws Exception {
                            OutputStream os = (OutputStream) objs[1];
                            upload(os);
                        }
                    }, "UPLOAD", uploadByteCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isCancelled()) {
                        handler.sendMessage(handler.obtainMessage(FAILED_SIGN, getString(R.string.toast_upload_failure)));
                    }
                }
            }
            return null;
        }

        // Opens the test socket, sends the transfer header, runs the callback and stops the server
        private synchronized void test(Callback callback, String trasferType, Long packetSize) throws Exception {
            // A start request is made for every transfer and the port comes from its reply. A
            // failed reply leaves the port at 0.
            LocalSpeedTestResult lstResult = controlServerSocket(getString(R.string.lst_start));
            Log.e("", "address:" + AppUtils.getInstance().getHost() + ";port:" + lstResult.port);
            Socket socket = null;
            OutputStream os = null;
            InputStream is = null;
            try {
                socket = new Socket();
                // The host comes from AppUtils, the same one that was pinged. The connect is
                // bounded by the ContactsValue timeout.
                socket.connect(new InetSocketAddress(AppUtils.getInstance().getHost(), lstResult.port), ContactsValue.SOCKET_CONNECT_TIMEOU_TTIME);
                os = socket.getOutputStream();
                is = socket.getInputStream();
                String transferTypeStr = "TransferType: " + trasferType;
                os.write(transferTypeStr.getBytes());
                // Pauses about a second between the two header writes, so TransferType and
                // PacketSize go out as separate writes with no separator between them.
                wait(1000);
                String packetSizeStr = "PacketSize: " + packetSize;
                os.write(packetSizeStr.getBytes());
                os.flush();
                // The callback runs while the socket is open; the streams and socket are closed
                // only after it returns or throws.
                callback.call(is, os);
            } catch (Exception e) {
                throw e;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The stop request is in finally so the server is stopped even when the transfer
                // fails. An exception thrown here replaces any exception already propagating.
                controlServerSocket(getString(R.string.lst_stop));
            }
        }

        /**
         * Reads until end of stream. Whenever more than the platform's long animation time has
         * passed since the last report, it publishes the interval, the bytes read in it, the type
         * and the percentage. For example, 5,120,000 bytes read gives 5120000 * 100 / 10240000 =
         * 50 percent.
         */
        private double download(InputStream bis) throws IOException {
            Log.e("download", "come in");
            speedList.clear();
            timeDistanceList.clear();
            byteCountList.clear();

            byte[] buff = new byte[10240 * 8];
            long allLength = 0;// total bytes read
            long byteCount = 0;// bytes read since the last progress report
            long allMills = 0;
            long allByteCount = 0;
            long btime = System.currentTimeMillis();
            bis.available();
            double speed = 0;
            while (true) {
                int len = bis.read(buff);
                if (len == -1) {
                    break;
                }
                allLength += len;
                byteCount = byteCount + len;
                long currentTime = System.currentTimeMillis();
                long intervalMills = currentTime - btime;
                if (intervalMills > getResources().getInteger(android.R.integer.config_longAnimTime)) {
                    int percent = (int) (allLength * 100 / downLoadByteCount);
                    publishProgress(intervalMills, byteCount, "DOWNLOAD", percent);
                    allMills += intervalMills;
                    allByteCount += byteCount;
                    btime = currentTime;
                    byteCount = 0;
                }
            }
            // The final figure sums only the reported intervals, so bytes read after the last
            // report are not counted.
            if (allMills != 0 && allByteCount != 0) {
                // The long division truncates to whole bytes per millisecond before multiplying by
                // 1000. For example, 3,000,000 bytes over 1,500 ms gives 2000 * 1000 = 2,000,000
                // bytes per second.
                speed = ((allByteCount / (allMills)) * 1000);
            }
            // Dividing by 1024 and then 128 divides by 131072 bytes, which is 2^20 bits, so
            // 2,000,000 bytes per second becomes about 15.26 megabits per second.
            speed = (speed) / 1024 / 128;
            Log.e("download", "download+speed" + speed);
            // Resets the needle and fills the progress bar once the stream has ended.
            handler.sendEmptyMessage(CLOSE_ANIM_FLAG);
            return speed;
        }

        /**
         * Writes 1000 blocks of 10240 bytes, 10,240,000 in total, and reports on the same interval
         * rule and speed formula as download.
         */
        private double upload(OutputStream os) throws Exception {
            speedList.clear();
            timeDistanceList.clear();
            byteCountList.clear();
            long btime = System.currentTimeMillis();
            long byteCount = 0;// bytes written since the last progress report
            long allLength = 0;// total bytes written
            long allMills = 0;
            long allByteCount = 0;
            byte[] b = new byte[10240];// 10 KB per write
            // Because the total written equals uploadByteCount, the reported percentage can reach
            // at most 100.
            for (int i = 0; i < 1000; i++) {
                os.write(b);
                allLength += b.length;
                byteCount = byteCount + b.length;
                Long currentTime = System.currentTimeMillis();
                Long intervalMills = currentTime - btime;
                if (intervalMills > getResources().getInteger(android.R.integer.config_longAnimTime)) {
                    int percent = (int) (allLength * 100 / uploadByteCount);
                    publishProgress(intervalMills, byteCount, "UPLOAD", percent);
                    allMills += intervalMills;
                    allByteCount += byteCount;
                    btime = currentTime;
                    byteCount = 0;
                }
            }
            double speed = 0;
            if (allMills != 0 && allByteCount != 0) {
                speed = ((allByteCount / (allMills)) * 1000);
            }
            speed = (speed) / 1024 / 128;
            Log.e("upload", "download+speed" + speed);
            handler.sendEmptyMessage(CLOSE_ANIM_FLAG);
            return speed;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            long intervalMills = (long) values[0];
            long byteCount = (long) values[1];
            Log.e("onProgressUpdate", "intervalMills" + intervalMills + ";byteCount:" + byteCount);
            timeDistanceList.add(intervalMills);
            byteCountList.add(byteCount);
            long allMills = 0;
            long allByteCount = 0;
            double speed = 0;
            // Summing every stored pair makes the displayed figure a running average since the
            // transfer began, not the speed of the latest interval.
            for (long mills : timeDistanceList) {
                allMills += mills;
            }
            for (long count : byteCountList) {
                allByteCount += count;
            }
            if (allMills != 0 && allByteCount != 0) {
                speed = ((allByteCount / (allMills)) * 1000);
            }

            speed = (speed) / 1024 / 128;
            Log.e("", "speed:" + speed + ";byteCountAll:" + allByteCount + ";timeAll:" + allMills);
            // Any tag other than "DOWNLOAD" is treated as an upload report.
            if ("DOWNLOAD".equals((values[2]))) {
                Message msg = new Message();
                msg.what = DOWNLOAD_SIGN;
                msg.obj = (speed > 0 ? NumberFormat.roundToTwoPlaces(speed) : speed) + "";
                msg.arg1 = (int) values[3];
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = UPLOAD_SIGN;
                msg.obj = (speed > 0 ? NumberFormat.roundToTwoPlaces(speed) : speed) + "";
                msg.arg1 = (int) values[3];
                handler.sendMessage(msg);
            }
            Log.e("speed", "speed:" + speed);
            // When a rotation is still running, this reading updates only the text and the
            // progress bar, not the needle.
            if (animationIsEnd) {
                startAnimation(speed);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            showToast(R.string.toast_test_end);
            testBtn.setBackgroundResource(R.drawable.bt);
            testBtn.setEnabled(true);
        }
    }

    /**
     * Reply to a start or stop request. resultCode stays "" and port stays 0 when the reply lacks
     * those elements.
     */
    public class LocalSpeedTestResult {
        public String resultCode = "";
        public int port;
    }

    /**
     * Ping outcome: speed holds the average round-trip time in milliseconds, and resultCode is -1
     * on a parsed success and 0 otherwise.
     */
    private class TestResult {
        public double speed;
        public int resultCode = 0;
    }

    /**
     * Varargs let test hand over both socket streams in one call; each implementation picks its
     * stream by index.
     */
    public interface Callback {
        public void call(Object... objs) throws Exception;
    }
}
