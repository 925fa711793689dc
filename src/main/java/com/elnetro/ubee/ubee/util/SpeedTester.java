/*
 * Measures network throughput in two directions: a download that reads a URL byte by byte, and a
 * multipart POST upload of a bundled raw resource. Both methods first set totalBytes on the
 * caller's NetWorkSpeedInfo, then bump hadFinishedBytes for each byte and recompute speed from the
 * milliseconds elapsed since the loop began. hadFinishedBytes is only ever added to here, so a
 * reused info object keeps counting from its earlier total. The download returns the received
 * bytes or null; the upload returns a TestResult code.
 */
package com.elnetro.ubee.ubee.util;

import android.content.Context;
import android.util.Log;

import com.elnetro.ubee.ubee.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class SpeedTester {
    public static final int RESULT_CANCELED = 0;//取消
    public static final int RESULT_OK = -1;//成功

    /**
     * resultCode starts as RESULT_CANCELED and becomes RESULT_OK only after the server answers
     * HTTP 200.
     */
    private static class TestResult {
        public int resultCode = RESULT_CANCELED;
        public double speed;

    }

    /**
     * Returns an array sized to Content-Length when the server sends one, the gathered bytes when
     * it does not, and null on any exception.
     */
    public static byte[] getFileFromUrl(String urlStr, NetWorkSpeedInfo netWorkSpeedInfo) {
        URL url;
        InputStream in = null;
        byte[] datas = null;
        try {
            Log.d("URL:", urlStr);
            url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            // A connect or read that stalls for 20 s throws, which leads to the null return below.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            int contentLength = conn.getContentLength();
            in = conn.getInputStream();

            //下载
            netWorkSpeedInfo.totalBytes = contentLength;
            // When the server sends no length (-1, e.g. a chunked reply) the bytes are gathered as
            // they come.
            ByteArrayOutputStream unsized = contentLength < 0 ? new ByteArrayOutputStream() : null;
            // Math.max keeps the size at zero rather than negative when the length is -1.
            datas = new byte[Math.max(contentLength, 0)];
            int i = 0;
            int b;
            long beginTime = System.currentTimeMillis();
            // Reading single bytes lets speed be refreshed after every byte, at the cost of one
            // call per byte.
            while ((b = in.read()) != -1) {
                netWorkSpeedInfo.hadFinishedBytes++;
                long endTime = System.currentTimeMillis();
                long interval = endTime - beginTime;
                // Within the first millisecond the interval is zero, so a fixed 1000 replaces the
                // division.
                if (interval == 0) {
                    netWorkSpeedInfo.speed = 1 * 1000;
                } else {
                    // Example: 5000 bytes after 250 ms gives 5000 / 250 * 1000 = 20000 bytes per
                    // second.
                    netWorkSpeedInfo.speed = (NumberFormat.roundToTwoPlaces((double) netWorkSpeedInfo.hadFinishedBytes / interval * 1000.0));
                }
                // With a known length, unsized is null, so bytes beyond that length are counted
                // but dropped.
                if (i < contentLength) {
                    datas[i++] = (byte) b;
                } else if (unsized != null) {
                    unsized.write(b);
                }
            }
            if (unsized != null) {
                datas = unsized.toByteArray();
            }
        } catch (Exception ex) {
            Log.e("exception : ", ex.getMessage() + "");
            // A failed or timed-out download returns null, not the part that arrived.
            datas = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    Log.e("exception : ", ex.getMessage());
                }
            }
        }
        return datas;
    }

    /**
     * Streams the raw resource as one form part named attachmentFile. fileUploadSize only sets
     * totalBytes and the local array; the loop sends the whole resource whatever its size.
     */
    public static TestResult fileUpload(String fileUrl, Context context, int fileUploadSize, NetWorkSpeedInfo netWorkSpeedInfo) {
        netWorkSpeedInfo.totalBytes = fileUploadSize;
        byte[]datas = new byte[fileUploadSize];
        int i = 0;
        int b;
        long beginTime = System.currentTimeMillis();

        TestResult testResult = new TestResult();
        HttpURLConnection connection = null;
        // A random boundary keeps the delimiter from matching bytes inside the payload.
        String BOUNDARY = "--------------------------" + UUID.randomUUID().toString();// 定义数据分隔线
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            URL localUrl = new URL(fileUrl);
            connection = (HttpURLConnection) localUrl.openConnection();
            connection.setRequestMethod("POST");
            // Chunked mode sends the body without a known length, in 10 KiB chunks, instead of
            // buffering it all first.
            connection.setChunkedStreamingMode(10 * 1024);
            connection.setConnectTimeout(20000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            //设置http请求头信息
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            // The leading CRLF forms a preamble before the first boundary line.
            StringBuilder sb = new StringBuilder();
            sb.append("\r\n");
            sb.append("--");
            sb.append(BOUNDARY);
            sb.append("\r\n");
            bufferedInputStream = new BufferedInputStream(context.getResources().openRawResource(R.raw.upload));
            bufferedOutputStream = new BufferedOutputStream(connection.getOutputStream());
            bufferedOutputStream.write(sb.toString().getBytes());
            bufferedOutputStream.write(("Content-Disposition: form-data; name=\"attachmentFile\"; filename=\"" + "uploadFile" + "\"").getBytes());
            bufferedOutputStream.write("\r\n".getBytes());
            bufferedOutputStream.write("Content-Type: application/octet-stream".getBytes());
            bufferedOutputStream.write("\r\n".getBytes());
            bufferedOutputStream.write("\r\n".getBytes());

            // Progress counts bytes handed to the buffered stream, so speed reflects writes rather
            // than bytes confirmed by the server.
            while ((b = bufferedInputStream.read()) != -1) {
                bufferedOutputStream.write(b);

                //处理速度
                netWorkSpeedInfo.hadFinishedBytes++;
                long endTime = System.currentTimeMillis();
                long interval = endTime - beginTime;
                if (interval == 0) {
                    netWorkSpeedInfo.speed = 1000d;
                } else {
                    netWorkSpeedInfo.speed = (NumberFormat.roundToTwoPlaces((double) netWorkSpeedInfo.hadFinishedBytes / interval * 1000.0));
                }
                if (i < fileUploadSize) {
                    datas[i++] = (byte) b;
                }
            }
            bufferedOutputStream.write("\r\n".getBytes());
            // The closing delimiter adds a trailing "--" to mark the end of the multipart body.
            bufferedOutputStream.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
            bufferedOutputStream.flush();
            // Reading the response code finishes the request and waits for the reply; any other
            // code leaves RESULT_CANCELED.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                testResult.resultCode = RESULT_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the output still lets the input
            // close and the connection disconnect.
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return testResult;
    }
}
