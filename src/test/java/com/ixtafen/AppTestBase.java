/*
 * Shared setup and helpers for Robolectric tests. One BackendServer runs for each test class.
 * Before every test, billing, recorded requests, permission, location provider, last fix and
 * network are reset. The helpers idle the main looper until a condition holds, read the latest
 * dialog or the stored user id, start HomeActivity and run toolbar items.
 */
package com.ixtafen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixtafen.activities.HomeActivity;
import com.ixtafen.helper.Preferences;
import com.ixtafen.model.User;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendServer;
import billing.StoreBilling;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free port and points the app's endpoint setting at it; gives
 * the device the permission, an enabled network provider and a last known location.
 */
public abstract class AppTestBase {
    /**
     * These coordinates become the device's last known fix; AppStartTest compares mCurrentLocation
     * with LATITUDE.
     */
    public static final double LATITUDE = 27.5306, LONGITUDE = -99.4803;

    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        // Port 0 lets the server bind any free port, so the URL below uses port() to find the one
        // it got.
        backend = new BackendServer(0, "stubs/pins.json");
        System.setProperty("sb.endpoint", "http://127.0.0.1:" + backend.port() + "/Service/");
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUpDevice() {
        // Each test starts without the upgrade, so HomeActivity's banner shows unless a test
        // changes this.
        StoreBilling.setOwnedForTest(false);
        // Clears the recorded requests, so lastRequest only sees requests made by the current
        // test.
        backend.forgetRequests();
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted by default, and a test that needs a denial revokes it itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(LATITUDE);
        location.setLongitude(LONGITUDE);
        location.setTime(System.currentTimeMillis());
        // The fix is attached to the network provider enabled above, so lookups through that
        // provider return it.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        setNetwork(true);
    }

    /** Wi-Fi and mobile networks, named as the platform names them, both up or both down. */
    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are set together, so code that checks either one sees the same state.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // The type name is written into the field directly, so getTypeName returns "WIFI" or
            // "MOBILE".
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms from the first check.
        long end = System.currentTimeMillis() + 10000;
        // A condition that already holds returns at once without idling the looper.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives other threads, such as the HTTP answer, time to move before the
            // queued main-thread work runs.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper for a moment more, so that answers still on their way land. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 300;
        // The condition only becomes true after 300 ms, so this idles the looper about every 20
        // ms, around fifteen times.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The message of the dialog shown last. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checks the upgrade dialog's own message view first, then the platform message view that
        // AlertDialog.setMessage fills.
        TextView message = (TextView) dialog.findViewById(R.id.dialog_msg_id);
        if (message == null) {
            message = (TextView) dialog.findViewById(android.R.id.message);
        }
        return message.getText().toString();
    }

    public static String storedUserId() {
        Application app = RuntimeEnvironment.getApplication();
        // Reads the same package-named file and "USER" key that the app uses.
        User user = new Preferences(app, app.getPackageName()).getValueFromPreference("USER", (User) null);
        return user == null ? null : user.userId;
    }

    public static ActivityController<HomeActivity> startHome(Intent intent) {
        // setup() drives the activity through create, start and resume, so onCreate has already
        // shown the map when this returns.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    public static ActivityController<HomeActivity> startHome() {
        return startHome(null);
    }

    /** Runs a toolbar entry of the activity. */
    public static void toolbarAction(Activity activity, int itemId) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_id);
        // Runs the item as a tap would, which reaches HomeActivity's toolbar listener.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }
}
