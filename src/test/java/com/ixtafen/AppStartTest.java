package com.ixtafen;

import android.view.View;
import android.view.ViewGroup;

import com.ixtafen.activities.HomeActivity;
import com.ixtafen.fragments.FragmentLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    /** Job 1 and 2: the launcher opens the map, which shows the stand-in's pins near the device. */
    @Test
    public void homeShowsMapWithNearbyPins() throws Exception {
        final HomeActivity home = startHome().get();
        final FragmentLocation map = (FragmentLocation) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        waitFor(() -> backend.lastRequest("getNearPins") != null && map.mMap != null && markerCount(map) > 1);
        assertEquals(LATITUDE, home.mCurrentLocation.latitude, 1e-9);
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_ad_view_id).getVisibility());
        assertTrue(markerCount(map) > 5);
    }

    static int markerCount(FragmentLocation map) {
        ViewGroup mapView = (ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map_id).getView();
        return ((ViewGroup) mapView.getChildAt(0)).getChildCount();
    }
}
