/*
 * Unit tests for helpers: SpeedTester downloads and uploads, Basic login with a long password,
 * SecondaryChannelGetter, IOHelper line joining and NumberFormat rounding. The download and upload
 * tests go to the modem's loopback test port. One test runs its own JDK HttpServer instead, to
 * send a body of unknown length. Each test calls its helper directly and checks both the result
 * and the byte counts left in NetWorkSpeedInfo.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnetro.ubee.ubee.http.IOHelper;
import com.elnetro.ubee.ubee.util.NetWorkSpeedInfo;
import com.elnetro.ubee.ubee.util.NumberFormat;
import com.elnetro.ubee.ubee.util.SecondaryChannelGetter;
import com.elnetro.ubee.ubee.util.SpeedTester;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import standin.Modem;

public class UtilitiesTest extends WithModem {

    @Test
    public void getFileFromUrlDownloadsTheFileAndCountsItsBytesAndSpeed() {
        NetWorkSpeedInfo info = new NetWorkSpeedInfo();
        byte[] file = SpeedTester.getFileFromUrl("http://127.0.0.1:8082/speedtest/random2000x2000.jpg", info);

        // Rebuilds the expected body with the same formula, i*31 cut to a byte. For example, i = 9
        // gives 279, stored as 23.
        byte[] expected = new byte[Modem.DOWNLOAD_SIZE];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (i * 31);
        }
        assertArrayEquals(expected, file);
        assertEquals(Modem.DOWNLOAD_SIZE, info.totalBytes);
        // totalBytes and hadFinishedBytes both reach the full size, so the download counts as
        // complete.
        assertEquals(Modem.DOWNLOAD_SIZE, info.hadFinishedBytes);
        assertTrue(info.speed > 0);
    }

    @Test
    public void getFileFromUrlReadsADownloadOfUnknownLength() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back from getAddress()
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // length 0: sent chunked, without a Content-Length
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        server.start();
        NetWorkSpeedInfo info = new NetWorkSpeedInfo();
        try {
            byte[] file = SpeedTester.getFileFromUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/", info);
            assertArrayEquals(new byte[]{1, 2, 3}, file);
            // With no Content-Length, the finished count still comes out right by counting the
            // bytes read.
            assertEquals(3, info.hadFinishedBytes);
        } finally {
            // Stops the server even when an assert fails, so it does not outlive the test.
            server.stop(0);
        }
    }

    @Test
    public void fileUploadPostsTheUploadFileAndReturnsOkOnlyOn200() throws Exception {
        NetWorkSpeedInfo info = new NetWorkSpeedInfo();
        Object result = SpeedTester.fileUpload("http://127.0.0.1:8082/speedtest", app, 1024, info);
        // Reads the result's public field by reflection. setAccessible is needed because the class
        // that declares the field may not be public.
        Field resultCode = result.getClass().getField("resultCode");
        resultCode.setAccessible(true);

        assertEquals(SpeedTester.RESULT_OK, resultCode.getInt(result));
        // The bytes sent equal the size of the raw upload resource, while totalBytes keeps the
        // 1024 passed in.
        assertEquals(app.getResources().openRawResource(R.raw.upload).available(), info.hadFinishedBytes);
        assertEquals(1024, info.totalBytes);
        // the modem answers an upload without its login with 401
        Object refused = SpeedTester.fileUpload("http://127.0.0.1:8081/HNAP1", app, 1024, new NetWorkSpeedInfo());
        assertEquals(SpeedTester.RESULT_CANCELED, resultCode.getInt(refused));
    }

    @Test
    public void aLoginLongerThanOneBase64LineIsAccepted() throws Exception {
        // "admin:" plus this 65-character password makes 71 bytes, which is 96 Base64 characters,
        // past the 76 after which line-wrapping encoders break a line.
        modem.password = "a password long enough for its Basic credentials to pass 76 chars";
        logIn("admin", modem.password);
    }

    @Test
    public void secondaryChannelIsFourAboveUpToNineAndNoneAbove() {
        for (int channel = 1; channel <= 9; channel++) {
            // Channels 1 to 9 map to channel+4; for example, 9 gives 13.
            assertEquals(Integer.valueOf(channel + 4), SecondaryChannelGetter.getInstance().getSecondaryChannel(channel));
        }
        for (int channel = 10; channel <= 13; channel++) {
            // From 10 up there is no channel four above within 13, so the result is null.
            assertNull(SecondaryChannelGetter.getInstance().getSecondaryChannel(channel));
        }
    }

    @Test
    public void readInputStreamResultJoinsTheLines() {
        // Both "\n" and "\r\n" line ends are dropped, and the lines are joined with nothing
        // between them.
        String text = IOHelper.getInstance().readInputStreamResult(new ByteArrayInputStream("<a>\n<b>1</b>\r\n</a>".getBytes()));
        assertEquals("<a><b>1</b></a>", text);
    }

    @Test
    public void roundToTwoPlacesRoundsHalfUp() {
        // A delta of 0 requires the rounded double to equal the literal exactly.
        assertEquals(3.14, NumberFormat.roundToTwoPlaces(3.14159), 0);
        // 2.6751 becomes 2.68, and -1.2361 becomes -1.24: the value is rounded to the nearer
        // hundredth.
        assertEquals(2.68, NumberFormat.roundToTwoPlaces(2.6751), 0);
        assertEquals(-1.24, NumberFormat.roundToTwoPlaces(-1.2361), 0);
    }
}
