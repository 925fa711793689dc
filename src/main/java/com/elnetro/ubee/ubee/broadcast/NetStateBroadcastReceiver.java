/*
 * Checks whether the device can still be read whenever a broadcast arrives, and asks the app to
 * exit if it cannot. onReceive saves the context and replaces any earlier Timer. A few
 * milliseconds later the shared timerTask cancels the previous probe, if there is one, and starts
 * a new link-speed request. The request's XML parser and its result callback both read and write
 * the isCanReadData flag. The static testAgain flag limits the exit broadcast to once per process.
 */
package com.elnetro.ubee.ubee.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elnetro.ubee.ubee.http.ExecuteDevicesRequestAsyncTask;
import com.elnetro.ubee.ubee.util.RequestMethodUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;

public class NetStateBroadcastReceiver extends BroadcastReceiver {

    private boolean isCanReadData = true;
    private Context context;
    private Timer timer;
    ExecuteDevicesRequestAsyncTask testReadData;
    private static boolean testAgain = true;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("", "NetStateBroadcastReceiver+onReceive");
        this.context = context;
        // A receiver that already scheduled a probe cancels that timer, and its thread, first.
        if (timer != null){
            timer.cancel();
        }
        timer = new Timer();
        // The delay is in milliseconds, so the probe runs 3 ms later on the Timer's own thread. A
        // TimerTask is scheduled only once, so each broadcast schedules a new one.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // timerTask is run directly rather than scheduled, so the same field instance can
                // run on every broadcast even though a TimerTask may be scheduled only once.
                timerTask.run();
            }
        },3);

    }

    /**
     * Runs on the Timer thread and replaces any probe still in flight, so only the newest request
     * counts.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Log.e("", "NetStateBroadcastReceiver+run");
            if (testReadData != null && !testReadData.isCancelled()) {
                Log.e("", "NetStateBroadcastReceiver+run2");
                // cancel(false) sets the cancelled flag without interrupting a running request,
                // and the callbacks test that flag before acting.
                testReadData.cancel(false);
                testReadData = null;
            }
            Log.e("", "NetStateBroadcastReceiver+run3");
            testReadDataMethod();
        }
     } ;

    // Probes the device link speed; if the device cannot be read, asks the app to exit (once).
    private void testReadDataMethod() {
        // Starts pessimistic, so the device counts as readable only if the reply contains a
        // GetDeviceLinkSpeedResult tag.
        isCanReadData = false;
        testReadData = new ExecuteDevicesRequestAsyncTask(null, RequestMethodUtil.getLinkSpeedContent(),
                new ExecuteDevicesRequestAsyncTask.ExecuteHttpRequestCallback() {

                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onPostExecute(Object result, String errorMessage) {
                        // A transport or HTTP error overrides anything the parser set, so the
                        // device is treated as unreadable.
                        if (errorMessage != null) {
                            Log.e("", "NetStateBroadcastReceiver+onPostExecute0");
                            isCanReadData = false;
                        }
                        Log.e("", "NetStateBroadcastReceiver+onPostExecute");
                        if (!testReadData.isCancelled()) {
                            Log.e("", "NetStateBroadcastReceiver+onPostExecute2");
                            if (!isCanReadData) {
                                Log.e("", "NetStateBroadcastReceiver+onPostExecute3");
                                // testAgain is static and is never set back to true here, so the
                                // exit broadcast is sent at most once per process, across all
                                // receiver instances.
                                if (testAgain) {
                                    Log.e("", "NetStateBroadcastReceiver+onPostExecute4");
                                    testAgain = false;
                                    context.sendBroadcast(new Intent("com.yipinapp.ubee.exitApplication"));
                                }
                            }

                        }

                    }

                    @Override
                    public void onProgressUpdate(Object... values) {

                    }

                    @Override
                    public Object doReadXml(int eventType, XmlPullParser xmlPullParser) {
                        Log.e("", "NetStateBroadcastReceiver+doReadXml");
                        if (!testReadData.isCancelled()) {
                            Log.e("", "NetStateBroadcastReceiver+doReadXml2");

                            // The parser walks events until the end of the document. For example,
                            // START_DOCUMENT, then START_TAG Envelope, then START_TAG
                            // getdevicelinkspeedresult sets the flag, because the name match
                            // ignores case.
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                try {
                                    switch (eventType) {
                                        case XmlPullParser.START_DOCUMENT:
                                            break;
                                        case XmlPullParser.START_TAG:
                                            if (xmlPullParser.getName().equalsIgnoreCase("GetDeviceLinkSpeedResult")) {
                                                isCanReadData = true;
                                            }
                                            break;
                                        case XmlPullParser.END_TAG:
                                            break;

                                    }
                                    eventType = xmlPullParser.next();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isCanReadData = false;
                                    return null;
                                }

                            }
                            // The parsed result is always null, and the outcome reaches
                            // onPostExecute only through isCanReadData.
                            return null;
                        }
                        return null;
                    }
                }, RequestMethodUtil.getLinkSpeedAction);

        testReadData.execute(false);
    }
}
