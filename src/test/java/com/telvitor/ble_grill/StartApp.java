/*
 * Runs the app's start path end to end and prints each screen and value instead of asserting. The
 * system conditions are set first, then LauncherActivity is opened and each started activity is
 * followed with next. A Grill then advertises, is found through MainActivityTest.search and sends
 * two frames. The main looper is idled between steps, so posted work finishes before the next
 * screen or view is read.
 */
package com.telvitor.ble_grill;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The README's start (not a test: surefire's default run leaves it out): the host creates the app
 * as Android does and opens LauncherActivity; the grill stand-in advertises, accepts the
 * connection and sends frames; each screen reached and the monitor's temperature are printed.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Bluetooth on, fine location granted and the GPS provider on are all set before the first
        // activity is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();

        Activity screen = Robolectric.setupActivity(LauncherActivity.class);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        // Advancing the looper clock by a second also runs posts delayed by up to a second before
        // next reads the started intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen = next(screen);

        Grill grill = new Grill();
        grill.advertise();
        System.out.println("grill advertises " + grill.device.getName() + " at " + grill.address);
        // The launcher must have led to MainActivity here, or this cast throws ClassCastException.
        MainActivityTest.search((MainActivity) screen);
        byte[] frame = Grill.frame(1, 182.5, 0);
        grill.notify(frame);
        System.out.println("grill sends frame: " + com.ble.api.DataUtil.byteArrayToHex(frame));
        idle();
        // The first frame must have started another activity, or next gets a null intent and
        // throws NullPointerException.
        screen = next(screen);
        idle();
        // This second frame goes to the screen just set up, so the printed reading comes from it.
        grill.notify(Grill.frame(1, 187, 0));
        System.out.println("grill sends a frame for 187");
        idle();
        TextView reading = (TextView) screen.findViewById(R.id.tv_home_currenttem);
        TextView unit = (TextView) screen.findViewById(R.id.tv_home_unit);
        System.out.println("monitor shows: " + reading.getText() + " " + unit.getText());
    }

    /**
     * Takes the next intent the activity started, builds the class it names with that intent so
     * its extras arrive, and runs it through setup (create, start, resume). asSubclass throws if
     * the named class is not an Activity.
     */
    private static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity to = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        System.out.println("screen: " + to.getClass().getSimpleName());
        return to;
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
