/*
 * Tests the nearby-networks list, built from the access points in modem.neighbors. list() logs in,
 * opens the screen and waits until the adapter holds the expected number of rows, then returns the
 * adapter. Each row view is built directly with getView. The text and image helpers are shared
 * from DevicesActivityTest and MainActivityTest.
 */
package com.elnetro.ubee.ubee;

import static com.elnetro.ubee.ubee.DevicesActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Test;

public class WifiNearbyActivityTest extends WithModem {

    private ListAdapter list(int count) throws Exception {
        logIn("admin", "password");
        WifiNearbyActivity nearby = open(WifiNearbyActivity.class, null);
        ListAdapter adapter = ((ListView) nearby.findViewById(R.id.lv_wifinearby_content)).getAdapter();
        // The list fills after the screen opens, so this waits for the expected row count instead
        // of reading at once.
        waitFor(() -> adapter.getCount() == count);
        return adapter;
    }

    @Test
    public void eachAccessPointShowsNameChannelSecurityAndSignal() throws Exception {
        ListAdapter adapter = list(5);

        View cafe = adapter.getView(0, null, null);
        assertEquals("Cafe", text(cafe, R.id.tv_wifinearby_item_name));
        assertEquals("1", text(cafe, R.id.tv_wnitem_channel));
        assertEquals("WPA2-PSK", text(cafe, R.id.tv_wnitem_security));
        assertEquals("-62dbm", text(cafe, R.id.tv_wifinearby_item_level));
        // The signal icons step down across the first three rows, from level 3 to level 1.
        assertEquals(R.drawable.rssi_level3, MainActivityTest.shownImage(cafe.findViewById(R.id.tv_wifinearby_item_levicon)));
        assertEquals(R.drawable.rssi_level2, MainActivityTest.shownImage(adapter.getView(1, null, null).findViewById(R.id.tv_wifinearby_item_levicon)));
        assertEquals(R.drawable.rssi_level1, MainActivityTest.shownImage(adapter.getView(2, null, null).findViewById(R.id.tv_wifinearby_item_levicon)));
        assertEquals("Upstairs", text(adapter.getView(3, null, null), R.id.tv_wifinearby_item_name));
    }

    @Test
    public void missingValuesShowTheDefaultText() throws Exception {
        // An empty map at the front, added before the screen opens, makes six rows, and row 0 is
        // the one with no values.
        modem.neighbors.add(0, new HashMap<String, String>());
        View unknown = list(6).getView(0, null, null);

        String none = app.getString(R.string.value_isnull_default);
        assertEquals(none, text(unknown, R.id.tv_wifinearby_item_name));
        assertEquals(none, text(unknown, R.id.tv_wnitem_channel));
        assertEquals(none, text(unknown, R.id.tv_wnitem_security));
        assertEquals(none, text(unknown, R.id.tv_wifinearby_item_level));
        // With no signal value, the row shows no icon at all.
        assertNull(((ImageView) unknown.findViewById(R.id.tv_wifinearby_item_levicon)).getDrawable());
    }
}
