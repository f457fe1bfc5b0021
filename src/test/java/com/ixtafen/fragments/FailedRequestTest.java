/*
 * Checks that requests the app cannot complete end with the progress indicators closed and the
 * failure shown, on both the map and the favourites screen. Before any test runs, the class sets
 * the "sb.endpoint" system property to a local port with no listener.
 */
package com.ixtafen.fragments;

import android.view.View;

import com.ixtafen.AppTestBase;
import com.ixtafen.R;
import com.ixtafen.activities.HomeActivity;
import com.ixtafen.helper.Preferences;
import com.ixtafen.model.User;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FailedRequestTest extends AppTestBase {

    /** Points the app at a port where nothing answers. */
    @BeforeClass
    public static void pointAtNothing() throws Exception {
        // Port 0 yields a port that is free at that moment. Closing the socket at once leaves
        // nothing listening there.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("sb.endpoint", "http://127.0.0.1:" + port + "/Service/");
    }

    @Test
    public void failedRequestsCloseTheProgressAndShowTheError() throws Exception {
        HomeActivity home = startHome().get();
        FragmentLocation map = (FragmentLocation) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        // On failure the map's progress dialog is dismissed, and no near-pins response is stored.
        waitFor(() -> !map.pd.isShowing());
        assertEquals(null, map.getNearPinsResponse);

        // A stored user with id "7" is saved before favourites opens.
        User user = new User();
        user.userId = "7";
        new Preferences(home, home.getPackageName()).saveValueIntoPreference("USER", user);
        toolbarAction(home, R.id.action_favourites);
        shadowOf(getMainLooper()).idle();
        FragmentFavorites favourites = (FragmentFavorites) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        View message = favourites.customLoadingProgressBar.findViewById(R.id.no_service_message_id);
        // The loader's message becomes visible once the favourites request fails, and its spinner
        // is gone.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(favourites.customLoadingProgressBar.findViewById(R.id.progress_progress_bar_id).getVisibility() == View.GONE);
    }
}
