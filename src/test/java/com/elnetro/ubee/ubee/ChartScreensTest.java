/*
 * Each test logs into the modem, opens a chart screen and checks what it draws by rendering the
 * chart view to a bitmap and counting coloured bars with bars. Replies arrive asynchronously, so
 * the tests poll with waitFor instead of asserting at once. The modem's data is changed before a
 * screen opens, or under its lock afterwards, to shape the replies.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elnetro.ubee.ubee.util.ContactsValue;
import com.elnetro.ubee.ubee.view.BothColumnView;
import com.elnetro.ubee.ubee.view.ColumnView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The capacity, interference and signal charts, drawn for real with the placeholder art.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartScreensTest extends WithModem {

    /** Bar colours of the placeholder art: blue, green, yellow, red, purple, orange, teal. */
    private static final int[] BARS = {0xFF1E88E5, 0xFF43A047, 0xFFFDD835, 0xFFE53935, 0xFF8E24AA, 0xFFEF6C00, 0xFF00897B};

    /**
     * Draws the chart 320 px wide (its own height, or the given one) and counts its bars: the
     * runs of pixel rows (or, across, of pixel columns) that hold a bar colour.
     */
    private static int bars(View chart, int height, boolean across) {
        // The width is fixed at 320. A height of 0 becomes UNSPECIFIED, which lets the chart
        // choose its own height.
        chart.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
                height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        chart.layout(0, 0, chart.getMeasuredWidth(), chart.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        // A white background, so only pixels the chart paints can match a bar colour.
        bitmap.eraseColor(Color.WHITE);
        chart.draw(new Canvas(bitmap));
        int width = bitmap.getWidth();
        int[] pixels = new int[width * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.getHeight());
        int runs = 0;
        boolean inBar = false;
        // With across false it scans rows from top to bottom; with across true it scans columns
        // from left to right.
        for (int line = 0; line < (across ? width : bitmap.getHeight()); line++) {
            boolean bar = false;
            // A line counts as bar once any pixel exactly equals a BARS colour, and the inner loop
            // stops at the first hit. Anti-aliased edge pixels blend colours and do not count.
            for (int i = 0; i < (across ? bitmap.getHeight() : width) && !bar; i++) {
                int pixel = across ? pixels[i * width + line] : pixels[line * width + i];
                bar = Arrays.stream(BARS).anyMatch(c -> c == pixel);
            }
            runs += bar && !inBar ? 1 : 0;
            inBar = bar;
        }
        return runs;
    }

    private <T extends TabActivity> T chartScreen(Class<T> type, int group) throws Exception {
        T screen = open(type, null);
        RadioGroup widths = screen.findViewById(group);
        // Waits until a width button in the group is checked, so the tests start only after the
        // screen has selected a width.
        waitFor(() -> widths.getCheckedRadioButtonId() != -1);
        return screen;
    }

    /**
     * Reads the title text view inside the tab's indicator, not the tab tag, so tabs tagged
     * Radio_0 and Radio_1 show as 2.4G and 5G.
     */
    private static String title(TabHost tabs, int tab) {
        View indicator = tabs.getTabWidget().getChildTabViewAt(tab);
        return ((TextView) indicator.findViewById(R.id.tv_tab_cap_itemtitle)).getText().toString();
    }

    @Test
    public void capacityChartOpensOnTheLinkedRadioAndDrawsEachWidth() throws Exception {
        // Set before login, so the screen's first tab follows the modem's linked radio rather than
        // the first radio.
        modem.linkedRadio = "Radio_1";
        logIn("admin", "password");
        CapacityActivity capacity = chartScreen(CapacityActivity.class, R.id.rl_check_buttons);
        TabHost tabs = capacity.getTabHost();
        View chart = capacity.findViewById(R.id.capacityView);
        assertEquals("2.4G", title(tabs, 0));
        assertEquals("5G", title(tabs, 1));
        assertEquals("Radio_1", tabs.getCurrentTabTag());
        // 8 bars at the default width on Radio_1, and 2 after choosing 80.
        assertEquals(8, bars(chart, 0, false));
        capacity.findViewById(R.id.capacity_80).performClick();
        assertEquals(2, bars(chart, 0, false));

        tabs.setCurrentTabByTag("Radio_0");
        // The redraw after a tab switch comes later, so the test waits for Radio_0's 11 bars
        // instead of checking once.
        waitFor(() -> bars(chart, 0, false) == 11);
        // Radio_0 offers no 80 button.
        assertEquals(View.INVISIBLE, capacity.findViewById(R.id.capacity_80).getVisibility());
        capacity.findViewById(R.id.capacity_40).performClick();
        assertEquals(4, bars(chart, 0, false));
    }

    @Test
    public void capacityWithoutTheRadioMapClosesAndAsksNothing() throws Exception {
        logIn("admin", "password");
        // Cleared after login, so the screen opens with no radio map.
        ContactsValue.getWLanRadios = null;
        CapacityActivity capacity = open(CapacityActivity.class, null);
        waitForQueuedRequests();
        assertTrue(capacity.isFinishing());
        // The screen must finish before asking anything, so no GetDeviceLinkSpeed request may
        // reach the modem.
        assertFalse(modem.requests.stream().anyMatch(r -> r.startsWith("GetDeviceLinkSpeed:")));
    }

    @Test
    public void interferenceChartDrawsEachWidthOfEachRadio() throws Exception {
        logIn("admin", "password");
        WifiInterferenceActivity interference = chartScreen(WifiInterferenceActivity.class, R.id.rl_wff_check_buttons);
        TabHost tabs = interference.getTabHost();
        View chart = interference.findViewById(R.id.interferenceView);
        assertEquals("Radio_0", tabs.getCurrentTabTag());
        assertEquals(11, bars(chart, 0, false));
        interference.findViewById(R.id.interference_40).performClick();
        assertEquals(4, bars(chart, 0, false));
        // Radio_0 hides the 80 width, while Radio_1 shows it below.
        assertEquals(View.INVISIBLE, interference.findViewById(R.id.interference_80).getVisibility());

        tabs.setCurrentTabByTag("Radio_1");
        waitFor(() -> bars(chart, 0, false) == 8);
        assertEquals(View.VISIBLE, interference.findViewById(R.id.interference_80).getVisibility());
        interference.findViewById(R.id.interference_80).performClick();
        assertEquals(2, bars(chart, 0, false));
    }

    @Test
    public void anEmptyWidthShowsNoDataAndADisabledRadioKeepsTheTab() throws Exception {
        // state[1] holds the channel width here, so Radio_0 is left with no 40 entries and that
        // width shows "no data".
        modem.radios.get("Radio_0").channelStates.removeIf(state -> state[1] == 40);
        // A disabled Radio_1 must keep the tab on Radio_0 and leave the screen open.
        modem.radios.get("Radio_1").enabled = false;
        logIn("admin", "password");
        for (int group : new int[]{R.id.rl_check_buttons, R.id.rl_wff_check_buttons}) {
            boolean capacity = group == R.id.rl_check_buttons;
            Class<? extends TabActivity> type = capacity ? CapacityActivity.class : WifiInterferenceActivity.class;
            TabActivity screen = chartScreen(type, group);
            screen.findViewById(capacity ? R.id.capacity_40 : R.id.interference_40).performClick();
            assertEquals("no data", ShadowToast.getTextOfLatestToast());

            // Reset so that the wait below ends only on the toast caused by this tab switch.
            ShadowToast.reset();
            screen.getTabHost().setCurrentTabByTag("Radio_1");
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("5G interface is disable", ShadowToast.getTextOfLatestToast());
            assertEquals("Radio_0", screen.getTabHost().getCurrentTabTag());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void anEmptyChartShowsItsWidthLabelsInside() throws Exception {
        logIn("admin", "password");
        ColumnView capacity = chartScreen(CapacityActivity.class, R.id.rl_check_buttons).findViewById(R.id.capacityView);
        // Empty data means no bars, so only the axis labels should be drawn.
        capacity.setData(new ArrayList<>());
        BothColumnView interference = chartScreen(WifiInterferenceActivity.class, R.id.rl_wff_check_buttons).findViewById(R.id.interferenceView);
        interference.setData(new ArrayList<>());
        for (View chart : new View[]{capacity, interference}) {
            assertEquals(0, bars(chart, 200, false));
            List<String> shown = new ArrayList<>();
            // Records only text whose glyph top lies inside the canvas. bounds.top is negative
            // above the baseline, so text drawn higher than the top edge is dropped.
            chart.draw(new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    Rect bounds = new Rect();
                    paint.getTextBounds(text, 0, text.length(), bounds);
                    if (y + bounds.top >= 0) {
                        shown.add(text);
                    }
                }
            });
            // The labels in drawing order, all drawn inside the visible area.
            assertEquals("[0, 20, 40, 60, 80, 100]", shown.toString());
        }
    }

    @Test
    public void signalChartDrawsTheAccessPointsOfEachBand() throws Exception {
        logIn("admin", "password");
        WifiSignalActivity signal = open(WifiSignalActivity.class, null);
        View chart = signal.findViewById(R.id.containerView);
        // across is true here, so columns are counted: 3 on Radio_0 and 2 on Radio_1 with the
        // default neighbours.
        waitFor(() -> bars(chart, 300, true) == 3);

        signal.getTabHost().setCurrentTabByTag("Radio_1");
        waitFor(() -> bars(chart, 300, true) == 2);
    }

    private long polls() {
        // The request list is read under the modem's lock, the same lock accessPoint and the other
        // tests hold when changing the modem's data.
        synchronized (modem) {
            return modem.requests.stream().filter(r -> r.startsWith("GetNeighborAP:")).count();
        }
    }

    private void accessPoint(String name, String channel) {
        // LinkedHashMap keeps the keys in the order given. The RSSI is fixed at -70 for every
        // added point.
        Map<String, String> ap = new LinkedHashMap<>();
        ap.put("name", name);
        ap.put("channel", channel);
        ap.put("rssi", "-70");
        synchronized (modem) {
            modem.neighbors.add(ap);
        }
    }

    @Test
    public void signalChartRefreshesAndPutsChannel14On2_4GHz() throws Exception {
        // Starts with no neighbours, so the first poll's reply is empty.
        modem.neighbors.clear();
        logIn("admin", "password");
        WifiSignalActivity signal = open(WifiSignalActivity.class, null);
        View chart = signal.findViewById(R.id.containerView);
        waitFor(() -> polls() > 0);

        // added after the first poll was answered: only a refresh can show them
        accessPoint("Corner", "14");
        accessPoint("Garden", "149");
        accessPoint("Rooftop", "161");
        // Channel 14 counts on Radio_0 as one bar, while 149 and 161 give two on Radio_1.
        waitFor(() -> bars(chart, 300, true) == 1);
        signal.getTabHost().setCurrentTabByTag("Radio_1");
        waitFor(() -> bars(chart, 300, true) == 2);
    }

    @Test
    public void chartScreensOpenedBeforeTheRadiosAreKnownClose() {
        // No logIn here, so these screens open before any radio data exist. Each must finish and
        // show the error toast.
        for (Class<? extends TabActivity> type : Arrays.asList(WifiInterferenceActivity.class, WifiSignalActivity.class)) {
            ShadowToast.reset();
            assertTrue(open(type, null).isFinishing());
            assertTrue(ShadowToast.showedToast("get data error,please restart application"));
        }
    }

    @Test
    public void signalChartPollsOnceAtATimeAcrossTabSwitches() throws Exception {
        logIn("admin", "password");
        WifiSignalActivity signal = open(WifiSignalActivity.class, null);
        waitFor(() -> polls() > 0);
        for (String tab : new String[]{"Radio_1", "Radio_0"}) {
            signal.getTabHost().setCurrentTabByTag(tab);
            // Captured before the reply, so the next wait can tell when a different dialog becomes
            // the latest.
            Dialog asking = ShadowDialog.getLatestDialog();
            // the settings reply closes that dialog and shows the one that waits for the chart
            waitFor(() -> ShadowDialog.getLatestDialog() != asking);
        }
        // Counts polls over 10.5 s after the two tab switches. More than 3 GetNeighborAP requests
        // in that window fails the test, with the count in the message.
        long before = polls();
        long end = System.currentTimeMillis() + 10500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(polls() - before + " polls", polls() - before <= 3);
    }

    @Test
    public void signalSettingsThatFailCloseTheDialogAndTheScreen() throws Exception {
        logIn("admin", "password");
        WifiSignalActivity signal = open(WifiSignalActivity.class, null);
        waitFor(() -> polls() > 0);
        // Removed under the modem's lock after the first poll, so the tab switch's request for
        // Radio_1 settings finds no such radio.
        synchronized (modem) {
            modem.radios.remove("Radio_1");
        }
        signal.getTabHost().setCurrentTabByTag("Radio_1");
        waitFor(signal::isFinishing);
        // Both the screen and the dialog it showed must be gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
