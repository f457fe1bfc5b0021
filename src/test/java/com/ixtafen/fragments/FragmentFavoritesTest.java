/*
 * Tests the favourites list as it is reached from the home toolbar. The test starts with an empty
 * list, then makes the user pro and favourites pins through the map's details panel. It then
 * removes the pins with each row's heart until the empty message returns. With no network, the
 * loader shows the no-internet message. Tests assign the shared home field before calling the
 * helpers that read it.
 */
package com.ixtafen.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixtafen.AppTestBase;
import com.ixtafen.R;
import com.ixtafen.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FragmentFavoritesTest extends AppTestBase {

    /**
     * Set at the start of each test; every helper reads it.
     */
    HomeActivity home;

    FragmentFavorites openFavourites() throws Exception {
        toolbarAction(home, R.id.action_favourites);
        shadowOf(getMainLooper()).idle();
        return (FragmentFavorites) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
    }

    /** As a pro user, favourites the pin from its details on the map. */
    void favourite(String pinId) throws Exception {
        FragmentLocation map = (FragmentLocation) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        map.getMapPinDetailsById(pinId);
        waitFor(() -> map.mPin != null && pinId.equals(map.mPin.pinId) && !map.pd.isShowing());
        // Forgotten so that the next wait sees only this tap's setFavoritePin request.
        backend.forgetRequests();
        map.getView().findViewById(R.id.pin_favourite_image_id).performClick();
        waitFor(() -> backend.lastRequest("setFavoritePin") != null && !map.pd.isShowing());
    }

    static String loaderMessage(FragmentFavorites favourites) {
        return ((TextView) favourites.customLoadingProgressBar.findViewById(R.id.no_service_message_id)).getText().toString();
    }

    /**
     * The row is a laid-out child index, not an adapter position.
     */
    static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsFavouritesAndTheirHeartRemovesThem() throws Exception {
        home = startHome().get();
        waitFor(() -> storedUserId() != null);
        FragmentFavorites empty = openFavourites();
        waitFor(() -> empty.customLoadingProgressBar.findViewById(R.id.no_service_message_id).getVisibility() == View.VISIBLE);
        // A fresh user has no favourites, so the loader shows the pin_not_found text.
        assertEquals(home.getString(R.string.pin_not_found), loaderMessage(empty));

        // The backend marks the user pro. Switching back to the map reloads it, and the wait
        // covers the purchase flag being set.
        backend.setProUser(storedUserId());
        toolbarAction(home, R.id.action_map);
        waitFor(() -> home.hasPurchase);
        settle();
        favourite("1");
        favourite("6");
        FragmentFavorites favourites = openFavourites();
        RecyclerView list = favourites.favourites_recyclerView;
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, favourites.customLoadingProgressBar.getVisibility());
        // Pin "1" shows in row 0 as "Border Fuel Stop" at "0.88 miles", and pin "6" shows in row
        // 1.
        assertEquals("Border Fuel Stop", rowText(list, 0, R.id.item_fav_gas_station_name_id));
        assertEquals("0.88 miles", rowText(list, 0, R.id.item_fav_miles_id));
        assertEquals("DOT Inspection", rowText(list, 1, R.id.item_fav_gas_station_name_id));

        backend.forgetRequests();
        // The heart on row 0 unfavourites pin "1" and the row goes away, leaving "DOT Inspection"
        // first.
        list.getChildAt(0).findViewById(R.id.item_fav_image_id).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("1", backend.lastRequest("setFavoritePin").get("pin_id").getAsString());
        assertEquals("DOT Inspection", rowText(list, 0, R.id.item_fav_gas_station_name_id));

        list.getChildAt(0).findViewById(R.id.item_fav_image_id).performClick();
        waitFor(() -> list.getChildCount() == 0);
        // Removing the last row brings back the empty message.
        assertEquals(home.getString(R.string.pin_not_found), loaderMessage(favourites));
    }

    @Test
    public void withoutNetworkTheLoaderShowsNoInternet() throws Exception {
        home = startHome().get();
        // Network is switched off after home starts but before favourites opens. The message is
        // then already shown, with no wait needed.
        setNetwork(false);
        FragmentFavorites favourites = openFavourites();
        assertEquals(View.VISIBLE, favourites.customLoadingProgressBar.findViewById(R.id.no_service_message_id).getVisibility());
        assertEquals(View.GONE, favourites.customLoadingProgressBar.findViewById(R.id.progress_progress_bar_id).getVisibility());
        assertEquals(home.getString(R.string.no_internet_dialog_message), loaderMessage(favourites));
    }
}
