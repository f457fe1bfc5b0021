/*
 * Tests the home screen: toolbar navigation, the pin-type filter list and its effect on the map's
 * getNearPins request, purchase-gated rows and the traffic layer, the upgrade dialog, and the
 * background location service. openHome waits for the first getNearPins request and settles before
 * any test touches the views. The filter helpers read switches from the filter RecyclerView by
 * adapter position. Purchase state is driven through StoreBilling.setOwnedForTest and a direct
 * onComplete call.
 */
package com.ixtafen.activities;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixtafen.AppTestBase;
import com.ixtafen.R;
import com.ixtafen.fragments.FragmentFavorites_;
import com.ixtafen.fragments.FragmentLocation;
import com.ixtafen.fragments.FragmentSettings_;
import com.ixtafen.services.LocationUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import billing.StoreBilling;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class HomeActivityTest extends AppTestBase {

    static HomeActivity openHome() throws Exception {
        HomeActivity home = startHome().get();
        waitFor(() -> backend.lastRequest("getNearPins") != null);
        settle();
        return home;
    }

    /**
     * The list must already be open and laid out, as openFilterList leaves it.
     */
    static SwitchCompat filterSwitch(HomeActivity home, int row) {
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_filter_list_id);
        return (SwitchCompat) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_filter_pin_type_switch_id);
    }

    static void openFilterList(HomeActivity home) {
        toolbarAction(home, R.id.action_filter);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void toolbarEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = openHome();
        toolbarAction(home, R.id.action_favourites);
        shadowOf(getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container_id) instanceof FragmentFavorites_);
        toolbarAction(home, R.id.action_settings);
        shadowOf(getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container_id) instanceof FragmentSettings_);
        toolbarAction(home, R.id.action_map);
        shadowOf(getMainLooper()).idle();
        // Tapping map again puts FragmentLocation back in the container; it is not the generated
        // subclass used for the other two screens.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container_id) instanceof FragmentLocation);
        toolbarAction(home, R.id.action_add_pin);
        assertEquals(AddPinActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFilterChangeReachesTheMapsNextRequest() throws Exception {
        HomeActivity home = openHome();
        // The default request lists ids 1, 2 and 4 to 9. Turning off row 0 removes id 1, so the
        // next request reads "2,4,5,6,7,8,9".
        assertEquals("1,2,4,5,6,7,8,9", backend.lastRequest("getNearPins").get("filter_type_ids").getAsString());
        openFilterList(home);
        filterSwitch(home, 0).performClick();
        // Old requests are forgotten so the wait below can only see the reload caused by the
        // filter change.
        backend.forgetRequests();
        // A second press of the filter action closes the list and reloads the map.
        toolbarAction(home, R.id.action_filter);
        waitFor(() -> backend.lastRequest("getNearPins") != null);
        assertEquals(View.GONE, home.findViewById(R.id.home_filter_list_id).getVisibility());
        assertEquals("2,4,5,6,7,8,9", backend.lastRequest("getNearPins").get("filter_type_ids").getAsString());
    }

    @Test
    public void theTrafficLayerFollowsTheEleventhRowForPurchasedUsers() throws Exception {
        // The test store reports the purchase as owned before home starts.
        StoreBilling.setOwnedForTest(true);
        HomeActivity home = openHome();
        FragmentLocation map = (FragmentLocation) home.getSupportFragmentManager().findFragmentById(R.id.home_container_id);
        assertFalse(map.mMap.isTrafficEnabled());
        openFilterList(home);
        // Row 10 adds id 11 to the request and also turns on the map's traffic layer.
        filterSwitch(home, 10).performClick();
        backend.forgetRequests();
        toolbarAction(home, R.id.action_filter);
        waitFor(() -> map.mMap.isTrafficEnabled());
        assertEquals("1,2,4,5,6,7,8,9,11", backend.lastRequest("getNearPins").get("filter_type_ids").getAsString());
    }

    /** Free users: rows 5-7 locked keeping their state, pro rows locked off; rows 1 and 2 never on together. */
    @Test
    public void filterRowsFollowThePurchaseBandsAndPairRowsOneAndTwo() throws Exception {
        HomeActivity home = openHome();
        openFilterList(home);
        assertTrue(filterSwitch(home, 4).isEnabled());
        assertFalse(filterSwitch(home, 5).isEnabled());
        // Row 5 is locked but keeps its checked state, while row 9 is locked.
        assertTrue(filterSwitch(home, 5).isChecked());
        assertFalse(filterSwitch(home, 9).isEnabled());
        TextView label = (TextView) ((View) filterSwitch(home, 10).getParent()).findViewById(R.id.item_filter_pro_user_id);
        assertEquals("PRO", label.getText().toString());

        // Turning on row 2 turns row 1 off, both in the backing items and on its switch.
        filterSwitch(home, 2).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.mItemsList.get(2).iconStatus);
        assertFalse(home.mItemsList.get(1).iconStatus);
        assertFalse(filterSwitch(home, 1).isChecked());

        // Calling onComplete directly, as a finished purchase would, unlocks row 9 and hides the
        // PRO label.
        home.onComplete("1");
        shadowOf(getMainLooper()).idle();
        assertTrue(filterSwitch(home, 9).isEnabled());
        assertEquals(View.GONE, label.getVisibility());
    }

    @Test
    public void upgradeDialogStartsAPurchaseThatTheStoreAnswersUnpaid() throws Exception {
        HomeActivity home = openHome();
        home.upgradeToProDialog("Go pro");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("$2.99", ((TextView) dialog.findViewById(R.id.dialog_price_id)).getText().toString());
        assertEquals("Go pro", dialogText());
        // OK starts a purchase that the test store answers as unpaid, so the dialog closes and
        // hasPurchase stays false.
        dialog.findViewById(R.id.dialog_ok_id).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.hasPurchase);

        StoreBilling.setOwnedForTest(true);
        // A new home opened after the store reports ownership has hasPurchase set.
        assertTrue(openHome().hasPurchase);
    }

    @Test
    public void theBackgroundServiceReportsTheLocationWhileHomeIsPaused() throws Exception {
        ActivityController<HomeActivity> home = startHome();
        waitFor(() -> storedUserId() != null);
        // The first started service recorded after home starts is the location update service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), service.getComponent().getClassName());
        home.pause();
        settle();
        backend.forgetRequests();
        // The service is run by hand while home is paused (flags 0, start id 1). Its request must
        // carry is_background 1, the stored user id and the test latitude.
        Robolectric.buildService(LocationUpdateService.class, service).create().startCommand(0, 1);
        waitFor(() -> backend.lastRequest("getNearPins") != null);
        JsonObject request = backend.lastRequest("getNearPins");
        assertEquals(1, request.get("is_background").getAsInt());
        assertEquals(storedUserId(), request.get("user_id").getAsString());
        assertEquals(LATITUDE, request.get("latitude").getAsDouble(), 1e-9);
    }
}
