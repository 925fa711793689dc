/*
 * Writes request and response text to logcat, to append-only text files, or to both, under
 * ubee/RunLog on external storage with a subfolder per interface name. Each e call returns the
 * file name it used, so a caller can pass that name back and have the response appended after its
 * request. Every write goes through createFolder, which sets the shared static filePath the
 * writers then read, and logPath is rebuilt on each call.
 */
package com.elnetro.ubee.ubee.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriteInDiscUtil {

    /**
     * Switches off both e overloads; clearFileContent does not check it.
     */
    private static boolean enableLogRecord = true;
    private static LogType defalutLogType = LogType.LogCatAndDisc;
    /**
     * Resolved once at class load from the external storage directory.
     */
    private static String FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ubee"
            + File.separator + "RunLog";
    /**
     * Second resolution: calls without a file name in the same second append to the same file.
     */
    private final static SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private static File filePath;
    private static String logPath = "";

    private LogWriteInDiscUtil() {
    }

    /**
     * Returns null when storage is not mounted, logging is off or the type is LogCatOnly;
     * otherwise it returns the given file name or a new timestamp name. A null logType means
     * LogCatAndDisc.
     */
    public static String e(LogType logType, ActionType actionName, String message, String interfeceName, String fileName) {
        String inFilename = null;
        if (!checkSdcard() || enableLogRecord == false)
            return inFilename;

        logType = logType == null ? defalutLogType : logType;
        inFilename = fileName != null ? fileName : null;

        switch (logType) {
        case LogCatOnly:
            Log.e(interfeceName, message);
            inFilename = null;
            break;

        case LogCatAndDisc:
            Log.e(interfeceName, message);
            inFilename = createInDisc(actionName, message, interfeceName, fileName);
            break;

        case DiscOnly:
            inFilename = createInDisc(actionName, message, interfeceName, fileName);
            break;
        }

        return inFilename;
    }

    /**
     * Reads the whole reader and, on the disc path, closes it; it returns names on the same rules
     * as the string overload.
     */
    public static String e(LogType logType, ActionType actionName, InputStreamReader messageISR, String interfeceName, String fileName) {
        if (!checkSdcard() || enableLogRecord == false)
            return null;

        logType = logType == null ? defalutLogType : logType;
        return createInDisc(logType, actionName, messageISR, interfeceName, fileName);
    }

    /**
     * Empties an existing log file without deleting it, and a missing file is not created.
     */
    public static void clearFileContent(String interfeceName, String fileName) {
        if (!checkSdcard() )
            return;

        createFolder(interfeceName);

        logPath = filePath.getAbsolutePath() + "/" + fileName + ".txt";

        try {
            File file = new File(logPath);
            if (file.exists()) {
                // 构造Writer对象，以及提供默认的缓冲区大小
                Writer mWriter = new BufferedWriter(new FileWriter(file), 2048);
                mWriter.write("");
                // 刷新数据
                mWriter.flush();
                // 关闭Writer
                mWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String createInDisc(ActionType actionName, String message, String interfeceName, String fileName) {
        createFolder(interfeceName);

        // A null or empty name gets a timestamp name, which is what the method returns.
        if (fileName != null && !"".equals(fileName)) {
        } else {
            fileName = TIMESTAMP_FMT.format(new Date());
        }

        logPath = filePath.getAbsolutePath() + "/" + fileName + ".txt";

        BufferedWriter mWriter = null;
        try {
            File file = new File(logPath);

            if (!file.exists())
                file.createNewFile();

            // 构造Writer对象，以及提供默认的缓冲区大小
            // 带追加功能的缓冲流
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            // Each entry is the action name, a line break, the message and a blank line, so a
            // request and its response read as two blocks in one file.
            mWriter.write(actionName.toString());
            mWriter.write("\r\n");
            mWriter.write(message);
            mWriter.write("\r\n");
            mWriter.write("\r\n");

            // 刷新数据
            mWriter.flush();
            // 关闭Writer
            mWriter.close();

            return fileName;

        } catch (Exception e) {
            e.printStackTrace();
            // The name is returned even on failure, so a caller can still pass it to the response
            // log.
            return fileName;
        } finally {
            closeQuietly(mWriter);
        }

    }

    private static String createInDisc(LogType logType, ActionType actionName, InputStreamReader messageISR, String interfeceName,
            String fileName) {
        if (LogType.LogCatOnly.equals(logType)) {
            try {
                // Each chunk of up to 80 * 1024 chars becomes its own logcat entry, so a long
                // message is split across entries.
                char[] buffer = new char[80 * 1024];
                int len;
                while ((len = messageISR.read(buffer)) != -1) {
                    Log.e(interfeceName, String.copyValueOf(buffer, 0, len));
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // A logcat-only log writes no file, not even when the read fails.
                return null;
            }
        }

        createFolder(interfeceName);

        if (fileName != null && !"".equals(fileName)) {
        } else {
            fileName = TIMESTAMP_FMT.format(new Date());
        }

        logPath = filePath.getAbsolutePath() + "/" + fileName + ".txt";

        BufferedWriter mWriter = null;
        try {
            File file = new File(logPath);

            if (!file.exists())
                file.createNewFile();

            // 带追加功能的缓冲流
            mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            mWriter.write(actionName.toString());
            mWriter.write("\r\n");
            // Here the header is followed by a blank line before the streamed text, with no blank
            // line after it.
            mWriter.write("\r\n");

            char[] buffer = new char[80 * 1024];
            int len;
            // LogCatOnly has already returned above, so only the two disc types reach this switch.
            while ((len = messageISR.read(buffer)) != -1) {
                switch (logType) {
                case LogCatAndDisc:
                    Log.e(interfeceName, String.copyValueOf(buffer, 0, len));
                    mWriter.write(buffer, 0, len);
                    break;

                case DiscOnly:
                    mWriter.write(buffer, 0, len);
                    break;
                }
            }

            // 刷新数据
            mWriter.flush();
            // 关闭Writer
            mWriter.close();
            messageISR.close();

            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            return fileName;
        } finally {
            closeQuietly(mWriter);
            // Closes the writer and reader on failure too; after the closes above, closing again
            // does nothing for these streams.
            closeQuietly(messageISR);
        }

    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void createFolder(String interfeceName) {
        // A null or empty interface name logs straight into RunLog.
        if (interfeceName != null && !"".equals(interfeceName))
            filePath = new File(FILE_PATH + File.separator + interfeceName);
        else
            filePath = new File(FILE_PATH);

        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }

    /**
     * 检查是拥有SDCARD
     */
    public static boolean checkSdcard() {
        // Only the mounted, writable state counts, so read-only media return false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public enum ActionType {
        request, response
    }

    public enum LogType {
        LogCatOnly, LogCatAndDisc, DiscOnly
    }
}
