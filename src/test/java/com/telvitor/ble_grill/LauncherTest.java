/*
 * Checks LauncherActivity's delayed move to MainActivity and CrashHandler's logging of uncaught
 * exceptions. The first test depends on the application binding the BLE service once the main
 * looper is idled, and on a one-second launcher delay measured with Robolectric's virtual clock.
 * The second test swaps in its own default handler, so that CrashHandler hands each crash on to
 * it.
 */
package com.telvitor.ble_grill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telvitor.grill.app.CrashHandler;
import com.telvitor.grill.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startBindsServiceAndOpensMainAfterOneSecond() {
        // Idling lets the application's service binding finish, which sets mBleService.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(MyApp.mBleService);
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // 900 ms is before the one-second delay; the further 200 ms, 1100 ms in all, passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void crashIsWrittenAndHandedOn() throws Exception {
        // A one-element array lets the lambda record the exception it is given.
        final Throwable[] handedOn = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // This handler is installed before init, so CrashHandler takes it as the handler to pass
        // crashes on to; assertSame proves that it did.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            RuntimeException boom = new RuntimeException("probe lost");
            Thread thread = new Thread(() -> {
                throw boom;
            });
            thread.start();
            // The uncaught handler runs on the dying thread before it ends, so once join returns
            // both the handing on and the log write are done.
            thread.join();
            assertSame(boom, handedOn[0]);
            File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), CrashHandler.FILE_NAME);
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains("probe lost"));
        } finally {
            // Restoring the previous handler keeps this test's handler from catching crashes in
            // later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
