/*
 * Starts HomeActivity under Robolectric against the backend that AppTestBase sets up, then waits
 * on the main looper until the map's markers appear. One test checks the normal start; the other
 * denies the location permission first. That test checks the request, the absence of any pin
 * query, the denial dialog on resume and no second request, then grants the permission and expects
 * pins.
 */
package com.ixtafen;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.activities.HomeActivity;
import com.ixtafen.fragments.FragmentLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    /** The launcher opens the map, which shows the stand-in's pins near the device. */
    @Test
    public void homeShowsMapWithNearbyPins() throws Exception {
        HomeActivity home = startHome().get();
        FragmentLocation map = (FragmentLocation) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        // The test passes once the map holds more than five markers; waitFor fails it after ten
        // seconds.
        waitFor(() -> markerCount(map) > 5);
        assertEquals(LATITUDE, home.mCurrentLocation.latitude, 1e-9);
        // setUpDevice marks the upgrade as not owned, so the banner must show.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_ad_view_id).getVisibility());
    }

    @Test
    public void theLocationPermissionIsAskedAndItsGrantLoadsThePins() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        FragmentLocation map = (FragmentLocation) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        // Lets any pending work run, so the assertion below would catch a pin query sent before
        // the grant.
        settle();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // No getNearPins request may reach the backend while the permission is denied.
        assertEquals(null, backend.lastRequest("getNearPins"));

        // a denial is told when the map comes back, and not asked again
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and resuming lets the map react to the denial when it comes back.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame proves that no new permission request was made after the denial.
        assertSame(request, shadowOf(home).getLastRequestedPermission());
        assertEquals(home.getString(R.string.location_permission_denied), dialogText());

        // The grant is set in the shadow first, so that checks made while handling the result find
        // the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> markerCount(map) > 5);
        assertTrue(home.mCurrentLocation != null);
    }

    /**
     * Counts the children of the first child of the map fragment's view, which this test treats as
     * the marker count.
     */
    static int markerCount(FragmentLocation map) {
        ViewGroup mapView = (ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map_id).getView();
        return ((ViewGroup) mapView.getChildAt(0)).getChildCount();
    }
}
