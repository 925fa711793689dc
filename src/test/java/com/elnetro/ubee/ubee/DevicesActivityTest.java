/*
 * Checks the devices list against the modem's client tables. The sign extra picks the list: 0
 * shows modem.clients and 1 shows modem.hotspotClients. Rows arrive asynchronously, so list()
 * waits for the adapter to reach an expected count before the rows are built with getView and read
 * field by field. Pausing and resuming triggers a refresh, and the result of going back feeds the
 * dashboard's device count.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DevicesActivityTest extends WithModem {

    /**
     * Waits on the row count only, so callers must pass the exact count the modem should produce.
     * A wrong count never satisfies the wait.
     */
    private ListAdapter list(DevicesActivity devices, int count) throws Exception {
        ListAdapter adapter = ((ListView) devices.findViewById(R.id.lv_devices)).getAdapter();
        waitFor(() -> adapter.getCount() == count);
        return adapter;
    }

    /**
     * Shared with other tests. It reads a TextView under any view, whether a row or the window, by
     * its id.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void connectedClientsShowNameMacSpeedIpAndSignal() throws Exception {
        logIn("admin", "password");
        DevicesActivity devices = open(DevicesActivity.class, new Intent(app, DevicesActivity.class).putExtra("sign", 0));
        ListAdapter adapter = list(devices, 3);

        // A null convertView and null parent make the adapter inflate a fresh row on every call.
        View laptop = adapter.getView(0, null, null);
        assertEquals("Laptop", text(laptop, R.id.tv_devices_item_name));
        assertEquals("A4:5E:60:11:22:33", text(laptop, R.id.tv_devices_item_mac));
        assertEquals("141Mbps", text(laptop, R.id.tv_devices_item_speed));
        assertEquals("192.168.0.10", text(laptop, R.id.tv_devices_item_ip));
        // The three rows show three different RSSI icons, taken from each client's own signal.
        assertEquals(R.drawable.rssi_level4, MainActivityTest.shownImage(laptop.findViewById(R.id.rssiView)));
        assertEquals(R.drawable.rssi_level2, MainActivityTest.shownImage(adapter.getView(1, null, null).findViewById(R.id.rssiView)));
        assertEquals(R.drawable.rssi_level1, MainActivityTest.shownImage(adapter.getView(2, null, null).findViewById(R.id.rssiView)));
        assertEquals(devices.getString(R.string.title_activity_devices_top), text(devices.getWindow().getDecorView(), R.id.tv_devices_title));
    }

    @Test
    public void hotspotClientsSkipEmptyEntriesAndUnnamedClientsShowUnknown() throws Exception {
        // An empty map is appended after the hotspot client and the first client loses its name.
        // The count of 1 shows the empty entry is skipped, and the nameless client falls back to
        // UnKown.
        modem.hotspotClients.add(new HashMap<String, String>());
        modem.hotspotClients.get(0).remove("name");
        logIn("admin", "password");
        DevicesActivity devices = open(DevicesActivity.class, new Intent(app, DevicesActivity.class).putExtra("sign", 1));
        View guest = list(devices, 1).getView(0, null, null);

        assertEquals("UnKown", text(guest, R.id.tv_devices_item_name));
        assertEquals("192.168.1.20", text(guest, R.id.tv_devices_item_ip));
        assertEquals("63Mbps", text(guest, R.id.tv_devices_item_speed));
    }

    @Test
    public void aRefreshChangesTheListOnlyOnTheUiThread() throws Exception {
        logIn("admin", "password");
        ActivityController<DevicesActivity> devices = Robolectric.buildActivity(DevicesActivity.class,
                new Intent(app, DevicesActivity.class).putExtra("sign", 0)).setup();
        ListAdapter adapter = list(devices.get(), 3);
        // A client is removed before the refresh so the old list (3 rows) can be told apart from
        // the new one (2 rows).
        modem.clients.remove(0);
        synchronized (modem) {
            // pause then resume starts a refresh whose reply cannot come back while the lock is
            // held. Idling the main looper shows nothing has been queued yet.
            devices.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the reply is read on the timer thread, which then posts to the UI thread
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // The update has been posted but not run yet, so the adapter still holds 3 rows.
        assertEquals(3, adapter.getCount());
        // The count drops to 2 only once the posted update runs on the main looper.
        list(devices.get(), 2);
        // The controller is driven through to destroy so the activity does not stay resumed after
        // the test.
        devices.pause().stop().destroy();
    }

    @Test
    public void backHandsTheCountToTheDashboard() throws Exception {
        logIn("admin", "password");
        MainActivity main = open(MainActivity.class, null);
        TextView count = main.findViewById(R.id.tv_devicesCount);
        // The dashboard must first show the full count of 3 before a client is removed.
        waitFor(() -> "3".equals(count.getText().toString()));
        modem.clients.remove(0);
        // showCd asks for DevicesActivity, and nextScreen captures that request so the same intent
        // can be used to return the result.
        main.showCd(null);
        Intent request = nextScreen();
        DevicesActivity devices = open(DevicesActivity.class, request);
        list(devices, 2);

        devices.goBack(null);
        // The devices screen's result intent is handed to the dashboard explicitly. The count
        // changes to 2 only through this result.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        assertEquals("2", count.getText().toString());
    }
}
