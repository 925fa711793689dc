/*
 * Checks that a login writes one log file for its GetWLanRadios exchange, holding the request
 * followed by the response, into a GetWLanRadios folder under LogWriteInDiscUtil's private
 * FILE_PATH.
 */
package com.elnetro.ubee.ubee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.elnetro.ubee.ubee.util.LogWriteInDiscUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class LogWriteInDiscUtilTest extends WithModem {

    @Test
    public void aLoginLeavesItsRequestAndResponseInOneFile() throws Exception {
        // External storage is reported as mounted before the login writes anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FILE_PATH is private, so it is read through reflection.
        Field path = LogWriteInDiscUtil.class.getDeclaredField("FILE_PATH");
        path.setAccessible(true);
        File folder = new File((String) path.get(null), "GetWLanRadios");
        // The folder may not exist yet, in which case listFiles returns null and is counted as 0.
        File[] before = folder.listFiles();

        logIn("admin", "password");
        File[] files = folder.listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, files.length);
        File log = files[0];
        // Earlier runs may have left files behind, so the most recently modified file is taken as
        // this login's log.
        for (File file : files) {
            log = file.lastModified() >= log.lastModified() ? file : log;
        }
        String text = new String(Files.readAllBytes(log.toPath()));
        // (?s) lets .* cross line breaks. A blank CRLF line separates the request section from the
        // response section.
        assertTrue(text, text.matches("(?s)request\r\n.*<GetWLanRadios xmlns.*\r\n\r\nresponse\r\n.*<GetWLanRadiosResult>OK<.*"));
    }
}
