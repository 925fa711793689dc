/*
 * A Robolectric entry point that keeps opening whatever screen the last one asked for until none
 * is pending and the time is up, then captures the last screen reached.
 */
package com.elnetro.ubee.ubee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not a test: runs the app as its host does, with the modem
 * stand-in on this machine. Robolectric is the phone (Wi-Fi on, its gateway 127.0.0.1); the
 * launcher activity starts and every screen it opens is started in turn. With -Dstart.login=
 * user:password that login is typed into the login screen. After start.seconds (default 5) the
 * screen reached is printed and saved as target/start-Screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends WithModem {

    @Test
    public void start() throws Exception {
        // An empty value, or one without a colon, means no login is typed.
        String login = System.getProperty("start.login", "");
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 5);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // The loop also continues past the deadline while screens are still being asked for, so a
        // chain of launches is always followed to its end.
        while (intent != null || System.currentTimeMillis() < end) {
            if (intent != null && intent.getComponent() != null) {
                screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
                // The text before the first colon is the user name and the rest is the password,
                // so a password may itself contain colons. Clearing login afterwards means it is
                // typed only once.
                if (screen instanceof LoginActivity && login.contains(":")) {
                    ((EditText) screen.findViewById(R.id.et_uname)).setText(login.substring(0, login.indexOf(':')));
                    ((EditText) screen.findViewById(R.id.et_pwd)).setText(login.substring(login.indexOf(':') + 1));
                    screen.findViewById(R.id.btn_login).performClick();
                    login = "";
                }
            }
            // The real sleep lets work outside the main thread progress; idling the paused main
            // looper then runs whatever became due in that 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            intent = nextScreen();
        }
        String name = screen.getClass().getSimpleName();
        File png = new File("target", "start-" + name + ".png");
        View decor = screen.getWindow().getDecorView();
        // A bitmap the size of the decor view. The native graphics mode makes the drawing produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + name + " (screenshot " + png.getPath() + ")");
    }
}
